/*
 * Config record, stored under the ui path of the atlantis mod config, that ties a page class name
 * to a map from slot index to item strings and turns those entries into low-priority buttons.
 * getButtons builds the set on first use and caches it until setChanged clears the cache.
 * getClassDef loads and caches the named class in the same way. The class name also serves as the
 * record's name and unique name.
 */
package de.norrerex.atlantis.ui.api;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.norrerex.atlantis.AtlantisLogger;
import de.norrerex.atlantis.file.auto.AtlantisConfig;
import de.norrerex.atlantis.file.datatypes.NamedData;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.item.ItemStack;

@AtlantisConfig(modID = "atlantis", path = "ui")
public class Decorations implements NamedData {
    /**
     * Fully qualified class name of the page, also returned by getName and getUniqueName.
     */
    private String classpath;
    /**
     * Selects how getButtons reads each map value: as item NBT text when true, as a
     * ParsedItemStack string when false.
     */
    private boolean nbt = false;
    private Map<Integer, String> decorations;

    /**
     * transient keeps these caches out of any serializer that honors the modifier; the UUID is
     * random for each instance.
     */
    private transient Set<Button> createdDecorations = null;
    private transient Class<? extends Page> clazz = null;
    private final transient UUID uuid = UUID.randomUUID();

    public Decorations() {}

    public Decorations(String classpath) {
        this(classpath, Maps.newHashMap());
    }

    public Decorations(String classpath, Map<Integer, String> decorations) {
        this.classpath = classpath;
        this.decorations = decorations;
    }

    /**
     * Only drops the button cache; setDecorations and setNbt do not, so getButtons sees their
     * changes only after this is called.
     */
    public void setChanged() {
        this.createdDecorations = null;
    }

    public String getClasspath() {
        return classpath;
    }

    public Map<Integer, String> getDecorations() {
        return decorations;
    }

    public boolean isNbt() {
        return nbt;
    }

    public void setClasspath(String classpath) {
        this.classpath = classpath;
    }

    public void setDecorations(Map<Integer, String> decorations) {
        this.decorations = decorations;
    }

    public void setNbt(boolean nbt) {
        this.nbt = nbt;
    }

    /**
     * On failure the error is logged and null returned; clazz stays null, so the next call tries
     * again.
     */
    public Class<? extends Page> getClassDef() {
        if (this.clazz == null) {
            try {
                this.clazz = (Class<? extends Page>) Class.forName(this.classpath);
            } catch (Exception e) {
                AtlantisLogger.error("Failed to read UIDef for classpath " + this.classpath);
                e.printStackTrace();
            }
        }
        return this.clazz;
    }

    public Set<Button> getButtons() {
        if (this.createdDecorations == null) {
            this.createdDecorations = Sets.newHashSet();
            for (Map.Entry<Integer, String> deco : this.decorations.entrySet()) {
                if (this.nbt) {
                    try {
                        // Rejoins the space-separated parts with single spaces; a leading space is
                        // dropped because no separator is written while the builder is empty.
                        String[] split = deco.getValue().split(" ");
                        StringBuilder res = new StringBuilder();
                        for (int i = 0; i < split.length; i++) {
                            if (res.length() > 0) res.append(" ");
                            res.append(split[i]);
                        }
                        // TagParser turns the text into a CompoundTag, from which the ItemStack is
                        // made; the button then shows that stack as is through stackOverride.
                        CompoundTag nbt = TagParser.m_129359_(res.toString());
                        ItemStack stack = ItemStack.m_41712_(nbt);
                        this.createdDecorations.add(Button.builder()
                            .setItem(stack)
                            .setIndex(deco.getKey())
                            .setStackOverride(true)
                            .lowPriority()
                            .build()
                        );
                    } catch (Exception e) {
                        // A bad entry is logged and skipped, and the other entries are still
                        // built.
                        AtlantisLogger.error("Failed to read decoration in UI def file! " + this.classpath + " - " + deco);
                        e.printStackTrace();
                    }
                } else this.createdDecorations.add(Decoration.from(deco));
            }
        }
        // Button does not override equals, so the set keeps one object for each built entry.
        return this.createdDecorations;
    }

    @Override
    public UUID getUUID() {
        return this.uuid;
    }

    /**
     * Ignores the argument, so the UUID stays the random one assigned at creation.
     */
    @Override
    public void setUUID(UUID uuid) {
    }

    @Override
    public String getUniqueName() {
        return this.classpath;
    }

    @Override
    public String getName() {
        return this.classpath;
    }

    /**
     * Renaming replaces the classpath, which also changes the class getClassDef loads if none is
     * cached yet.
     */
    @Override
    public void setName(String name) {
        this.classpath = name;
    }

    @Override
    public int hashCode() {
        return defaultHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return defaultEquals(obj);
    }

    @Override
    public String toString() {
        return "Decorations(" + this.classpath + ")";
    }
}
