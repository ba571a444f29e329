package com.dallezo.photoatlas.models;

import java.util.ArrayList;
import java.util.Collections;

public class ZoomLevelTable {
    private ArrayList<PhotoSize> levels;

    public ZoomLevelTable(ArrayList<PhotoSize> levels) {
        this.levels = levels;
        // Sorts the caller's list in place, in ascending order. findLabel relies on that order.
        Collections.sort(levels, new ZoomLevelComparator(this)); }

    // Takes the first level reaching the zoom; keeps the previous one if that level exceeds twice the zoom.
    public String findLabel(float zoom) {
        String label = "";
        PhotoSize level;
        for (int i = 0; i < levels.size(); i++) {
            level = levels.get(i);
            // Example with sizes 100, 240 and 500: zoom 200 gives the label for 240. Zoom 40 gives
            // an empty string, because 100 already exceeds 80.
            if (level.getSize() > 2.0f * zoom) break;
            label = level.getLabel();
            if (level.getSize() >= zoom) break; }
        return label; } }
