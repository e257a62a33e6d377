package com.dralatec.traceback.webview;

public final class IntMath {
    public static int divide(int value, int width) {
        return value / width;
    }

    public static int remainder(int value, int width) {
        return value % width;
    }

    // The index before index in a ring of the given size.
    public static int previousIndex(int index, int size) {
        return (index + size - 1) % size;
    }

    // The flat index of row and column in rows of the given width.
    public static int multiplyAdd(int row, int column, int width) {
        return (row * width) + column;
    }
}
