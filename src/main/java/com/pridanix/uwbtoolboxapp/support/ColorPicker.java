/*
 * Hands out distinct colours from a fixed, ordered palette of eight. Picked colours are tracked in
 * a set, so each one is handed out once until it is released or reset is called.
 */
package com.pridanix.uwbtoolboxapp.support;

import android.graphics.Color;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ColorPicker {

    private static final List<Integer> colorList = Arrays.asList(
            Color.RED,
            Color.GREEN,
            Color.BLUE,
            Color.YELLOW,
            Color.GRAY,
            Color.CYAN,
            Color.DKGRAY,
            Color.BLACK);

    private Set<Integer> colorsPicked;

    public ColorPicker() {
        colorsPicked = new HashSet<>();
    }

    /**
     * Returns the first unpicked colour in list order. For example, after picking RED and GREEN
     * and then releasing RED, the next call returns RED again. Once all eight are taken it returns
     * BLACK without recording it.
     */
    public int pickColor() {
        for (Integer color : colorList) {
            if (!colorsPicked.contains(color)) {
                colorsPicked.add(color);
                return color;
            }
        }
        return Color.BLACK;
    }

    public void releaseColor(int color) {
        // Removing a colour that was never picked leaves the set unchanged.
        colorsPicked.remove(color);
    }

    public void reset() {
        colorsPicked.clear();
    }
}
