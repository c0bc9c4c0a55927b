package com.pririvo.physicstoolboxsuite;

/**
 * Settings screen of the tone detector. It holds the same links and dialogs as the proximeter's
 * screen, read from the same preferencestone resource, so it takes them over unchanged.
 */
public class PreferencesTone extends PreferencesProximeter {
}
