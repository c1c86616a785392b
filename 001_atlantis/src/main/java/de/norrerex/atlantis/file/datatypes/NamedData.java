package de.norrerex.atlantis.file.datatypes;

/**
 * Data that can also be looked up by a name.
 */
public interface NamedData extends Data {

    String getName();

    void setName(String name);
}
