// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

/** An operator: the account and its permission level. */
public class ServerOpListEntry {
    private final GameProfile user;
    private final int level;
    private final boolean bypassesPlayerLimit;

    public ServerOpListEntry(GameProfile user, int level, boolean bypassesPlayerLimit) {
        this.user = user;
        this.level = level;
        this.bypassesPlayerLimit = bypassesPlayerLimit;
    }

    /** getUser */
    public GameProfile m_11373_() {
        return user;
    }
}
