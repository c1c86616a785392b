package de.norrerex.atlantis.trident.chunk;

import de.norrerex.atlantis.util.java.ExceptionUtils;

import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

public class TridentChunkLoader {
    private TridentChunkLoader() {
        ExceptionUtils.throwCannotInstantiateClassException();
    }

    public static void setup(FMLCommonSetupEvent event) {
        // Runs when Forge validates this mod's tickets for a level. That level's transient chunks
        // have their tickets dropped and are forgotten, so they do not survive a restart. Its
        // permanent chunks are forced again.
        event.enqueueWork(() -> ForgeChunkManager.setForcedChunkLoadingCallback("atlantis", (world, tickets) -> {
            TridentChunks chunks = TridentChunks.getInstance();

            for (TridentChunk chunk : chunks.getTransientChunks()) {
                if (chunk.getLevel().equals(world)) tickets.removeTicket(chunk.getOwner(), chunk.getPos().m_45588_(), chunk.isTicking());
            }
            chunks.getTransientChunks().removeIf(chunk -> chunk.getLevel().equals(world));

            for (TridentChunk chunk : chunks.getPermanentChunks()) {
                if (chunk.getLevel().equals(world)) chunk.load();
            }
            chunks.save();
        }));
    }

    public static TridentChunk load(TridentChunk chunk) {
        return load(chunk, false);
    }

    /**
     * Forces the chunk and records it. Without the flag it lands in the transient set.
     */
    public static TridentChunk load(TridentChunk chunk, boolean permanent) {
        chunk.load();
        TridentChunks.getInstance().addChunk(chunk, permanent);
        return chunk;
    }

    public static void unload(TridentChunk chunk) {
        chunk.unload();
    }
}
