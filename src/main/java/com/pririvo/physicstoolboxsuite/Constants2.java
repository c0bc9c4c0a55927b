/*
 * An empty final class with no fields, constructors or methods.
 */
package com.pririvo.physicstoolboxsuite;

public final class Constants2 {
}
