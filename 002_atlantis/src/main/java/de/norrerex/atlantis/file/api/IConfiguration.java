package de.norrerex.atlantis.file.api;

/**
 *
 * Marker interface for configurations.
 *
 */
public interface IConfiguration {}
