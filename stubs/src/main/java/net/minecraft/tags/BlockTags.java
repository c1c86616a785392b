// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockTags {
    /** INFINIBURN_OVERWORLD */
    public static final TagKey<Block> f_13058_ = new TagKey<>(Registries.BLOCK, new ResourceLocation("infiniburn_overworld"));
}
