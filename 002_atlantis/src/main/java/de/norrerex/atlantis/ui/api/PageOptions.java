/*
 * Holds the settings for opening a page: container form factor, title, chest rows, dragging, title
 * alignment, refresh rate, and whether the player inventory is hidden. Instances come from
 * defaults() or from a Builder that writes into one instance and returns it from build. FormFactor
 * maps each shape to a vanilla ContainerType and picks a generic 9-wide chest type by row count.
 */
package de.norrerex.atlantis.ui.api;

import net.minecraft.inventory.container.Container;
import net.minecraft.inventory.container.ContainerType;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;

public class PageOptions {
    /**
     * Every caller of defaults() gets this same object; nothing in this class writes to it after
     * construction.
     */
    private static final PageOptions DEFAULTS = new PageOptions();
    private FormFactor formFactor = FormFactor.CHEST;
    private ITextComponent title = StringTextComponent.EMPTY;
    /**
     * In getType only the CHEST form factor reads this; values outside 1 to 6 fall back to three
     * rows.
     */
    private int rows = 3;
    private boolean draggable = false;
    private TextAlignment titleAlignment = TextAlignment.LEFT;
    private long refreshRate = 1;
    private boolean inventoryHidden = false;

    /**
     * Only the title's length enters the hash, so titles of equal length hash alike.
     */
    @Override
    public int hashCode() {
        // Joins the field values as digits, parses them as a long and hashes that. Defaults give
        // "3"+"0"+"0"+"0"+"0"+"1"+"0" = 3000010. A negative rows or refreshRate puts a minus sign
        // mid-string and throws.
        return Long.hashCode(Long.parseLong(rows + "" + title.getString().length() + formFactor.ordinal() + "" + (draggable ? "1" : "0") + "" + titleAlignment.ordinal() + "" + refreshRate + "" + (inventoryHidden ? "1" : "0")));
    }

    public FormFactor getFormFactor() {
        return formFactor;
    }

    public int getRows() {
        return rows;
    }

    public ITextComponent getTitle() {
        return title;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public TextAlignment getTitleAlignment() {
        return titleAlignment;
    }

    public long getRefreshRate() {
        return refreshRate;
    }

    public boolean isInventoryHidden() {
        return inventoryHidden;
    }

    public static PageOptions defaults() {
        return PageOptions.DEFAULTS;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * build returns this same object, so calling a setter after build also changes the options
         * already built.
         */
        private final PageOptions options = new PageOptions();

        public Builder setFormFactor(FormFactor formFactor) {
            options.formFactor = formFactor;
            return this;
        }

        public Builder setRows(int rows) {
            options.rows = rows;
            return this;
        }

        public Builder setTitle(ITextComponent title) {
            options.title = title;
            return this;
        }

        /**
         * Wraps the text as a plain, unstyled text component.
         */
        public Builder setTitle(String text) {
            options.title = new StringTextComponent(text);
            return this;
        }

        public Builder setDraggable(boolean draggable) {
            options.draggable = draggable;
            return this;
        }

        public Builder setTitleAlignment(TextAlignment titleAlignment) {
            options.titleAlignment = titleAlignment;
            return this;
        }

        public Builder setRefreshRate(long refreshRate) {
            options.refreshRate = refreshRate;
            return this;
        }

        public Builder setInventoryHidden(boolean inventoryHidden) {
            options.inventoryHidden = inventoryHidden;
            return this;
        }

        public PageOptions build() {
            return options;
        }
    }

    public enum TextAlignment {
        LEFT, CENTER, RIGHT;
    }

    /**
     * slots is each container's slot count. hasRows is true only for CHEST, the one shape whose
     * size follows the rows option.
     */
    public enum FormFactor {
        // main 9x? types
        CHEST(54, true),
        FURNACE(3, false),
        ENCHANTING_TABLE(2, false),
        VILLAGER_TRADE(3, false),
        ANVIL(3, false),
        // 3x3
        CRAFTING_TABLE(10, false),
        DISPENSER(9, false),
        // other
        BREWING_STAND(5, false),
        HOPPER(5, false),
        BEACON(1, false),
        BLAST_FURNACE(3, false),
        GRINDSTONE(3, false),
        LECTERN(0, false),
        LOOM(4, false),
        SHULKER_BOX(27, false),
        SMITHING_TABLE(3, false),
        SMOKER(3, false),
        CARTOGRAPHY_TABLE(3, false),
        STONECUTTER(2, false);

        private final int slots;
        private final boolean hasRows;

        FormFactor(int slots, boolean hasRows) {
            this.slots = slots;
            this.hasRows = hasRows;
        }

        public ContainerType<? extends Container> getType(PageOptions options) {
            switch (this) {
                // default sits with CHEST, so any constant without its own case would open a
                // chest; every current constant has one.
                default: case CHEST:
                    switch (options.rows) {
                        // Example: rows 0 or 7 gives GENERIC_9X3. Every inner case returns, so
                        // control never falls through into FURNACE.
                        default: case 3: return ContainerType.GENERIC_9X3;
                        case 1: return ContainerType.GENERIC_9X1;
                        case 2: return ContainerType.GENERIC_9X2;
                        case 4: return ContainerType.GENERIC_9X4;
                        case 5: return ContainerType.GENERIC_9X5;
                        case 6: return ContainerType.GENERIC_9X6;
                    }
                case FURNACE: return ContainerType.FURNACE;
                case ENCHANTING_TABLE: return ContainerType.ENCHANTMENT;
                case VILLAGER_TRADE: return ContainerType.MERCHANT;
                case ANVIL: return ContainerType.ANVIL;
                case CRAFTING_TABLE: return ContainerType.CRAFTING;
                case DISPENSER: return ContainerType.GENERIC_3X3;
                case BREWING_STAND: return ContainerType.BREWING_STAND;
                case HOPPER: return ContainerType.HOPPER;
                case BEACON: return ContainerType.BEACON;
                case BLAST_FURNACE: return ContainerType.BLAST_FURNACE;
                case GRINDSTONE: return ContainerType.GRINDSTONE;
                case LECTERN: return ContainerType.LECTERN;
                case LOOM: return ContainerType.LOOM;
                case SHULKER_BOX: return ContainerType.SHULKER_BOX;
                case SMITHING_TABLE: return ContainerType.SMITHING;
                case SMOKER: return ContainerType.SMOKER;
                case CARTOGRAPHY_TABLE: return ContainerType.CARTOGRAPHY_TABLE;
                case STONECUTTER: return ContainerType.STONECUTTER;
            }
        }

        public boolean hasRows() {
            return hasRows;
        }

        public int getSlots() {
            return slots;
        }
    }
}
