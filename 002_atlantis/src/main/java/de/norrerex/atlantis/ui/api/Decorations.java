/*
 * Holds a UI definition read as data: a page's class path and its decoration entries as text.
 * getClassDef loads the page class by name and caches it. getButtons turns the entries into
 * Buttons once and caches the list. Each entry is parsed as an index followed by NBT JSON when nbt
 * is true, or through Decoration.from otherwise. The cached class, the cached list and the UUID
 * are transient.
 */
package de.norrerex.atlantis.ui.api;

import de.norrerex.atlantis.Logger;
import de.norrerex.atlantis.file.api.IData;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.JsonToNBT;

public class Decorations implements IData {
    public Decorations() {
    }

    public Decorations(String classpath, String[] decorations) {
        this.classpath = classpath;
        this.decorations = decorations;
    }

    private String classpath;
    private boolean nbt = false;
    private String[] decorations;

    public String getClasspath() {
        return classpath;
    }

    public String[] getDecorations() {
        return decorations;
    }

    public boolean isNbt() {
        return nbt;
    }

    public void setClasspath(String classpath) {
        this.classpath = classpath;
    }

    public void setDecorations(String[] decorations) {
        this.decorations = decorations;
    }

    public void setNbt(boolean nbt) {
        this.nbt = nbt;
    }

    /**
     * Stays null when loading fails, so each later call retries the lookup and logs the failure
     * again.
     */
    private transient Class<? extends IPage> clazz = null;

    public Class<? extends IPage> getClassDef() {
        if (clazz == null) {
            try {
                // The cast is unchecked: a class that is not an IPage still loads here and fails
                // only where it is used as one.
                clazz = (Class<? extends IPage>) Class.forName(classpath);
            } catch (Exception e) {
                Logger.error("Failed to read UIDef for classpath " + classpath);
                e.printStackTrace();
            }
        }
        return clazz;
    }

    private transient ArrayList<Button> createdDecorations = null;

    public ArrayList<Button> getButtons() {
        // Built once. Later calls to setDecorations or setNbt do not change the cached list.
        if (createdDecorations == null) {
            createdDecorations = new ArrayList<>();
            for (String d: decorations) {
                if (this.nbt) {
                    try {
                        // An NBT entry reads "index json". The first token is the slot and the
                        // remaining tokens are rejoined with spaces, so "4
                        // {id:\"minecraft:stone\",Count:1b}" gives a stack placed at slot 4.
                        String[] split = d.split(" ");
                        int index = Integer.parseInt(split[0]);
                        StringBuilder builder = new StringBuilder();
                        for (int i = 1; i < split.length; i++) {
                            if (builder.length() > 0) builder.append(" ");
                            builder.append(split[i]);
                        }
                        CompoundNBT nbt = JsonToNBT.getTagFromJson(builder.toString());
                        ItemStack stack = ItemStack.read(nbt);
                        createdDecorations.add(new Button(stack, index));
                    } catch (Exception e) {
                        Logger.error("Failed to read decoration in UI def file! " + classpath + " - " + d);
                        e.printStackTrace();
                    }
                } else createdDecorations.add(Decoration.from(d));
            }
        }
        return createdDecorations;
    }

    private final transient UUID uuid = UUID.randomUUID();
    @Override public UUID getUUID() {
        return uuid;
    }
    /**
     * The given UUID is ignored, so getUUID keeps the one generated for this instance.
     */
    @Override public void setUUID(UUID uuid) {}
    @Override public String getFilename() {
        return classpath;
    }
}
