/*
 * Holds the one agent instance that start() assembles: a shared Traceback log, a frame tracker
 * with its touch overlay, an attribution tracker for each of three SDK classes found on the
 * classpath, and a ConnectorManager wired with the activity tracker, EventSender and
 * AgentDelegate. init runs twice, first without a ConnectorManager so the overlay can go in, then
 * with it. The send, frame-listener and touch methods forward straight to the stored parts. ready
 * turns true only from the callback that ConnectorManager.start receives, and createJsContext
 * shares one lazily built JsWebViewBridge.
 */
package com.dralatec.traceback.webview;

import android.app.Application;
import android.content.Context;

import com.dralatec.traceback.EventExpander;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.JsContext;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.OnValueReceivedListener;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.ViewFilter;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

/**
 * The agent singleton: holds the parts that the start joins and hands the connectors' calls on to
 * them.
 */
public final class TracebackManager {
    private static final TracebackManager instance = new TracebackManager();

    /**
     * One FieldFinder serves every wrapField and createObjectField call.
     */
    private final FieldFinder fieldFinder = new FieldFinder();
    private ConnectorManager connectorManager;
    private TouchOverlayManager touchOverlayManager;
    private JsWebViewBridge jsBridge;
    private Context context;
    private volatile boolean enabled;
    /**
     * volatile so that isReady sees the write setReady makes from the ConnectorManager callback,
     * whichever thread that callback runs on.
     */
    private volatile boolean ready;

    private TracebackManager() {
    }

    public static TracebackManager getInstance() {
        return instance;
    }

    // Joins the agent's parts and sets them going; each step runs as a SafeRunnable, so a step that
    // fails is logged and the others still run.
    public final void start(final Application application) {
        final Traceback traceback = new Traceback(application);
        final FrameViewTracker frameViewTracker = new FrameViewTracker(application);
        final TouchOverlayManager overlayManager = new TouchOverlayManager(frameViewTracker);
        // Class.forName throws when the SDK is not linked in, which ends only this provider's
        // step. The prefix picks the tracker: com.appsflyer gives AppsFlyerTracker, com.adjust
        // gives AttributionCollector, and anything else, here the Singular class, gives
        // SingularTracker.
        for (final String provider : new String[]{"com.appsflyer.AppsFlyerLib", "com.adjust.sdk.Adjust", "net.singular.sdk.Singular"}) {
            new SafeRunnable() {
                @Override
                public void safeRun() throws Exception {
                    Class.forName(provider);
                    AttributionProvider tracker = provider.startsWith("com.appsflyer") ? new AppsFlyerTracker()
                            : provider.startsWith("com.adjust") ? new AttributionCollector() : new SingularTracker();
                    tracker.startTracking(application, traceback);
                }
            }.run();
        }
        new SafeRunnable() {
            @Override
            public void safeRun() {
                // A null ConnectorManager here lets the overlay be installed before the connectors
                // exist. If the next step fails, the field stays null.
                init(application, null, overlayManager);
                overlayManager.installOverlay();
            }
        }.run();
        new SafeRunnable() {
            @Override
            public void safeRun() {
                ActivityTracker activityTracker = ActivityTracker.getInstance(application, null);
                AgentDelegate agent = new AgentDelegate(activityTracker);
                EventSender eventSender = new EventSender(traceback, agent);
                ConnectorManager connectorManager = new ConnectorManager(application, frameViewTracker,
                        new RemoteConfig(), activityTracker, eventSender, agent);
                // init comes before connectorManager.start, so the forwarding methods already
                // reach this ConnectorManager. Passing overlayManager again keeps the value the
                // first init stored.
                init(application, connectorManager, overlayManager);
                // isReady stays false until ConnectorManager runs this callback.
                connectorManager.start(application, new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        setReady(true);
                    }
                });
                AdEventTracker adEventTracker = new AdEventTracker();
                adEventTracker.init(application, new PackageInfoHelper(application,
                        new KeyValueStore(application, "1", "traceback")), eventSender);
            }
        }.run();
    }

    /**
     * Synchronized like createJsContext, so the context read there is the one last stored here.
     */
    final synchronized void init(Context context, ConnectorManager connectorManager, TouchOverlayManager touchOverlayManager) {
        this.context = context;
        this.connectorManager = connectorManager;
        this.touchOverlayManager = touchOverlayManager;
    }

    final void setReady(boolean ready) {
        this.ready = ready;
    }

    // TouchOverlayManager, OverlayLayoutListener and OverlayLayout take this as the agent being switched
    // off, and remove their touch overlay while it holds; nothing in this project switches it off.
    public final boolean isEnabled() {
        return enabled;
    }

    public final boolean isReady() {
        return ready;
    }

    /**
     * Each send and frame-listener method hands its arguments to connectorManager as they are.
     * Before the second init the field is null, and the call throws NullPointerException.
     */
    final void sendEvent(JSONObject event) {
        connectorManager.sendEvent(event);
    }

    final void sendEventWithExpander(JSONObject event, EventExpander expander) {
        connectorManager.sendEventWithExpander(event, expander);
    }

    final void sendUserData(JSONObject user) {
        connectorManager.sendUserData(user);
    }

    final void sendSessionData(JSONObject session) {
        connectorManager.sendSessionData(session);
    }

    final void sendDeviceData(JSONObject device) {
        connectorManager.sendDeviceData(device);
    }

    final void sendScreenData(JSONObject screen) {
        connectorManager.sendScreenData(screen);
    }

    final void sendViewData(JSONObject view, ViewFilter viewFilter) {
        connectorManager.sendViewData(view, viewFilter);
    }

    final void sendAppData(JSONObject app) {
        connectorManager.sendAppData(app);
    }

    final void addFrameListener(FrameListener frameListener) {
        connectorManager.addFrameListener(frameListener);
    }

    final void removeFrameListener(FrameListener frameListener) {
        connectorManager.removeFrameListener(frameListener);
    }

    /**
     * Answers from the touch overlay stored by init, which the first init in start already sets.
     */
    final JSONObject getLastTouch() {
        return touchOverlayManager.toJson();
    }

    final <T> ObjectField<T> wrapField(Field field, Object target) {
        return fieldFinder.wrap(field, target);
    }

    final <T> ObjectField<T> createObjectField(Object target, ObjectFieldChecker checker, FieldGetter getter,
                                              List<String> namespaces, int depth, boolean followReferences) {
        return fieldFinder.findField(target, checker, getter, namespaces, depth, followReferences);
    }

    // The agent's script server is not part of this project: no newer script is fetched, so the
    // connectors keep the scripts they bundle.
    final String fetchUtilsJs(String name, String version, OnValueReceivedListener listener) {
        return null;
    }

    /**
     * Returns null like fetchUtilsJs, and the listener is never called.
     */
    final String fetchWebViewJs(String name, String version, OnValueReceivedListener listener) {
        return null;
    }

    /**
     * The bridge is built once, on the first call, from the context of the latest init, and is
     * reused afterwards. Each call still returns a new JsBridgeContext for the given name.
     */
    final synchronized JsContext createJsContext(String name) {
        if (jsBridge == null) {
            jsBridge = new JsWebViewBridge(context);
        }
        return new JsBridgeContext(jsBridge, name);
    }
}
