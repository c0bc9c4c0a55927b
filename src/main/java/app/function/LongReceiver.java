/*
 * Declares a callback that consumes a primitive long without boxing and returns nothing.
 */
package app.function;

public interface LongReceiver {
    void accept(long arg);
}
