// Stand-in for the unavailable osmbonuspack library (org.osmdroid.bonuspack.routing): written from the app's call sites only.
package org.osmdroid.bonuspack.routing;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

/** Computes a road through waypoints (blocking; call from a worker thread). */
public abstract class RoadManager {

    /**
     * Only getRoad is declared; osmbonuspack's RoadManager also has getRoads and buildRoadOverlay.
     */
    public abstract Road getRoad(ArrayList<GeoPoint> waypoints);
}
