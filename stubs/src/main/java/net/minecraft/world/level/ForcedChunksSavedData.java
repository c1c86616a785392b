// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.common.world.ForgeChunkManager;

/** A level's forced chunks: vanilla ones (packed positions) and Forge's mod tickets. */
public class ForcedChunksSavedData extends SavedData {
    private final LongSet chunks = new LongOpenHashSet();
    /** Forge tickets: owner -> packed chunk positions, non-ticking and ticking. */
    public final Map<ForgeChunkManager.TicketOwner, LongSet> forgeChunks = new HashMap<>();
    public final Map<ForgeChunkManager.TicketOwner, LongSet> forgeTickingChunks = new HashMap<>();

    /** factory */
    public static SavedData.Factory<ForcedChunksSavedData> m_293948_() {
        return new SavedData.Factory<>(ForcedChunksSavedData::new);
    }

    /** getChunks */
    public LongSet m_46116_() { return chunks; }
}
