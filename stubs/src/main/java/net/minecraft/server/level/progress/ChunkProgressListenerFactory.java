// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.server.level.progress;

public interface ChunkProgressListenerFactory {
    /** create */
    ChunkProgressListener m_9620_(int radius);
}
