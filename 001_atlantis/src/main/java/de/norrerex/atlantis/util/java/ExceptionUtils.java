/*
 * Supplies the call that private constructors use to refuse instantiation, always throwing
 * IllegalStateException.
 */
package de.norrerex.atlantis.util.java;

public class ExceptionUtils {

    private ExceptionUtils() { throwCannotInstantiateClassException(); }

    public static void throwCannotInstantiateClassException() {
        throw new IllegalStateException("Cannot instantiate this class");
    }

}
