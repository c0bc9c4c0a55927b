/*
 * Declares a final class with an empty body and no members.
 */
package com.pririvo.physicstoolboxsuite;

public final class AppConstants {

}
