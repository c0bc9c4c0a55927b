/*
 * Declares an empty final class that cannot be subclassed.
 */
package com.pririvo.physicstoolboxsuite;

public final class ColorConstants {
}
