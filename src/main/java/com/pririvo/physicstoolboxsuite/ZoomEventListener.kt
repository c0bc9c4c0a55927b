package com.pririvo.physicstoolboxsuite

import org.achartengine.tools.ZoomEvent
import org.achartengine.tools.ZoomListener

/**
 * Zoom events need no handling here; the listener only reads the zoom direction.
 */
class ZoomEventListener : ZoomListener {

    override fun zoomApplied(zoomEvent: ZoomEvent) {
        zoomEvent.isZoomIn
    }

    override fun zoomReset() {
        // this will be invoked when the original zooming range is reapplied
    }
}
