package com.dralatec.traceback.webview;

import com.dralatec.traceback.EventExpander;
import com.dralatec.traceback.SafeRunnable;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public final class EventSender {

    private Traceback core;
    private AgentDelegate dispatcher;
    private Set<EventExpander> expanders = new HashSet<EventExpander>();

    public EventSender(Traceback core, AgentDelegate dispatcher) {
        this.core = core;
        this.dispatcher = dispatcher;
    }

    /**
     * Sends an event with the given content.
     */
    public final void sendEvent(String event, JSONObject eventContent) {
        core.logRaw(event, eventContent, null, true);
    }

    /**
     * Posts a given event on the dispatcher's connector handler, after letting the expanders add their data.
     *
     * @param eventContent The event content.
     */
    public final void postEvent(final String event, final JSONObject eventContent) {
        this.dispatcher.getConnectorHandler().post(new SafeRunnable() {
            @Override
            public final void safeRun() throws Exception {
                for (EventExpander expander : new HashSet<EventExpander>(expanders) /* iterate over a copy */) {
                    JSONObject expandedContent = expander.getDataToExpand(eventContent);
                    if (expandedContent != null) {
                        JsonUtils.merge(eventContent, expandedContent);
                    }
                }

                JSONObject groups = new JSONObject();
                groups.put(StringTable2.text22, eventContent.remove(StringTable2.text22));
                groups.put(StringTable2.text26, eventContent.remove(StringTable2.text26));

                core.logRaw(event, eventContent, groups, true);
            }
        });
    }

    /**
     * Sends event with category, action, and label.
     */
    public final void sendSimpleEvent(String category, String action, String label, String userLabel) {
        core.reportEvent(category, action, label, userLabel, null, false);
    }

    /**
     * Sends event with category, action, label, and key value pairs.
     */
    public final void sendEventWithData(String category, String action, String label, String userLabel,
                                        JSONObject data, boolean skipEventDispatcher) {
        core.reportEvent(category, action, label, userLabel, data, skipEventDispatcher);
    }

    public final void addExpander(EventExpander expander) {
        expanders.add(expander);
    }
}
