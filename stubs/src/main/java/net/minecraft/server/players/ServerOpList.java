// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.server.players;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.authlib.GameProfile;

/** The server's operators, by account UUID (kept in memory only). */
public class ServerOpList {
    private final Map<String, ServerOpListEntry> map = new LinkedHashMap<>();

    public synchronized void add(ServerOpListEntry entry) {
        map.put(entry.m_11373_().getId().toString(), entry);
    }

    /** get */
    public synchronized ServerOpListEntry m_11388_(GameProfile profile) {
        return map.get(profile.getId().toString());
    }

    /** getEntries */
    public synchronized Collection<ServerOpListEntry> m_11395_() {
        return java.util.List.copyOf(map.values());
    }
}
