// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.level.biome;

import com.google.common.hash.Hashing;

public class BiomeManager {
    /** obfuscateSeed: the first 8 bytes of the seed's SHA-256. */
    public static long m_47877_(long seed) {
        return Hashing.sha256().hashLong(seed).asLong();
    }
}
