/*
 * Small integer helpers for grid and row arithmetic, using Java's truncating division and
 * remainder.
 */
package com.dralatec.traceback.integrations.facebookan;

public final class ModularIndex {

    public static int divide(int a, int b) {
        return a / b;
    }
    public static int remainder(int a, int b) {
        return a % b;
    }

    public static int wrapIndex(int index, int rows) {
        // Steps one row back with wrap-around: for rows 5, index 0 gives 4 and index 3 gives 2.
        return (index + rows - 1) % rows;
    }

    public static int linearIndex(int row, int col, int gridSize) {
        return row * gridSize + col;
    }
}
