// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.level;

import net.minecraft.core.SectionPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** World generation is plain in the stand-in. */
public class StructureManager {
    /** setStartForStructure */
    public void m_220516_(SectionPos pos, Structure structure, StructureStart start, ChunkAccess chunk) {
    }
}
