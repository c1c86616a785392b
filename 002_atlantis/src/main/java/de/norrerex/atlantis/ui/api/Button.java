package de.norrerex.atlantis.ui.api;

import java.util.function.Consumer;

import net.minecraft.block.Block;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.nbt.StringNBT;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Setters call markDirty so changes are redrawn; assigning the public fields directly does not.
 */
public class Button {
    public ITextComponent name;
    public String lore;
    public ItemStack item;
    public Integer flags;
    public boolean stackOverride;
    public boolean hasEffect;
    public int index;
    public int page = -1;
    /**
     * -999 is the default presses value; setSinglePress sets it to 1.
     */
    public int presses = -999;
    public Consumer<ClickData> clickAction = null;
    /**
     * Starts true, so every new button is drawn at least once.
     */
    public boolean hasChanged = true;
    public boolean empty = false;

    /**
     * Creates a button without an Item override. Does not slap on the fancy glow effect.
     *
     * @param name The name to display for the button
     * @param loreLine The lore to display in the tooltip of the button
     * @param item The items to use for the base of the button
     * @param index The index of the menu to place the button within
     */
    public Button(ITextComponent name, String loreLine, ItemStack item, int index) {
       // 127 is the default HideFlags value, the same one Builder starts with.
       this(name, loreLine, item, index, 127, false);
    }

    /**
     * Creates a button without an Item override. Also lets you slap on the fancy glow effect.
     *
     * @param name The name to display for the button
     * @param loreLine The lore to display in the tooltip of the button
     * @param item The items to use for the base of the button
     * @param index The index of the menu to place the button within
     * @param hasEffect Whether the item should use a fancy glow effect
     */
    public Button(ITextComponent name, String loreLine, ItemStack item, int index, boolean hasEffect) {
        this(name, loreLine, item, index, 127, hasEffect);
    }

    /**
     * Creates a button without an Item override. Lets you customize the tooltip flags.
     *
     * @param name The name to display for the button
     * @param loreLine The lore to display in the tooltip of the button
     * @param item The items to use for the base of the button
     * @param index The index of the menu to place the button within
     * @param flags The HideFlags value for the button tooltip
     */
    public Button(ITextComponent name, String loreLine, ItemStack item, int index, Integer flags) {
        this(name, loreLine, item, index, flags, false);
    }

    /**
     * Creates a button without an Item override. Lets you customize the tooltip flags.
     * Also lets you slap on the fancy glow effect.
     *
     * @param name The name to display for the button
     * @param loreLine The lore to display in the tooltip of the button
     * @param item The items to use for the base of the button
     * @param index The index of the menu to place the button within
     * @param flags The HideFlags value for the button tooltip
     * @param hasEffect Whether the item should use a fancy glow effect
     */
    public Button(ITextComponent name, String loreLine, ItemStack item, int index, Integer flags, boolean hasEffect) {
        this.name = name;
        this.lore = loreLine;
        this.item = item;
        this.index = index;
        this.stackOverride = false;
        this.flags = flags;
       this.hasEffect = hasEffect;
    }

    /**
     * Creates a button with an Item override and no lore. The name and lore will be ignored. Does not slap on the
     * fancy glow effect.
     *
     * @param item The item to use when rendering the full override button
     * @param index The index of the menu to place the button within
     */
    public Button(ItemStack item, int index) {
        // No flags are set, but getDisplay returns override stacks untouched, so flags and lore
        // are never applied here.
        name = StringTextComponent.EMPTY;
        this.lore = null;
        this.item = item;
        this.index = index;
        stackOverride = true;
        flags = null;
        hasEffect = false;
    }

    /**
     * Left protected so the only routes to this are emptyButton() and Builder, which clears the
     * empty mark.
     */
    protected Button() {
        name = StringTextComponent.EMPTY;
        this.lore = null;
        index = 0;
        stackOverride = false;
        flags = null;
        hasEffect = false;
        empty = true;
    }

    /**
     * Rewrites the tags of the held stack itself and returns that same instance, so a caller that
     * changes the result also changes the button.
     */
    public ItemStack getDisplay() {
        if (item==null) return ItemStack.EMPTY;
        // Override stacks skip name, lore, effect and flags entirely.
        if (stackOverride) return item;
        item.setDisplayName(this.name);

        if (lore!=null) {
            ListNBT lore = new ListNBT();
            // Each "\n"-separated part becomes one lore line, stored as a JSON text component, and
            // an empty lore string gives a single blank line.
            String[] loreLines = this.lore.split("\n");
            for(String loreLine : loreLines) lore.add(StringNBT.valueOf(ITextComponent.Serializer.toJson(new StringTextComponent(loreLine))));
            item.getOrCreateChildTag("display").put("Lore", lore);
        }
        // The name and lore writes above may already have created a tag; this only covers the case
        // where none exists yet.
        if (item.getTag() == null) item.setTag(new CompoundNBT());
        item.getTag().putString("tooltip", "");

        if (hasEffect) item.getTag().putBoolean("HasEffect", true);
        if(flags != null) item.getTag().putInt("HideFlags", flags);
        return item;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Marks the button as having updated values.
     */
    public void markDirty() {
        this.hasChanged = true;
    }

    public void setIndex(int index) {
        this.index = index;
        markDirty();
    }

    public void setPage(int page) {
        this.page = page;
        markDirty();
    }

    public void setPresses(int presses) {
        this.presses = presses;
        markDirty();
    }

    public void setName(ITextComponent name) {
        this.name = name;
        markDirty();
    }

    public void setName(String name) {
        this.name = new StringTextComponent(name);
        markDirty();
    }

    public void setFlags(Integer flags) {
        this.flags = flags;
        markDirty();
    }

    public void setLore(String lore) {
        this.lore = lore;
        markDirty();
    }

    public void setHasEffect(boolean hasEffect) {
        this.hasEffect = hasEffect;
        markDirty();
    }

    public void setItem(ItemStack item) {
        this.item = item;
        markDirty();
    }

    public void setStackOverride(boolean stackOverride) {
        this.stackOverride = stackOverride;
        markDirty();
    }

    public void setClickAction(Consumer<ClickData> clickAction) {
        this.clickAction = clickAction;
        markDirty();
    }

    public void clearClickAction() {
        this.clickAction = null;
        markDirty();
    }

    public void markClean() {
        hasChanged = false;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder setters skip markDirty, which is fine because a new button already starts dirty.
     */
    public static class Builder {
        private final Button button;

        public Builder() {
            button = new Button();
            button.empty = false;
            // Matches the 127 default used by the public constructors.
            button.flags = 127;
        }

        public Builder setName(ITextComponent name) {
            button.name = name;
            return this;
        }

        public Builder setName(String name) {
            button.name = new StringTextComponent(name);
            return this;
        }

        public Builder setLore(String loreLine) {
            button.lore = loreLine;
            return this;
        }

        public Builder addLore(String... lore) {
            for (String line : lore) addLoreLine(line);
            return this;
        }

        public Builder addLoreLine(String line) {
            // Each added line is prefixed with RESET and GRAY and joined with "\n", the separator
            // getDisplay splits on.
            if (button.lore == null) button.lore = "";
            if (!button.lore.isEmpty()) button.lore = button.lore + "\n";
            button.lore = button.lore + TextFormatting.RESET + "" + TextFormatting.GRAY + line;
            return this;
        }

        public Builder setItem(Item item) {
            return setItem(item, 1);
        }

        public Builder setItem(Item item, int count) {
            return setItem(new ItemStack(item, count));
        }

        public Builder setItem(Block block) {
            return setItem(Item.getItemFromBlock(block));
        }

        public Builder setItem(Block block, int count) {
            return setItem(Item.getItemFromBlock(block), count);
        }

        public Builder setItem(String id) {
            // The id is read as "namespace:path" with ':' as the separator.
            return setItem(ForgeRegistries.ITEMS.getValue(ResourceLocation.create(id, ':')));
        }

        public Builder setItem(String id, int count) {
            return setItem(ForgeRegistries.ITEMS.getValue(ResourceLocation.create(id, ':')), count);
        }

        public Builder setItem(ItemStack stack) {
            button.item = stack;
            return this;
        }

        public Builder hasStackOverride(boolean stackOverride) {
            button.stackOverride = stackOverride;
            return this;
        }

        public Builder hasEffect(boolean hasEffect) {
            button.hasEffect = hasEffect;
            return this;
        }

        public Builder setIndex(int index) {
            button.index = index;
            return this;
        }

        public Builder setPage(int page) {
            button.page = page;
            return this;
        }

        public Builder setPresses(int presses) {
            button.presses = presses;
            return this;
        }

        public Builder setSinglePress() {
            return setPresses(1);
        }

        public Builder setFlags(int flags) {
            button.flags = flags;
            return this;
        }

        public Builder setEffect(boolean hasEffect) {
            button.hasEffect = hasEffect;
            return this;
        }

        public Builder setStackOverride(boolean stackOverride) {
            button.stackOverride = stackOverride;
            return this;
        }

        public Builder setClickAction(Consumer<ClickData> clickAction) {
            button.clickAction = clickAction;
            return this;
        }

        /**
         * Returns the same instance on every call, so later builder calls also change buttons that
         * were already built.
         */
        public Button build() {
            return button;
        }
    }

    /**
     * Constructs and returns an empty instance of the Button class.
     *
     * @return An empty instance of the Button class
     */
    public static Button emptyButton() {
        return new Button();
    }

    /**
     * Constructs and returns an empty instance of the Button class with the specified index.
     *
     * @param index The index to slot the button into
     * @return An empty instance of the Button class at the specified index
     */
    public static Button emptyButton(int index) {
        Button button = new Button();
        // Goes through setIndex, so the button stays marked dirty.
        button.setIndex(index);
        return button;
    }
}
