/*
 * Functional interface that takes three arguments and returns nothing.
 */
package app.ui;

@FunctionalInterface
public interface TriConsumer<A, T, U> {
    void accept(A first, T second, U third);
}
