// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.level.levelgen.flat;

import net.minecraft.world.level.block.Block;

/** height, block */
public record FlatLayerInfo(int height, Block block) {
}
