package com.dralatec.traceback.webview;

/**
 * The connectors ConnectorStartTask tries to start, 51 names. A connector named N is the class
 * integrations.&lt;n lowercased&gt;.TracebackN next to DralatecTraceback.
 */
final class ConnectorNames {
    public static String[] names = {
            "FacebookAN", "AdMob", "AdColony", "AppLovin", "UnityAds", "Vungle", "IronSource",
            "Chartboost", "InMobi", "MoPub", "Tapjoy", "Fyber", "StartApp", "Mintegral", "Pangle",
            "MyTarget", "Ogury", "Smaato", "Verizon", "Amazon", "HyprMX", "Kidoz", "Tappx",
            "Yandex", "Appnext", "Flurry", "Heyzap", "Millennial", "Leadbolt", "AerServ", "Maio",
            "Nend", "Zucks", "MobFox", "Adcash", "Appodeal", "BidMachine", "Criteo", "DFP",
            "Inneractive", "PubNative", "Baidu", "AdGem", "Tapdaq", "Mobvista", "Yahoo",
            "SuperAwesome", "Adform", "Madvertise", "SmartAdServer", "RevMob"
    };
}
