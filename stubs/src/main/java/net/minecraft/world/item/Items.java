// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The vanilla items the stand-in knows, each registered under its minecraft: id. */
public class Items {
    /** AIR */
    public static final Item f_41852_ = registerBlock("air", Blocks.f_50016_);
    /** STONE */
    public static final Item f_41905_ = registerBlock("stone", Blocks.f_50069_);
    /** PLAYER_HEAD */
    public static final Item f_42680_ = registerBlock("player_head", Blocks.f_50316_);
    /** ARROW */
    public static final Item f_42412_ = register("arrow", new Item());
    /** BARRIER */
    public static final Item f_42127_ = register("barrier", new Item());
    /** DIAMOND */
    public static final Item f_42415_ = register("diamond", new Item());
    /** NETHER_STAR */
    public static final Item f_42686_ = register("nether_star", new Item());

    /** PAPER */
    public static final Item f_42516_ = register("paper", new Item());

    static {
        // The stained glass panes: the decoration brushes pinned by default.
        for (String color : new String[] {"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
                "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"}) {
            register(color + "_stained_glass_pane", new Item());
        }
        Item sword = new Item();
        sword.maxDamage = 1561;
        register("diamond_sword", sword);
    }

    private static Item register(String name, Item item) {
        BuiltInRegistries.ITEM.register(new ResourceLocation(name), item);
        return item;
    }

    /** The block's item, under the block's id; the block is registered too if it is not yet. */
    private static Item registerBlock(String name, Block block) {
        ResourceLocation location = new ResourceLocation(name);
        if (BuiltInRegistries.BLOCK.m_7981_(block) == null) BuiltInRegistries.BLOCK.register(location, block);
        Item item = register(name, new Item());
        Item.f_41373_.put(block, item);
        return item;
    }
}
