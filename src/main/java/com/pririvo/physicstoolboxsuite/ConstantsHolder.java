/*
 * Declares an empty final class that has no fields, constructors or methods.
 */
package com.pririvo.physicstoolboxsuite;

public final class ConstantsHolder {
}
