/*
 * Orders PhotoSize entries by getSize ascending, and equal sizes compare as 0. ZoomLevelTable
 * sorts with it, so findLabel scans from the smallest size up.
 */
package com.dallezo.photoatlas.models;

import java.util.Comparator;

class ZoomLevelComparator implements Comparator<PhotoSize> {
    final ZoomLevelTable table;

    ZoomLevelComparator(ZoomLevelTable zoomLevelTable) {
        this.table = zoomLevelTable; }

    @Override
    public int compare(PhotoSize o1, PhotoSize o2) {
        if (o1.getSize() > o2.getSize()) return 1;
        return o1.getSize() < o2.getSize() ? -1 : 0; } }
