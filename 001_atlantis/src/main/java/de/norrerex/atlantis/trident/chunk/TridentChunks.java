/*
 * Persisted record of forced chunks, split into permanent ones that the loader callback forces
 * again and transient ones that it releases. The instance comes from Atlantis.CONFIG and is
 * written through Configuration's save.
 */
package de.norrerex.atlantis.trident.chunk;

import com.google.common.collect.Sets;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.file.auto.AtlantisConfig;
import de.norrerex.atlantis.file.datatypes.Configuration;

import java.util.Set;

@AtlantisConfig(modID = "atlantis", path = "chunks.json")
public class TridentChunks implements Configuration {
    private Set<TridentChunk> permanentChunks = Sets.newHashSet();
    private Set<TridentChunk> transientChunks = Sets.newHashSet();

    /**
     * Returns the live set; changing it does not save, so callers call save themselves.
     */
    public Set<TridentChunk> getPermanentChunks() {
        return this.permanentChunks;
    }

    public void setPermanentChunks(Set<TridentChunk> permanentChunks) {
        this.permanentChunks = permanentChunks;
        this.save();
    }

    public Set<TridentChunk> getTransientChunks() {
        return this.transientChunks;
    }

    public void setTransientChunks(Set<TridentChunk> transientChunks) {
        this.transientChunks = transientChunks;
        this.save();
    }

    /**
     * Leaves the other set untouched and saves even when the chunk was already present.
     */
    public void addChunk(TridentChunk chunk, boolean permanent) {
        if (permanent) {
            this.permanentChunks.add(chunk);
        } else {
            this.transientChunks.add(chunk);
        }
        this.save();
    }

    public static TridentChunks getInstance() {
        return Atlantis.CONFIG.get(TridentChunks.class);
    }
}
