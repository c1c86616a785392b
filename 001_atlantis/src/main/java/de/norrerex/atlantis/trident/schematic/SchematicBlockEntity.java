/*
 * Holds one block entity entry of a schematic: its raw NBT, its resolved tile entity type and its
 * position within the schematic. Schematic collects these by position at load time, and
 * SchematicBlock applies one after placing the block at that cell.
 */
package de.norrerex.atlantis.trident.schematic;

import de.norrerex.atlantis.AtlantisLogger;

import javax.annotation.Nullable;

import net.minecraft.block.BlockState;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.tileentity.TileEntityType;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.registries.ForgeRegistries;

public class SchematicBlockEntity {

    private static final String ID_TAG = "Id";
    private static final String POSITION_TAG = "Pos";

    private final CompoundNBT tag;
    private final TileEntityType<?> type;
    private final BlockPos position;

    /**
     * A failure while resolving the Id or reading Pos is logged rather than thrown. The tag is
     * always kept, and type or position stay null if reading stopped before them.
     */
    private SchematicBlockEntity(String schematic, CompoundNBT tag) throws IllegalArgumentException {
        CompoundNBT tempTag = null;
        TileEntityType<?> tempType = null;
        BlockPos tempPosition = null;

        String id = tag.func_74779_i(ID_TAG);

        try {
            tempTag = tag;
            tempType = ForgeRegistries.TILE_ENTITIES.getValue(new ResourceLocation(id));

            int[] posArray = tag.func_74759_k(POSITION_TAG);
            if (posArray.length != 3) {
                throw new IllegalArgumentException("Invalid position for BlockEntity: " + tag);
            }

            tempPosition = new BlockPos(posArray[0], posArray[1], posArray[2]);
        } catch (Exception e) {
            AtlantisLogger.warn("Invalid block entity in schematic " + schematic + ": " + id);
        }

        this.tag = tempTag;
        this.type = tempType;
        this.position = tempPosition;
    }

    @Nullable
    protected static SchematicBlockEntity fromTag(String schematic, CompoundNBT tag) {
        SchematicBlockEntity blockEntity = new SchematicBlockEntity(schematic, tag);
        if (blockEntity.type == null) {
            return null;
        }

        return blockEntity;
    }

    public BlockPos position() {
        return position;
    }

    public void place(ServerWorld world, BlockPos pos, BlockState state) {
        if (this.type == null) {
            return;
        }

        // An existing tile entity at the cell is reused; otherwise one is created from the type
        // and set into the world, and if none can be created nothing is loaded.
        TileEntity blockEntity = world.func_175625_s(pos);
        if (blockEntity == null) {
            blockEntity = this.type.func_200968_a();
            if (blockEntity != null) {
                world.func_175690_a(pos, blockEntity);
            }
        }
        if (blockEntity != null) {
            // The copy leaves the stored tag unchanged across placements, and its x, y and z are
            // set to the world position, so the loaded data matches the cell it now occupies.
            CompoundNBT tagCopy = this.tag.func_74737_b();
            tagCopy.func_74768_a("x", pos.func_177958_n());
            tagCopy.func_74768_a("y", pos.func_177956_o());
            tagCopy.func_74768_a("z", pos.func_177952_p());
            blockEntity.func_230337_a_(state, tagCopy);
        }
    }
}
