/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.pririvo.physicstoolboxsuite.challengefrags.sensorfrags;

public final class SensorFragmentMarker {
}
