/*
 * Runs IAgent helpers on a TestAgent instance against small fixtures. They cover a depth-bounded
 * reflective search that also writes back, type and regex lookups, deep JSON copy and merging,
 * version comparison, and URL parsing.
 */
package com.dralatec.traceback.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.TestAgent;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The agent's jobs for its connectors, through AgentDelegate as the start hands it to them.
@RunWith(RobolectricTestRunner.class)
public class AgentDelegateTest {
    private final IAgent agent = TestAgent.create();

    static class Inner {
        private String adUnit = "ca-app-pub-1/2";
    }

    // The search stays inside the listed namespaces: a value of another package sends it through
    // FieldFinder's hidden strings.
    static class Holder {
        private Inner inner = new Inner();
    }

    /**
     * count is declared Number and exact Integer. Both count as Number, and index 1 gives exact.
     */
    static class Outer {
        private String name = "outer";
        private Inner inner = new Inner();
        private Number count = 3;
        private Integer exact = 4;
    }

    /**
     * The checker accepts a String value starting with "ca-", and fields come from
     * agent.getFields(object, true). The one namespace is this class's name, which the names of
     * the nested fixtures begin with.
     */
    private ObjectField<String> findAdUnit(Object root, int depth) {
        return agent.getObjectField(root, new ObjectFieldChecker() {
            @Override
            public boolean check(ObjectField field) {
                return field.getValue() instanceof String && ((String) field.getValue()).startsWith("ca-");
            }
        }, new FieldGetter() {
            @Override
            public Field[] get(Object object) {
                return agent.getFields(object, true);
            }
        }, Arrays.asList(AgentDelegateTest.class.getName()), depth);
    }

    @Test
    public void fieldSearchFindsNestedValueWithinDepthAndWritesIt() {
        Holder holder = new Holder();
        // Depth 1 reaches only Holder's own field, inner, which holds no String. The value sits
        // one object down, so depth 2 finds it.
        assertNull(findAdUnit(holder, 1));

        ObjectField<String> found = findAdUnit(holder, 2);
        assertEquals("ca-app-pub-1/2", found.getValue());
        found.setValue("ca-app-pub-3/4");
        assertEquals("ca-app-pub-3/4", holder.inner.adUnit);
    }

    @Test
    public void fieldOfTypeAndStringLookups() throws Exception {
        assertEquals("count", agent.getFirstFieldOfType(Outer.class, Number.class).getName());
        assertEquals("exact", agent.getFirstFieldOfType(Outer.class, Number.class, 1).getName());
        assertEquals("ca-app-pub-1/2", agent.getFirstString(new Inner(), "ca-app-pub-\\d+/\\d+"));
        // Outer's only direct String is "outer", which "ca-.*" does not match. The ad unit inside
        // inner is not returned.
        assertNull(agent.getFirstString(new Outer(), "ca-.*"));
    }

    @Test
    public void jsonCopyIsDeepAndEntriesMergeIntoTarget() throws Exception {
        JSONObject source = new JSONObject("{\"a\":1,\"nested\":{\"b\":2}}");
        JSONObject copy = agent.copyJSONObject(source);
        copy.getJSONObject("nested").put("b", 5);
        // The copy is deep: setting nested.b to 5 in the copy leaves the source at 2.
        assertEquals(2, source.getJSONObject("nested").getInt("b"));

        JSONObject target = new JSONObject("{\"a\":0,\"c\":3}");
        // Source entries overwrite (a goes from 0 to 1), keys only in the target stay (c is still
        // 3), and new keys arrive (nested).
        agent.copyJSONEntries(target, source);
        assertEquals(1, target.getInt("a"));
        assertEquals(3, target.getInt("c"));
        assertTrue(target.has("nested"));
    }

    @Test
    public void versionsCompareNumericallyPartByPart() {
        // Parts compare as numbers, so 100 > 99 even though "1" sorts before "9" as text. A
        // missing part counts as 0, so 4.22 equals 4.22.0 and is below 4.22.1.
        assertTrue(agent.versionCompare("4.100.0", "4.99.1") > 0);
        assertTrue(agent.versionCompare("4.22", "4.22.1") < 0);
        assertEquals(0, agent.versionCompare("4.22", "4.22.0"));
    }

    @Test
    public void queryParametersAndUrlsInHtml() {
        // Only the id value is taken, not the &x=1 that follows. Both quote styles are found, in
        // document order.
        assertEquals("com.example.game", agent.getQueryParameter("market://details?id=com.example.game&x=1", "id"));
        List<String> urls = agent.getAllUrlsFromHtml("<a href=\"https://a.example/x?y=1\">a</a> <img src='http://b.example/i.png'>", null);
        assertEquals(Arrays.asList("https://a.example/x?y=1", "http://b.example/i.png"), urls);
    }
}
