// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A world of the server (a dimension). */
public abstract class Level {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    /** NETHER */
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    /** END */
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));

    private final ResourceKey<Level> dimension;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** Blocks set in this level (any other position holds air; world generation is plain in the stand-in). */
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    /** Entities added to this level. */
    private final List<Entity> entities = new ArrayList<>();
    private final WorldBorder worldBorder = new WorldBorder();

    /** dimensionType */
    public abstract DimensionType m_6042_();

    /** getHeight */
    public int m_141928_() { return m_6042_().height(); }

    /** getMinBuildHeight */
    public int m_141937_() { return m_6042_().minY(); }

    /** getGameTime */
    public abstract long m_46467_();

    /** getWorldBorder */
    public WorldBorder m_6857_() { return worldBorder; }

    /** getBlockState */
    public BlockState m_8055_(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_()); }

    /** setBlock: true when the state was written */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        BlockPos at = new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        if (state.m_60795_()) blocks.remove(at);
        else blocks.put(at, state);
        return true;
    }

    /** getBlockEntity: block entities are plain in the stand-in (none) */
    public BlockEntity m_7702_(BlockPos pos) { return null; }

    /** getFluidState */
    public FluidState m_6425_(BlockPos pos) { return new FluidState(); }

    /** sendBlockUpdated: clients are told of the block (plain in the stand-in) */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** levelEvent: particles and sounds for clients (plain in the stand-in) */
    public void m_46796_(int type, BlockPos pos, int data) {
    }

    /** playSound: heard by clients near the place (the stand-in plays none) */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** addFreshEntity */
    public boolean m_7967_(Entity entity) { return entities.add(entity); }
}
