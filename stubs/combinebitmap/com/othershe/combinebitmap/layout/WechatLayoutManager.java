/*
 * Stand-in for CombineBitmap (com.othershe.combinebitmap.layout) WechatLayoutManager: not the real
 * library, only what this project calls.
 */
package com.othershe.combinebitmap.layout;

import android.graphics.Rect;

/**
 * Up to nine square images in a grid of one, two or three columns, the grid centred; a row that is
 * not full is the top one and is centred too.
 */
public class WechatLayoutManager implements ILayoutManager {
    @Override
    public Rect[] layout(int size, int gap, int count) {
        int n = Math.min(count, 9);
        int cols = n <= 1 ? 1 : n <= 4 ? 2 : 3;
        int rows = (n + cols - 1) / cols;
        int cell = (size - (cols + 1) * gap) / cols;
        int top = (size - rows * cell - (rows + 1) * gap) / 2;
        Rect[] cells = new Rect[n];
        int first = n - (rows - 1) * cols;
        for (int i = 0; i < n; i++) {
            int row = i < first ? 0 : 1 + (i - first) / cols;
            int col = i < first ? i : (i - first) % cols;
            int inRow = row == 0 ? first : cols;
            int left = (size - inRow * cell - (inRow + 1) * gap) / 2;
            int x = left + gap + col * (cell + gap);
            int y = top + gap + row * (cell + gap);
            cells[i] = new Rect(x, y, x + cell, y + cell);
        }
        return cells;
    }

    @Override
    public boolean isRound() {
        return false;
    }
}
