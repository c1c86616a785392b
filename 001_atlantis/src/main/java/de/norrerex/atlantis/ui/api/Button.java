/*
 * Describes one clickable slot of a UI page: its display item, name, lore, glow and flags, plus a
 * click action held as either a one-argument callback or a two-argument callback that also
 * receives the Page. getDisplay writes the display state onto the held ItemStack and returns that
 * same stack, not a new one. Most public setters call markDirty, so the changed flag reports
 * pending updates until markClean clears it; the priority, async, empty and changePresses mutators
 * leave it alone. Instances come from the protected constructors, from subclasses such as
 * Decoration, or from Builder, whose build returns the one Button it has been editing.
 */
package de.norrerex.atlantis.ui.api;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Either;

import de.norrerex.atlantis.Settings;
import de.norrerex.atlantis.util.entity.PlayerReference;
import de.norrerex.atlantis.util.item.ItemUtils;
import de.norrerex.atlantis.util.item.ParsedItemStack;
import de.norrerex.atlantis.util.text.Text;
import de.norrerex.atlantis.util.text.TextUtils;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public class Button {
    private Text name;
    private List<Text> lore;
    private ItemStack item;

    /**
     * Null means getDisplay adds no flags; the Text and String constructors default it to 0x7F.
     */
    private Integer flags;
    /**
     * When true, getDisplay returns the stack untouched, ignoring name, lore, glow and flags.
     */
    private boolean stackOverride;
    private boolean hasEffect;

    private int index;

    /**
     * Page starts at -1 and presses at Integer.MIN_VALUE until a setter or the Builder gives them
     * values.
     */
    private int page = -1;
    private int presses = Integer.MIN_VALUE;

    /**
     * Null when the button has no action; left holds a ClickData consumer, right a consumer that
     * also gets the Page.
     */
    private Either<Consumer<ClickData>,BiConsumer<Page, ClickData>> clickAction = null;
    private boolean async = true;
    /**
     * Starts true so a new button counts as changed until its first markClean.
     */
    private boolean changed = true;
    /**
     * Only the no-argument constructor sets this to true; Builder resets it to false.
     */
    private boolean empty = false;
    private boolean lowPriority = false;

    protected Button(Text name, List<Text> lore, ItemStack item, int index) {
        this(name, lore, item, index, 0x7F, false);
    }

    /**
     * Lore text is split on newline characters into one Text per line, and null lore gives an
     * empty list; this form never sets a glow.
     */
    protected Button(String name, String lore, ItemStack item, int index) {
        this.name = Text.of(name);
        this.lore = Lists.newArrayList();
        if (lore != null)
            for (String l : lore.split("\\n"))
                this.lore.add(Text.of(l));
        this.item = item;
        this.index = index;
        this.stackOverride = false;
        this.flags = 0x7F;
        this.hasEffect = false;
    }

    protected Button(Text name, List<Text> lore, ItemStack item, int index, boolean glow) {
        this(name, lore, item, index, 0x7F, glow);
    }

    protected Button(Text name, List<Text> lore, ItemStack item, int index, Integer type) {
        this(name, lore, item, index, type, false);
    }

    /**
     * All Text-based constructors end here, with stackOverride false so getDisplay applies the
     * given name, lore, glow and flags; the lore list is stored as passed, not copied.
     */
    protected Button(Text name, List<Text> lore, ItemStack item, int index, Integer type, boolean glow) {
        this.name = name;
        this.lore = lore;
        this.item = item;
        this.index = index;
        this.stackOverride = false;
        this.flags = type;
        this.hasEffect = glow;
    }

    /**
     * Shows the given stack as it is: stackOverride true, empty name and lore, no flags.
     */
    protected Button(ItemStack item, int index) {
        this.name = Text.empty();
        this.lore = Lists.newArrayList();
        this.item = item;
        this.index = index;
        this.stackOverride = true;
        this.flags = null;
        this.hasEffect = false;
    }

    /**
     * Placeholder slot with no item, so getDisplay returns the ItemStack.f_41583_ constant; empty
     * is true here.
     */
    protected Button() {
        this.name = Text.empty();
        this.lore = Lists.newArrayList();
        this.index = 0;
        this.stackOverride = false;
        this.flags = null;
        this.hasEffect = false;
        this.empty = true;
    }

    /**
     * Returns ItemStack.f_41583_ when no item is set and the raw stack when stackOverride is on;
     * otherwise it rewrites name, lore, glow and flags on the held stack on every call and returns
     * it. The global placeholder setting picks whether name and lore are resolved against the
     * player's entity.
     */
    public ItemStack getDisplay(PlayerReference player) {
        if (item == null) return ItemStack.f_41583_;
        else if (stackOverride) return item;

        boolean placeholders = Settings.getSettings().isUsePlaceholdersInPages();

        if (placeholders) ItemUtils.setDisplayNameWithPlaceholders(player.entityDirect(), item, name);
        else ItemUtils.setDisplayName(item, name);

        // An empty lore list is never passed to ItemUtils.
        if (!lore.isEmpty()) {
            if (placeholders) ItemUtils.setDisplayLoreWithPlaceholders(player.entityDirect(), item, lore);
            else ItemUtils.setDisplayLore(item, lore);
        }

        // Called with an empty string for every stack that reaches this point.
        ItemUtils.setPixelmonTooltip(item, "");

        // Glow sets the effect and adds a dummy enchantment; nothing in this method removes
        // either, so turning hasEffect off later does not clear them from the same stack.
        if (hasEffect) {
            ItemUtils.setEffect(item, true);
            ItemUtils.addDummyEnchantment(item);
        }
        if (flags != null) {
            ItemUtils.addFlags(item, flags);
        }

        return item;
    }

    public int getIndex() {
        return index;
    }

    public void markDirty() {
        changed = true;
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

    /**
     * Accepts any value TextUtils.asText can convert.
     */
    public <T> void setName(T name) {
        this.name = TextUtils.asText(name);
        markDirty();
    }

    public void setFlags(Integer flags) {
        this.flags = flags;
        markDirty();
    }

    /**
     * Builds a new list instead of editing the current one, so a list obtained earlier from
     * getLore keeps its old lines.
     */
    public <T> void setLore(List<T> lore) {
        var components = Lists.<Text>newArrayList();
        for (T t : lore) components.add(TextUtils.asText(t));
        this.lore = components;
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
        this.clickAction = Either.left(clickAction);
        markDirty();
    }

    public void setClickAction(BiConsumer<Page, ClickData> clickAction) {
        this.clickAction = Either.right(clickAction);
        markDirty();
    }

    /**
     * sync and async toggle the same flag as setAsync and, like it, do not mark the button dirty.
     */
    public void sync() {
        async = false;
    }

    public void async() {
        async = true;
    }

    public void clearClickAction() {
        clickAction = null;
        markDirty();
    }

    /**
     * Same effect as setChanged(false).
     */
    public void markClean() {
        changed = false;
    }

    public void setLowPriority() {
        lowPriority = true;
    }

    public void setStandardPriority() {
        lowPriority = false;
    }

    public Text getName() {
        return name;
    }

    public List<Text> getLore() {
        return lore;
    }

    public ItemStack getItem() {
        return item;
    }

    public Integer getFlags() {
        return flags;
    }

    public boolean isStackOverride() {
        return stackOverride;
    }

    public boolean isHasEffect() {
        return hasEffect;
    }

    public int getPage() {
        return page;
    }

    public int getPresses() {
        return presses;
    }

    /**
     * Adds to the stored value, e.g. presses 1 with a change of -1 becomes 0; unlike setPresses it
     * does not mark the button dirty.
     */
    public void changePresses(int change) {
        presses += change;
    }

    public Either<Consumer<ClickData>, BiConsumer<Page, ClickData>> getClickAction() {
        return clickAction;
    }

    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public boolean isLowPriority() {
        return lowPriority;
    }

    public void setLowPriority(boolean lowPriority) {
        this.lowPriority = lowPriority;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Chooses the Builder.setItem overload from the runtime type of item; any other value, null
     * included, goes through String.valueOf and is looked up as a registry name, so null becomes
     * the text "null".
     */
    public static Builder of(Object name, Object item, int index) {
        Builder builder = builder().setName(name).setIndex(index);
        if (item instanceof Item)  builder.setItem((Item) item);
        else if (item instanceof ItemStack) builder.setItem((ItemStack) item);
        else if (item instanceof Block) builder.setItem((Block) item);
        else if (item instanceof ParsedItemStack) builder.setItem((ParsedItemStack) item);
        else builder.setItem(String.valueOf(item));
        return builder;
    }

    /**
     * lore has static type Object here, so Java binds setLore(T) rather than setLore(List): a List
     * passed in is turned into one string and split on newlines.
     */
    public static Builder of(Object name, Object lore, Object item, int index) {
        return of(name, item, index).setLore(lore);
    }

    /**
     * Edits one Button created up front; build returns that same instance, so builder calls made
     * after build still change the built button.
     */
    public static class Builder {
        private final Button button;

        /**
         * Starts from the placeholder constructor but clears empty and sets flags to 0x7F, so a
         * build with no item set shows ItemStack.f_41583_.
         */
        public Builder() {
            this.button = new Button();
            this.button.empty = false;
            this.button.flags = 0x7F;
        }

        public<T> Builder setName(T name) {
            this.button.name = TextUtils.asText(name);
            return this;
        }

        /**
         * Stores the raw() form of the converted text; addLoreLineRaw does the same for one lore
         * line.
         */
        public<T> Builder setNameRaw(T name) {
            this.button.name = TextUtils.asText(name).raw();
            return this;
        }

        public Builder clearLore() {
            this.button.lore.clear();
            return this;
        }

        /**
         * Replaces the lore: the value is converted to a string and split on newlines, one Text
         * per line; null leaves the lore empty.
         */
        public<T> Builder setLore(T lore) {
            this.clearLore();
            if (lore != null) {
                for (String l : TextUtils.asString(lore).split("\\n"))
                    this.button.lore.add(Text.of(l));
            }
            return this;
        }

        public<T> Builder setLore(List<T> lore) {
            this.clearLore();
            if (lore != null) {
                for (T l : lore) {
                    this.button.lore.add(TextUtils.asText(l));
                }
            }
            return this;
        }

        /**
         * Appends without clearing; a null array adds nothing, while addLoreLine has no null check
         * of its own.
         */
        @SafeVarargs
        public final<T> Builder addLore(T ...lore) {
            if (lore != null) for (T l : lore) this.button.lore.add(TextUtils.asText(l));
            return this;
        }

        public<T> Builder addLoreLine(T lore) {
            this.button.lore.add(TextUtils.asText(lore));
            return this;
        }

        public<T> Builder addLoreLineRaw(T lore) {
            this.button.lore.add(TextUtils.asText(lore).raw());
            return this;
        }

        public Builder setItem(Item item) {
            return setItem(item, 1);
        }

        public Builder setItem(Item item, int amount) {
            return setItem(new ItemStack(item, amount));
        }

        /**
         * The block is looked up in Item.f_41373_ to get its Item before a stack with count 1 is
         * made.
         */
        public Builder setItem(Block item) {
            return setItem(Item.f_41373_.get(item));
        }

        public Builder setItem(Block item, int amount) {
            return setItem(Item.f_41373_.get(item), amount);
        }

        /**
         * The string is read as a ResourceLocation with ':' as separator, e.g. "minecraft:stone",
         * and looked up in the Forge item registry.
         */
        public Builder setItem(String item) {
            return setItem(ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135822_(item, ':')));
        }

        public Builder setItem(String item, int amount) {
            return setItem(ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135822_(item, ':')), amount);
        }

        /**
         * Each call makes a fresh stack from the parsed item through newStack.
         */
        public Builder setItem(ParsedItemStack item) {
            return this.setItem(item.newStack());
        }

        public Builder setItem(ParsedItemStack item, int amount) {
            return this.setItem(item.newStack(amount));
        }

        /**
         * Every setItem overload ends here.
         */
        public Builder setItem(ItemStack item) {
            this.button.item = item;
            return this;
        }

        public Builder hasStackOverride(boolean stackOverride) {
            this.button.stackOverride = stackOverride;
            return this;
        }

        public Builder hasEffect(boolean hasEffect) {
            this.button.hasEffect = hasEffect;
            return this;
        }

        public Builder setIndex(int index) {
            this.button.index = index;
            return this;
        }

        public Builder setPage(int page) {
            this.button.page = page;
            return this;
        }

        public Builder setPresses(int presses) {
            this.button.presses = presses;
            return this;
        }

        /**
         * Shorthand for a presses value of 1.
         */
        public Builder setSinglePress() {
            return this.setPresses(1);
        }

        public Builder setFlags(int flags) {
            this.button.flags = flags;
            return this;
        }

        /**
         * Writes the same field as hasEffect(boolean); setStackOverride likewise matches
         * hasStackOverride.
         */
        public Builder setEffect(boolean effect) {
            this.button.hasEffect = effect;
            return this;
        }

        public Builder setStackOverride(boolean override) {
            this.button.stackOverride = override;
            return this;
        }

        public Builder setClickAction(Consumer<ClickData> action) {
            this.button.clickAction = Either.left(action);
            return this;
        }

        public Builder setBiClickAction(BiConsumer<Page, ClickData> action) {
            this.button.clickAction = Either.right(action);
            return this;
        }

        public Builder sync() {
            this.button.sync();
            return this;
        }

        public Builder async() {
            this.button.async();
            return this;
        }

        public Builder lowPriority() {
            this.button.setLowPriority();
            return this;
        }

        public Builder standardPriority() {
            this.button.setStandardPriority();
            return this;
        }

        public Button build() {
            return this.button;
        }
    }

    /**
     * Returns a new placeholder on each call, with empty true and no item.
     */
    public static Button emptyButton() {
        return new Button();
    }

    /**
     * setIndex also marks the button dirty, which a new button already is.
     */
    public static Button emptyButton(int index) {
        Button button = new Button();
        button.setIndex(index);
        return button;
    }
}
