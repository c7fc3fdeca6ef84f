// Stand-in for the unavailable osmbonuspack library (org.osmdroid.bonuspack.routing): written from the app's call sites only.
package org.osmdroid.bonuspack.routing;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

/** A computed route. */
public class Road {

    public static final int STATUS_INVALID = -1;
    public static final int STATUS_OK = 0;
    public static final int STATUS_TECHNICAL_ISSUE = 2;

    /** One of the STATUS_ constants. */
    public int mStatus = STATUS_INVALID;
    /** Route length in km. */
    public double mLength = 0.0;
    /** Route duration in seconds. */
    public double mDuration = 0.0;
    /** Points of the full-detail route geometry. */
    public ArrayList<GeoPoint> mRouteHigh = new ArrayList<GeoPoint>();

    /**
     * Unlike osmbonuspack's Road, this stub has only this constructor and no nodes, legs or
     * bounding box.
     */
    public Road() {
    }
}
