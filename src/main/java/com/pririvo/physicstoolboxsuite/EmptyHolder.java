/*
 * Declares a final class with no members.
 */
package com.pririvo.physicstoolboxsuite;

public final class EmptyHolder {

}
