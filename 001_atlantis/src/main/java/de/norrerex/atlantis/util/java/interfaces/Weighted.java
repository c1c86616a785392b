/*
 * Lets an object report a numeric weight through a single getter.
 */
package de.norrerex.atlantis.util.java.interfaces;

public interface Weighted {

	double getWeight();
}
