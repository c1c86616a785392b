/*
 * Wraps one palette entry of a schematic as a parsed block state and places it at a world
 * position, recording the block that was there into a SchematicHistory first.
 */
package de.norrerex.atlantis.trident.schematic;

import com.mojang.brigadier.StringReader;

import de.norrerex.atlantis.AtlantisLogger;

import java.util.HashSet;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.command.arguments.BlockStateInput;
import net.minecraft.command.arguments.BlockStateParser;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.server.ServerWorld;

public class SchematicBlock {
    private final BlockStateInput input;

    protected SchematicBlock(String schematic, String block) {
        BlockStateInput inputTemp;
        try {
            // Any parse failure, including a null state, is logged, and the entry falls back to
            // the default state of Blocks.field_150350_a with no properties and no tag, so a bad
            // palette string does not stop the schematic from loading.
            final BlockStateParser parser = new BlockStateParser(new StringReader(block), false).func_197243_a(true);
            if (parser.func_197249_b() == null) {
                throw new NullPointerException("Null BlockState in schematic: " + block);
            }
            inputTemp = new BlockStateInput(parser.func_197249_b(), parser.func_197254_a().keySet(), parser.func_197241_c());
        } catch (Exception e) {
            AtlantisLogger.warn("Invalid block in schematic " + schematic + ": " + block);

            inputTemp = new BlockStateInput(Blocks.field_150350_a.func_176223_P(), new HashSet<>(), null);
        }
        this.input = inputTemp;
    }

    public void place(ServerWorld world, BlockPos pos, @Nullable SchematicBlockEntity blockEntity, boolean ignoreAir, SchematicHistory history) {
        // The previous state and a copy of its tile entity are recorded first, even when the
        // placement below is skipped. The copy keeps the old data when the live one is overwritten.
        TileEntity previous = world.func_175625_s(pos);
        history.store(world.func_180495_p(pos), previous == null ? null : TileEntity.func_235657_b_(world.func_180495_p(pos), previous.func_189515_b(new CompoundNBT())), pos);

        // The stored state is first derived for this world and position; if that yields air, the
        // state exactly as stored is used instead.
        BlockState state = Block.func_199770_b(this.input.func_197231_a(), world, pos);
        if (state.func_196958_f()) {
            state = this.input.func_197231_a();
        }

        // With ignoreAir set, an air state places nothing, though the history has already recorded
        // the cell.
        if (ignoreAir && state.func_196958_f()) {
            return;
        }

        // Block entity data is applied only when the world reports that the state was set.
        if (world.func_180501_a(pos, state, 2) && blockEntity != null) {
            blockEntity.place(world, pos, state);
        }
    }
}
