/*
 * Describes how a menu page is opened: its container form factor, row count, title, drag and
 * refresh settings, and whether the player's inventory is hidden. A Builder fills one private
 * instance and hands it out from build. FormFactor pairs a slot count with a function that picks
 * the Minecraft MenuType from the finished options. FormFactor's shared constants stay null until
 * createDefaults runs, so it must run before any PageOptions is constructed, including the
 * DEFAULTS instance made when this class initializes; otherwise formFactor starts as null.
 * Equality and hashing both go through one cached number built from the settings.
 */
package de.norrerex.atlantis.ui.api;

import de.norrerex.atlantis.util.text.Text;
import de.norrerex.atlantis.util.text.TextUtils;

import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.registries.ForgeRegistries;

public class PageOptions {
    /**
     * Shared instance returned by defaults(). Nothing in the shown code writes its fields after
     * construction, because the Builder setters only touch the Builder's own instance.
     */
    private static final PageOptions DEFAULTS = new PageOptions();

    private FormFactor formFactor = FormFactor.CHEST;
    private Text title = Text.empty();
    private int rows = 3;
    private boolean draggable = false;
    /**
     * Stored exactly as given by setRefreshRate, with no unit or range check here; its decimal
     * digits take part in the hash.
     */
    private long refreshRate = 1L;
    private boolean inventoryHidden = false;
    /**
     * Cache for hashCode, where -1 means not yet computed; transient keeps it out of Java
     * serialization. If the computed hash is itself -1, it is recomputed on every call.
     */
    private transient int hashCode = -1;

    public PageOptions() {
    }

    public FormFactor getFormFactor() {
        return formFactor;
    }

    public int getRows() {
        return this.rows;
    }

    public Text getTitle() {
        return this.title;
    }

    public boolean isDraggable() {
        return this.draggable;
    }

    @Deprecated(forRemoval = true, since = "7.0.0")
    public PageOptions.TextAlignment getTitleAlignment() {
        return PageOptions.TextAlignment.LEFT;
    }

    public long getRefreshRate() {
        return this.refreshRate;
    }

    public boolean isInventoryHidden() {
        // Draggable wins: with both flags set this returns false, so the inventory is reported
        // hidden only while dragging is off.
        return this.inventoryHidden && !this.draggable;
    }

    public static PageOptions defaults() {
        return DEFAULTS;
    }

    public int hashCode() {
        // Computed once and cached, so setter calls made through a Builder after its result was
        // hashed are not reflected. Requires formFactor and title to be non-null. If the
        // concatenated digits exceed the long range, or a negative rows value puts a minus sign
        // inside the string, Long.parseLong throws NumberFormatException.
        if (this.hashCode == -1) {
            // Concatenates the decimal digits of rows, title length, slot count, draggable flag,
            // refresh rate and hidden flag, then parses them as one long. For example, 3 rows, a
            // 5-character title, 54 slots, not draggable, rate 1 and not hidden give "3554010".
            // The title's and the form factor's own hashes are then added.
            this.hashCode =
                Long.hashCode(Long.parseLong("" + this.rows + this.title.get().length() + this.formFactor.slots + (this.draggable ? "1" : "0") + this.refreshRate + (this.inventoryHidden ? "1" : "0")) + this.title.hashCode() + this.formFactor.hashCode());
        }

        return this.hashCode;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof PageOptions)) {
            return false;
        } else {
            // Equality is decided only by comparing hashCode values, so it follows the fields and
            // hashes that feed hashCode.
            return this.hashCode() == obj.hashCode();
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    @Deprecated(forRemoval = true, since = "7.0.0")
    public enum TextAlignment {
        LEFT,
        CENTER,
        RIGHT;

        TextAlignment() {
        }
    }

    /**
     * A container shape: how many slots it exposes, whether its size is given in rows, and how the
     * MenuType is chosen for given options. Instances come from create or createDefaults, because
     * the constructor is package-private.
     */
    public static class FormFactor {
        public static FormFactor CHEST;
        public static FormFactor FURNACE;
        public static FormFactor ENCHANTING_TABLE;
        public static FormFactor VILLAGER_TRADE;
        public static FormFactor ANVIL;
        public static FormFactor CRAFTING_TABLE;
        public static FormFactor DISPENSER;
        public static FormFactor BREWING_STAND;
        public static FormFactor HOPPER;
        public static FormFactor BEACON;
        public static FormFactor BLAST_FURNACE;
        public static FormFactor GRINDSTONE;
        public static FormFactor LECTERN;
        public static FormFactor LOOM;
        public static FormFactor SHULKER_BOX;
        public static FormFactor SMITHING_TABLE;
        public static FormFactor SMOKER;
        public static FormFactor CARTOGRAPHY_TABLE;
        public static FormFactor STONECUTTER;
        public static FormFactor COOKING_POT;
        public static FormFactor INFUSER;
        public static FormFactor WASHING_MACHINE;
        public static FormFactor POKE_BAG;
        public static FormFactor DAY_CARE;
        private final int slots;
        private final boolean hasRows;
        private final Function<PageOptions, MenuType<? extends AbstractContainerMenu>> containerTypeFunction;

        FormFactor(int slots, boolean hasRows, Function<PageOptions, MenuType<? extends AbstractContainerMenu>> containerTypeFunction) {
            this.slots = slots;
            this.hasRows = hasRows;
            this.containerTypeFunction = containerTypeFunction;
        }

        public static FormFactor create(int slots, boolean hasRows, Function<PageOptions, MenuType<? extends AbstractContainerMenu>> containerTypeFunction) {
            return new FormFactor(slots, hasRows, containerTypeFunction);
        }

        /**
         * Assigns every named constant. Each one is null until this runs. A second call replaces
         * them with new instances, and FormFactor hashes by identity, so options built with an old
         * CHEST hash differently from ones built with the new CHEST.
         */
        public static void createDefaults() {
            // CHEST always reports 54 slots whatever the row count; only the MenuType depends on
            // rows. Rows other than 1, 2, 4, 5 and 6 fall to the default branch, for example 3
            // (the PageOptions default) or 7.
            CHEST = create(9 * 6, true, (options) -> switch (options.rows) {
                case 1 -> MenuType.f_39957_;
                case 2 -> MenuType.f_39958_;
                case 4 -> MenuType.f_39960_;
                case 5 -> MenuType.f_39961_;
                case 6 -> MenuType.f_39962_;
                default -> MenuType.f_39959_; });

            FURNACE = create(3, false, (options) -> MenuType.f_39970_);
            ENCHANTING_TABLE = create(2, false, (options) -> MenuType.f_39969_);
            VILLAGER_TRADE = create(3, false, (options) -> MenuType.f_39975_);
            ANVIL = create(3, false, (options) -> MenuType.f_39964_);
            CRAFTING_TABLE = create(10, false, (options) -> MenuType.f_39968_);
            DISPENSER = create(9, false, (options) -> MenuType.f_39963_);
            BREWING_STAND = create(5, false, (options) -> MenuType.f_39967_);
            HOPPER = create(5, false, (options) -> MenuType.f_39972_);
            BEACON = create(1, false, (options) -> MenuType.f_39965_);
            BLAST_FURNACE = create(3, false, (options) -> MenuType.f_39966_);
            GRINDSTONE = create(3, false, (options) -> MenuType.f_39971_);
            LECTERN = create(0, false, (options) -> MenuType.f_39973_);
            LOOM = create(4, false, (options) -> MenuType.f_39974_);
            SHULKER_BOX = create(27, false, (options) -> MenuType.f_39976_);
            SMITHING_TABLE = create(3, false, (options) -> MenuType.f_39977_);
            SMOKER = create(3, false, (options) -> MenuType.f_39978_);
            CARTOGRAPHY_TABLE = create(3, false, (options) -> MenuType.f_39979_);
            STONECUTTER = create(2, false, (options) -> MenuType.f_39980_);

            // Pixelmon special menus
            COOKING_POT = create(11, false, (options) -> ForgeRegistries.MENU_TYPES.getValue(new ResourceLocation("pixelmon:cooking_pot")));
            INFUSER = create(4, false, (options) -> ForgeRegistries.MENU_TYPES.getValue(new ResourceLocation("pixelmon:infuser")));
            WASHING_MACHINE = create(2, false, (options) -> ForgeRegistries.MENU_TYPES.getValue(new ResourceLocation("pixelmon:washing_machine")));
            POKE_BAG = create(27, false, (options) -> ForgeRegistries.MENU_TYPES.getValue(new ResourceLocation("pixelmon:poke_bag")));
            DAY_CARE = create(0, false, (options) -> ForgeRegistries.MENU_TYPES.getValue(new ResourceLocation("pixelmon:day_care")));
        }

        /**
         * Evaluates the stored function with the given options, so for CHEST the result follows
         * the options' rows at call time.
         */
        public MenuType<? extends AbstractContainerMenu> getType(PageOptions options) {
            return this.containerTypeFunction.apply(options);
        }

        public boolean hasRows() {
            return this.hasRows;
        }

        public int getSlots() {
            return this.slots;
        }
    }

    public static class Builder {
        /**
         * One instance is created per Builder, and every setter writes straight into it.
         */
        private final PageOptions options = new PageOptions();

        public Builder() {
        }

        public Builder setFormFactor(FormFactor formFactor) {
            this.options.formFactor = formFactor;
            return this;
        }

        public Builder setRows(int rows) {
            this.options.rows = rows;
            return this;
        }

        /**
         * Accepts any title type and converts it with TextUtils.asText.
         */
        public <T> Builder setTitle(T title) {
            this.options.title = TextUtils.asText(title);
            return this;
        }

        public Builder setDraggable(boolean draggable) {
            this.options.draggable = draggable;
            return this;
        }

        /**
         * Ignores its argument and returns the builder unchanged.
         */
        @Deprecated(forRemoval = true, since = "7.0.0")
        public Builder setTitleAlignment(PageOptions.TextAlignment alignment) {
            return this;
        }

        public Builder setRefreshRate(long rate) {
            this.options.refreshRate = rate;
            return this;
        }

        public Builder setInventoryHidden(boolean hidden) {
            this.options.inventoryHidden = hidden;
            return this;
        }

        /**
         * Returns the builder's own instance rather than a copy. Setters called after build
         * therefore still change the returned object, and repeated build calls return the same
         * object.
         */
        public PageOptions build() {
            return this.options;
        }
    }
}
