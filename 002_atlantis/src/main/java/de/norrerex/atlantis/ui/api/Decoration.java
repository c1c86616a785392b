/*
 * Builds a Button used as a fixed decoration, either from a stack, block or item with a slot
 * index, or by parsing a space-separated text entry that holds a registry name and an index. Every
 * constructor clears stackOverride.
 */
package de.norrerex.atlantis.ui.api;

import net.minecraft.block.Block;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.registries.ForgeRegistries;

public class Decoration extends Button {
    public Decoration(ItemStack item, int index) {
        super(item, index);
        stackOverride = false;
    }

    public Decoration(Block block, int index) {
        super(new ItemStack(block), index);
        stackOverride = false;
    }

    public Decoration(Item item, int index) {
        super(new ItemStack(item), index);
        stackOverride = false;
    }

    /**
     * Accepts "namespace:path index", or a three-token form whose middle token is not read. Any
     * other token count leaves item and index at whatever Button's no-argument constructor set. A
     * non-numeric index throws NumberFormatException out of from.
     */
    private Decoration(String decoration) {
        stackOverride = false;
        flags = null;
        hasEffect = false;
        name = StringTextComponent.EMPTY;
        lore = null;
        empty = false;
        String[] split = decoration.split(" ");
        if (split.length == 2) {
            item = new ItemStack(ForgeRegistries.ITEMS.getValue(ResourceLocation.create(split[0], ':')));
            index = Integer.parseInt(split[1]);
        } else if (split.length == 3) {
            item = new ItemStack(ForgeRegistries.ITEMS.getValue(ResourceLocation.create(split[0], ':')), 1);
            index = Integer.parseInt(split[2]);
        }
    }

    public static Decoration from(String decoration) {
        return new Decoration(decoration);
    }
}
