/*
 * Empty interface with no methods, implemented by Database and Flatfile.
 */
package de.norrerex.atlantis.file.api.storage;

public interface IStorage {
}
