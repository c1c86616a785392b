/*
 * Like Consumer, but takes four arguments of independent types.
 */
package de.norrerex.atlantis.util.java.interfaces;

@FunctionalInterface
public interface QuadConsumer<A, B, C, D> {

    void accept(A a, B b, C c, D d);
}
