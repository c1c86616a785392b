package de.norrerex.atlantis.util.java;

/**
 * Two values kept together. Plain fields and a no-argument constructor, so Gson can store and read it.
 */
public class Pair<A, B> {

    private A a;
    private B b;

    public Pair() {}

    public Pair(A a, B b) {
        this.a = a;
        this.b = b;
    }

    public static <A, B> Pair<A, B> of(A a, B b) {
        return new Pair<>(a, b);
    }

    public A getA() {
        return a;
    }

    public B getB() {
        return b;
    }
}
