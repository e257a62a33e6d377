package com.dralatec.traceback.webview;

/**
 * Table of the agent's event names and JSON keys. They are hidden strings, and hidden strings
 * are not decoded in this project, so every entry is empty.
 */
final class StringTable2 {
    static final String text01 = "", text02 = "", text03 = "", text04 = "", text05 = "";
    static final String text06 = "", text07 = "", text13 = "", text14 = "", text15 = "";
    static final String text16 = "", text19 = "", text20 = "", text21 = "", text22 = "";
    static final String text26 = "", text28 = "", text30 = "", text31 = "", text32 = "";
    static final String text33 = "", text38 = "", text40 = "", text41 = "", text42 = "";
    static final String text43 = "", text44 = "", text47 = "", text51 = "", text52 = "";
    static final String text64 = "", text65 = "", text66 = "", text67 = "", text68 = "";
    static final String text69 = "", text70 = "", text71 = "", text72 = "", text73 = "";
    static final String text74 = "", text75 = "", text76 = "", text77 = "", text78 = "";
    static final String text79 = "", text81 = "", text82 = "", text83 = "";
}
