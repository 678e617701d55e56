/*
 * Stand-in for com.baidu.mapapi.map.MapStatusUpdate of the Baidu map SDK (not served by any
 * registry): a change of the map's centre or zoom level.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    private final LatLng mTarget;
    private final Float mZoom;

    MapStatusUpdate(LatLng target, Float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    MapStatus applyTo(MapStatus status) {
        return new MapStatus(mTarget != null ? mTarget : status.target,
                mZoom != null ? mZoom : status.zoom);
    }
}
