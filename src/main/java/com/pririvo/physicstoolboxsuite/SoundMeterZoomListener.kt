/*
 * Zoom callbacks for the sound chart; neither one changes anything.
 */
package com.pririvo.physicstoolboxsuite

import org.achartengine.tools.ZoomEvent
import org.achartengine.tools.ZoomListener

class SoundMeterZoomListener : ZoomListener {
    override fun zoomApplied(event: ZoomEvent) {
        event.isZoomIn
    }

    override fun zoomReset() {
    }
}
