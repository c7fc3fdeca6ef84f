/*
 * Captures a painting surface, four geographic points and a bounding box when built and, when run,
 * passes them unchanged to the click listener's onClickTask. Because every field is final, each
 * run hands over the same values that were captured at construction.
 */
package com.app.rtt.viewer;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

public final class PaintingRunnable implements Runnable {
    public final Activity_Main.PaintingClickListener parent;
    public final CustomPaintingSurface customPaintingSurface;
    public final GeoPoint firstGeoPoint;
    public final GeoPoint secondGeoPoint;
    public final GeoPoint thirdGeoPoint;
    public final GeoPoint fourthGeoPoint;
    public final BoundingBox bounds;

    public PaintingRunnable(Activity_Main.PaintingClickListener parent, CustomPaintingSurface customPaintingSurface, GeoPoint firstGeoPoint, GeoPoint secondGeoPoint, GeoPoint thirdGeoPoint, GeoPoint fourthGeoPoint, BoundingBox bounds) {
        this.parent = parent;
        this.customPaintingSurface = customPaintingSurface;
        this.firstGeoPoint = firstGeoPoint;
        this.secondGeoPoint = secondGeoPoint;
        this.thirdGeoPoint = thirdGeoPoint;
        this.fourthGeoPoint = fourthGeoPoint;
        this.bounds = bounds;
    }

    @Override
    public final void run() {
        // The points are passed in first-to-fourth order, so swapping constructor arguments
        // changes which point onClickTask receives in each position.
        parent.onClickTask(
                customPaintingSurface,
                firstGeoPoint,
                secondGeoPoint,
                thirdGeoPoint,
                fourthGeoPoint,
                bounds
        );
    }
}
