/*
 * Empty storage class that implements IStorage but declares no members.
 */
package de.norrerex.atlantis.file.api.storage;

public class Database implements IStorage {
}
