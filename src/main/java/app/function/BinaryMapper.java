/*
 * Declares a two-argument function type; its single abstract method allows lambda implementations.
 */
package app.function;

public interface BinaryMapper<T1, T2, R> {
    R apply(T1 arg1, T2 arg2);
}
