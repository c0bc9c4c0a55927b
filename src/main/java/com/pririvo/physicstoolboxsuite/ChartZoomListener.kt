/*
 * Implements the chart library's zoom callbacks without changing any state or the chart.
 */
package com.pririvo.physicstoolboxsuite

import org.achartengine.tools.ZoomEvent
import org.achartengine.tools.ZoomListener

class ChartZoomListener : ZoomListener {
    override fun zoomApplied(e: ZoomEvent) {
        e.isZoomIn
    }

    override fun zoomReset() {}
}
