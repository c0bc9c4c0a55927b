package com.pririvo.physicstoolboxsuite;

/**
 * Settings screen shared by the tone generator, the oscilloscope and the compass, which have no
 * options of their own: the links and dialogs of preferencestone, as on the proximeter's screen.
 */
public class PreferencesColor extends PreferencesProximeter {
}
