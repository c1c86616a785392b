// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

import java.util.HashMap;
import java.util.Map;

/** An item kind; its registry entry (and so its id) comes from BuiltInRegistries.ITEM. */
public class Item implements ItemLike {
    /** BY_BLOCK: the item of each block that has one. */
    public static final Map<Block, Item> f_41373_ = new HashMap<>();

    /** Durability; 0 for items that take no damage. */
    int maxDamage;

    public Item() { }

    /** byBlock: the block's item, or air. */
    public static Item m_41439_(Block block) {
        BuiltInRegistries.bootstrap();
        return f_41373_.getOrDefault(block, Items.f_41852_);
    }

    /** builtInRegistryHolder */
    public Holder.Reference<Item> m_204114_() {
        BuiltInRegistries.bootstrap();
        return BuiltInRegistries.ITEM.holder(this).orElseThrow(() -> new IllegalStateException("Unregistered item " + this));
    }

    @Override
    public Item m_5456_() { return this; }

    /** getName: the item's name, read from its id ("minecraft:nether_star" gives "Nether Star"). */
    public Component m_7626_(ItemStack stack) { return Component.m_237113_(defaultName()); }

    String defaultName() {
        var location = BuiltInRegistries.ITEM.m_7981_(this);
        if (location == null) return "Item";
        StringBuilder builder = new StringBuilder();
        for (String word : location.m_135815_().split("_")) {
            if (word.isEmpty()) continue;
            if (builder.length() > 0) builder.append(' ');
            builder.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        var location = BuiltInRegistries.ITEM.m_7981_(this);
        return location == null ? "unregistered item" : location.m_135815_();
    }
}
