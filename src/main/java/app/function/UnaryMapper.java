/*
 * Declares a one-argument function type mapping an input value to a result.
 */
package app.function;

public interface UnaryMapper<T, R> {
    R apply(T arg);
}
