/*
 * Subclasses ArrayList without adding behavior; the constructors mirror ArrayList's empty,
 * capacity and copying forms.
 */
package de.norrerex.atlantis.util.java;

import java.util.ArrayList;
import java.util.List;

public class CompactJsonArrayList<E> extends ArrayList<E> {

    public CompactJsonArrayList() { }

    public CompactJsonArrayList(int initialCapacity) { super(initialCapacity); }

    public CompactJsonArrayList(List<E> list) { super(list); }

}
