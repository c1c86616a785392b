package de.norrerex.atlantis.util.java.interfaces;

@FunctionalInterface
public interface TriConsumer<A, B, C> {

    void accept(A a, B b, C c);
}
