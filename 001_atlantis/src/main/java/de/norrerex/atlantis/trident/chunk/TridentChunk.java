/*
 * Describes one force-loaded chunk by mod id, owner UUID, level, x, z and ticking flag, and keeps
 * Forge's forced state and the TridentChunks record in step with it. load and unload call
 * ForgeChunkManager.forceChunk, and unload also drops the chunk from both recorded sets. Identity
 * comes from a cached string of every field, so each setter goes through update: it takes the
 * chunk out of the sets, changes the field, clears the cache, forces the chunk again and
 * re-records it in the set it came from.
 */
package de.norrerex.atlantis.trident.chunk;

import de.norrerex.atlantis.util.java.UUIDUtils;
import de.norrerex.atlantis.util.level.LazyLevel;

import java.util.UUID;

import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.common.world.ForgeChunkManager;

public class TridentChunk {
    private String modid;
    private UUID owner;
    private LazyLevel level;
    private int x;
    private int z;
    private boolean ticking;

    /**
     * Caches for toString and hashCode, built on first use and cleared by invalidate; transient
     * keeps them out of serialized state. A string whose hash is exactly -1 is simply rehashed on
     * each call.
     */
    private transient String toString = null;
    private transient int hashCode = -1;

    public TridentChunk() {
        this("atlantis", UUIDUtils.fromHashCode("atlantis"), LazyLevel.of("minecraft:overworld"), 0, 0, false);
    }

    /**
     * The owner is derived from the mod id through UUIDUtils.fromHashCode.
     */
    public TridentChunk(String modid, LazyLevel level, int x, int z) {
        this(modid, UUIDUtils.fromHashCode(modid), level, x, z, false);
    }

    public TridentChunk(String modid, LazyLevel level, int x, int z, boolean ticking) {
        this(modid, UUIDUtils.fromHashCode(modid), level, x, z, ticking);
    }

    public TridentChunk(String modid, Object owner, LazyLevel level, int x, int z, boolean ticking) {
        this(modid, UUIDUtils.fromHashCode(owner), level, x, z, ticking);
    }

    public TridentChunk(String modid, UUID owner, LazyLevel level, int x, int z, boolean ticking) {
        this.modid = modid;
        this.owner = owner;
        this.level = level;
        this.x = x;
        this.z = z;
        this.ticking = ticking;
    }

    /**
     * Only forces the chunk; recording it in TridentChunks is left to callers such as
     * TridentChunkLoader.load.
     */
    public boolean load() {
        return ForgeChunkManager.forceChunk(this.level.getLevel(), this.modid, this.owner, this.x, this.z, true, this.ticking);
    }

    /**
     * Returns forceChunk's result, not whether the chunk was recorded, and saves only when one of
     * the two sets actually lost it.
     */
    public boolean unload() {
        boolean result = ForgeChunkManager.forceChunk(this.level.getLevel(), this.modid, this.owner, this.x, this.z, false, this.ticking);
        TridentChunks chunks = TridentChunks.getInstance();
        boolean changed = chunks.getTransientChunks().remove(this);
        changed |= chunks.getPermanentChunks().remove(this);
        if (changed) {
            chunks.save();
        }
        return result;
    }

    /**
     * Example: a permanent chunk at (0,0) given setX(5) is removed and saved, becomes (5,0), gets
     * a fresh cache, is forced and added back as permanent. A chunk held in neither set is still
     * forced afterwards but stays unrecorded.
     */
    public void update(Runnable task) {
        TridentChunks chunks = TridentChunks.getInstance();
        boolean permanent = chunks.getPermanentChunks().contains(this);
        boolean recorded = permanent || chunks.getTransientChunks().contains(this);
        this.unload();
        task.run();
        // Must run after the change and before addChunk, or the sets would hash the chunk by its
        // old fields.
        this.invalidate();
        this.load();
        if (recorded) chunks.addChunk(this, permanent);
    }

    public String getModID() {
        return this.modid;
    }

    public void setModID(String modid) {
        this.update(() -> this.modid = modid);
    }

    public UUID getOwner() {
        return this.owner;
    }

    public void setOwner(UUID owner) {
        this.update(() -> this.owner = owner);
    }

    public LazyLevel getLevel() {
        return this.level;
    }

    public void setLevel(LazyLevel level) {
        this.update(() -> this.level = level);
    }

    public int getX() {
        return this.x;
    }

    public void setX(int x) {
        this.update(() -> this.x = x);
    }

    public int getZ() {
        return this.z;
    }

    public void setZ(int z) {
        this.update(() -> this.z = z);
    }

    public ChunkPos getPos() {
        return new ChunkPos(this.x, this.z);
    }

    public void setTicking(boolean ticking) {
        this.update(() -> this.ticking = ticking);
    }

    public boolean isTicking() {
        return this.ticking;
    }

    @Override
    public int hashCode() {
        if (this.hashCode == -1) {
            this.hashCode = this.toString().hashCode();
        }
        return this.hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TridentChunk)) {
            return false;
        }
        // Compares the cached strings, so two chunks that differ only in the ticking flag are
        // unequal.
        return this.toString().equals(obj.toString());
    }

    @Override
    public String toString() {
        if (this.toString == null) {
            // With x 3, z -2 and ticking set, the string ends in @(3,-2)T}.
            this.toString = "TridentChunk{" + this.modid + "," + this.owner + "," + this.level.getKey().m_135782_() + "@(" + this.x + "," + this.z + ")" + (this.ticking ? "T" : "") + "}";
        }
        return this.toString;
    }

    /**
     * Clears the cached string and hash code after a field has changed
     */
    private void invalidate() {
        this.toString = null;
        this.hashCode = -1;
    }
}
