package de.norrerex.atlantis.util.java.interfaces;

import java.util.Objects;

/***
 * Used internally by classes that perform comparisons between elements. <br>
 * Use {@link EqualityTest#objectsEqual()} to return an equality test which delegates to
 * {@link Object#equals(Object)}.<br>
 * Implement this interface, e.g. with a lambda, to provide your own.
 * 
 * @param <T> the type of the compared elements
 */
@FunctionalInterface
public interface EqualityTest<T> {
	/**
	 * Delegates to Objects.equals, so two nulls count as equal and a null never equals a non-null
	 * element.
	 */
	static <T> EqualityTest<T> objectsEqual() {
		return Objects::equals;
	}

	/**
	 * Make sure that this returns true <b>if and only if</b> they should share the same item of what ever data structure would call this.
	 * 
	 * @return Whether the two given objects may be replaced by each-other.
	 */
	boolean equals(T first, T second);
}
