// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.structure.Structure;

/** The keys of the registries. */
public class Registries {
    public static final ResourceKey<Registry<Item>> ITEM = create("item");
    public static final ResourceKey<Registry<Block>> BLOCK = create("block");
    public static final ResourceKey<Registry<MenuType<?>>> MENU = create("menu");
    /** ENCHANTMENT */
    public static final ResourceKey<Registry<Enchantment>> f_256762_ = create("enchantment");
    /** DIMENSION_TYPE */
    public static final ResourceKey<Registry<DimensionType>> f_256787_ = create("dimension_type");
    /** DIMENSION */
    public static final ResourceKey<Registry<Level>> f_256858_ = create("dimension");
    /** LEVEL_STEM */
    public static final ResourceKey<Registry<LevelStem>> f_256862_ = create("dimension");
    /** STRUCTURE */
    public static final ResourceKey<Registry<Structure>> f_256944_ = create("worldgen/structure");
    /** BIOME */
    public static final ResourceKey<Registry<Biome>> f_256952_ = create("worldgen/biome");

    private static <T> ResourceKey<Registry<T>> create(String name) {
        return ResourceKey.m_135788_(new ResourceLocation(name));
    }
}
