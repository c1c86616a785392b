// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.server.level.progress;

/** Told how a level's spawn chunks load (plain in the stand-in). */
public interface ChunkProgressListener {
}
