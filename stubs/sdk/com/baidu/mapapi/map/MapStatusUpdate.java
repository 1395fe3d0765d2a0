// Stand-in for the Baidu map SDK: a change to the map status (a whole new status or a new zoom).
package com.baidu.mapapi.map;

public class MapStatusUpdate {

    private final MapStatus status;
    private final Float zoom;

    MapStatusUpdate(MapStatus status, Float zoom) {
        this.status = status;
        this.zoom = zoom;
    }

    MapStatus applyTo(MapStatus current) {
        if (status != null) {
            return status;
        }
        return new MapStatus(current.target, zoom);
    }
}
