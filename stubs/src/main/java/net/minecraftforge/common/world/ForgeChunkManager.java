// Stand-in for the host (Forge), not the real API.
package net.minecraftforge.common.world;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ForcedChunksSavedData;

/**
 * Mods' chunk tickets, recorded per level in the level's ForcedChunksSavedData ("chunks").
 * The stand-in keeps no tickets across restarts, so at reinstatement every registered callback is asked for every level.
 */
public class ForgeChunkManager {
    private static final Map<String, LoadingValidationCallback> CALLBACKS = new LinkedHashMap<>();

    public static void setForcedChunkLoadingCallback(String modId, LoadingValidationCallback callback) {
        CALLBACKS.put(modId, callback);
    }

    /** Adds or removes the owner's ticket for the chunk; true when that changed the tickets. */
    public static boolean forceChunk(ServerLevel level, String modId, UUID owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        ForcedChunksSavedData data = level.m_8895_().m_164861_(ForcedChunksSavedData.m_293948_(), "chunks");
        Map<TicketOwner, LongSet> tickets = ticking ? data.forgeTickingChunks : data.forgeChunks;
        return update(tickets, new TicketOwner(modId, owner), new ChunkPos(chunkX, chunkZ).m_45588_(), add);
    }

    private static boolean update(Map<TicketOwner, LongSet> tickets, TicketOwner owner, long chunk, boolean add) {
        if (add) return tickets.computeIfAbsent(owner, key -> new LongOpenHashSet()).add(chunk);
        LongSet chunks = tickets.get(owner);
        boolean removed = chunks != null && chunks.remove(chunk);
        if (chunks != null && chunks.isEmpty()) tickets.remove(owner);
        return removed;
    }

    /** Lets every mod's callback validate its tickets in the level (called when the level is loaded). */
    public static void reinstatePersistentChunks(ServerLevel level, ForcedChunksSavedData saveData) {
        CALLBACKS.forEach((modId, callback) -> callback.validateTickets(level, new TicketHelper(saveData, modId)));
    }

    public record TicketOwner(String modId, UUID owner) {
    }

    @FunctionalInterface
    public interface LoadingValidationCallback {
        void validateTickets(ServerLevel level, TicketHelper ticketHelper);
    }

    /** A mod's view of its tickets in one level. */
    public static class TicketHelper {
        private final ForcedChunksSavedData data;
        private final String modId;

        private TicketHelper(ForcedChunksSavedData data, String modId) {
            this.data = data;
            this.modId = modId;
        }

        public void removeTicket(UUID owner, long chunk, boolean ticking) {
            update(ticking ? data.forgeTickingChunks : data.forgeChunks, new TicketOwner(modId, owner), chunk, false);
        }
    }
}
