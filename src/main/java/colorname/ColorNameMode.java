package colorname;

/**
 * How finely ColorNamer names a colour: MAX picks from its full list of names, MIN only from the
 * basic colour words.
 */
public enum ColorNameMode {
    MAX,
    MIN
}
