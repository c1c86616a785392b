/*
 * Like BiFunction, but takes three arguments of independent types.
 */
package de.norrerex.atlantis.util.java.interfaces;

@FunctionalInterface
public interface TriFunction<A, B, C, R> {

    R apply(A a, B b, C c);
}
