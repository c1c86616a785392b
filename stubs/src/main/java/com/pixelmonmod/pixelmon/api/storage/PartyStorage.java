// Stand-in for the host (Pixelmon), not the real API.
package com.pixelmonmod.pixelmon.api.storage;

import java.util.UUID;

/**
 * A player's party, known by its owner's UUID.
 */
public class PartyStorage {
    public final UUID uuid;

    public PartyStorage(UUID uuid) {
        this.uuid = uuid;
    }
}
