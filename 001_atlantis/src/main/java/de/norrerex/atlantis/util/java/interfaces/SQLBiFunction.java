/*
 * A two-argument function that may throw SQLException, for lambdas that make JDBC calls.
 */
package de.norrerex.atlantis.util.java.interfaces;

import java.sql.SQLException;

@FunctionalInterface
public interface SQLBiFunction<A, B, R> {

    R apply(A a, B b) throws SQLException;
}
