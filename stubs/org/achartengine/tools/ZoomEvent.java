// Stand-in for AChartEngine (org.achartengine), not served by the registry: one zoom step of a
// chart, handed to its ZoomListeners.
package org.achartengine.tools;

public class ZoomEvent {
    private final boolean zoomIn;

    public ZoomEvent(boolean zoomIn) {
        this.zoomIn = zoomIn;
    }

    public boolean isZoomIn() {
        return zoomIn;
    }
}
