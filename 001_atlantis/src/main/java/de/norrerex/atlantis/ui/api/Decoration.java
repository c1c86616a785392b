/*
 * A Button subclass for fill items: every constructor sets low priority and leaves stackOverride
 * false, so getDisplay applies an empty name to the stack. The from factories build one from
 * config text, either an "item index" string or a map entry from index to item string.
 */
package de.norrerex.atlantis.ui.api;

import com.google.common.collect.Lists;

import de.norrerex.atlantis.util.item.ParsedItemStack;

import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public class Decoration extends Button {
    /**
     * super(item, index) turns stackOverride on and flags off; the override is switched back off
     * here, and flags stay null.
     */
    public Decoration(ItemStack item, int index) {
        super(item, index);
        this.setStackOverride(false);
        this.setLowPriority(true);
    }

    public Decoration(Block block, int index) {
        super(new ItemStack(block), index);
        this.setStackOverride(false);
        this.setLowPriority(true);
    }

    public Decoration(Item item, int index) {
        super(new ItemStack(item), index);
        this.setStackOverride(false);
        this.setLowPriority(true);
    }

    /**
     * The text must split on single spaces into exactly two parts, an item string for
     * ParsedItemStack and an integer slot; otherwise the item stays null and the index 0. A second
     * part that is not a number throws NumberFormatException.
     */
    private Decoration(String deco) {
        super();
        this.setStackOverride(false);
        this.setFlags(null);
        this.setHasEffect(false);
        this.setName("");
        this.setLore(Lists.newArrayList());
        this.setEmpty(false);
        String[] split = deco.split(" ");
        if (split.length == 2) {
            this.setItem(ParsedItemStack.of(split[0]).stack());
            this.setIndex(Integer.parseInt(split[1]));
        }
        this.setLowPriority(true);
    }

    /**
     * The key becomes the index and the value is parsed by ParsedItemStack.
     */
    private Decoration(Map.Entry<Integer, String> deco) {
        super();
        this.setStackOverride(false);
        this.setFlags(null);
        this.setHasEffect(false);
        this.setName("");
        this.setLore(Lists.newArrayList());
        this.setEmpty(false);
        this.setItem(ParsedItemStack.of(deco.getValue()).stack());
        this.setIndex(deco.getKey());
        this.setLowPriority(true);
    }

    public static Decoration from(String deco) {
        return new Decoration(deco);
    }

    public static Decoration from(Map.Entry<Integer, String> deco) {
        return new Decoration(deco);
    }
}
