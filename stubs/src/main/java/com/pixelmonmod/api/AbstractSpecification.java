// Stand-in for the host (Pixelmon), not the real API.
package com.pixelmonmod.api;

import java.util.List;

/**
 * A parsed spec: the text it was parsed from and one requirement per accepted argument.
 */
public abstract class AbstractSpecification<T> {
    private final String text;
    private final List<Requirement<T>> requirements;

    protected AbstractSpecification(String text, List<Requirement<T>> requirements) {
        this.text = text;
        this.requirements = requirements;
    }

    public void apply(T t) {
        for (Requirement<T> requirement : this.requirements) {
            requirement.applyTo(t);
        }
    }

    @Override
    public String toString() {
        return this.text;
    }

    public interface Requirement<T> {
        void applyTo(T t);
    }
}
