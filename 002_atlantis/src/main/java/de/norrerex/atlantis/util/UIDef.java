/*
 * Describes a menu as a row count, a title template and a list of Data entries, each with a slot
 * index, an item string, a name template and lore templates. getButton looks up an entry by its
 * position in that list and turns it into a Button.Builder, passing the same args through
 * TextFormatter for the name and for every lore line. getOptions always hides the player inventory
 * and takes its row count from here.
 */
package de.norrerex.atlantis.util;

import de.norrerex.atlantis.ui.api.Button;
import de.norrerex.atlantis.ui.api.PageOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.util.text.StringTextComponent;

public class UIDef {
    private int rows;
    private String title;
    private List<Data> data;

    public UIDef() {
        this.rows = 3;
        this.title = "";
        this.data = new ArrayList<>();
    }

    /**
     * of() passes a fixed-size Arrays.asList view, so adding to or removing from getData() then
     * throws UnsupportedOperationException; setData swaps in a resizable list.
     */
    private UIDef(int rows, String title, List<Data> data) {
        this.rows = rows;
        this.title = title;
        this.data = data;
    }

    public static UIDef of(int rows, String title, Data... data) {
        return new UIDef(rows, title, Arrays.asList(data));
    }

    public StringTextComponent getTitle(Object... args) {
        return TextFormatter.format(this.title, args);
    }

    public PageOptions.Builder getOptions() {
        return PageOptions.builder().setInventoryHidden(true).setRows(this.rows);
    }

    public Data getDataForOrdinal(int ordinal) {
        return this.data.get(ordinal);
    }

    /**
     * ordinal is the position in the list, not the slot index held by the entry, and the item
     * count is always 1. Lore is flattened with getString, so hex and gradient colours are dropped
     * from the string passed to addLoreLine. Lore must be non-null, which the no-arg Data
     * constructor doesn't provide.
     */
    public Button.Builder getButton(int ordinal, Object... args) {
        Data data = this.getDataForOrdinal(ordinal);
        Button.Builder builder = Button.builder().setIndex(data.getIndex()).setItem(data.getItem(), 1).setName(TextFormatter.format(data.getName(), args));
        for (String lore : data.getLore()) {
            builder.addLoreLine(TextFormatter.format(lore, args).getString());
        }
        return builder;
    }

    public int getButtonCount() {
        return this.data.size();
    }

    public int getRows() {
        return this.rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Data> getData() {
        return this.data;
    }

    public void setData(ArrayList<Data> data) {
        this.data = data;
    }

    public static class Data {
        private int index;
        private String item;
        private String name;
        private String[] lore;

        public Data() {
        }

        public Data(int index, String item, String name, String... lore) {
            this.index = index;
            this.item = item;
            this.name = name;
            this.lore = lore;
        }

        public static Data of(int index, String item, String name, String... lore) {
            return new Data(index, item, name, lore);
        }

        public int getIndex() {
            return this.index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getItem() {
            return this.item;
        }

        public void setItem(String item) {
            this.item = item;
        }

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String[] getLore() {
            return this.lore;
        }

        public void setLore(String[] lore) {
            this.lore = lore;
        }
    }
}
