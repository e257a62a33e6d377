package com.dralatec.traceback.webview;

public final class a {
    public static int ˊ(int n, int n2) {
        return n / n2;
    }

    public static int ˏ(int n, int n2) {
        return n % n2;
    }

    // Index before n in a ring of size n2.
    public static int ˋ(int n, int n2) {
        return (n + n2 - 1) % n2;
    }

    // Flat index of row n and column n2 in rows of width n3.
    public static int ˋ(int n, int n2, int n3) {
        return (n * n3) + n2;
    }
}
