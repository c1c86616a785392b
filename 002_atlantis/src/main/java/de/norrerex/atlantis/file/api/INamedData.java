package de.norrerex.atlantis.file.api;

/**
 * Config keeps a name lookup; a repeated name replaces the earlier entry.
 */
public interface INamedData extends IData {

    /**
     *
     * Returns the name associated with the instance of data.
     *
     * @return the name.
     */
    String getName();

    /**
     *
     * Sets the name associated with the instance of data.
     *
     * @param name the name.
     */
    void setName(String name);

}
