// Stand-in for the AMap search SDK's DriveRouteResult: the paths found for a query.
package com.amap.api.services.route;

import java.util.List;

public class DriveRouteResult {

    private final List<DrivePath> paths;

    DriveRouteResult(List<DrivePath> paths) {
        this.paths = paths;
    }

    public List<DrivePath> getPaths() {
        return paths;
    }

    /** No fare tables here, so no taxi fare is known. */
    public float getTaxiCost() {
        // AMap estimates a taxi fare here; this always gives 0.
        return 0f;
    }
}
