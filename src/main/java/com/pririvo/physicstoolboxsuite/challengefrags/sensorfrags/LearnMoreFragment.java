/*
 * An empty class with no fields, methods or declared superclass.
 */
package com.pririvo.physicstoolboxsuite.challengefrags.sensorfrags;

public class LearnMoreFragment {
}
