/*
 * A FlatLevelSource whose m_255037_ is overridden with an empty body, so calling it on this
 * generator adds nothing; subclasses such as the grid generator override it again.
 */
package de.norrerex.atlantis.trident.level.implementation;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class TridentChunkGenerator extends FlatLevelSource {

    /**
     * The settings go unchanged to FlatLevelSource; this class keeps no state of its own.
     */
    public TridentChunkGenerator(FlatLevelGeneratorSettings normalGeneratorSettings) {
        super(normalGeneratorSettings);
    }

    public void m_255037_(RegistryAccess registries, ChunkGeneratorStructureState state, StructureManager structureManager, ChunkAccess chunk, StructureTemplateManager tpl) {
        //NO-OP for overrides
    }
}
