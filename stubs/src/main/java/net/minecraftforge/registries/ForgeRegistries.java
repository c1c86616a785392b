// Stand-in for the host (Forge), not the real API.
package net.minecraftforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;

import java.util.Iterator;

/** Forge's view of the built-in registries (the same entries as BuiltInRegistries). */
public class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = wrap(BuiltInRegistries.ITEM);
    public static final IForgeRegistry<Block> BLOCKS = wrap(BuiltInRegistries.BLOCK);
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = wrap(BuiltInRegistries.ENCHANTMENT);
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = wrap(BuiltInRegistries.MENU);

    /**
     * Each view calls BuiltInRegistries.bootstrap() before every access; Forge's registries are
     * already filled while mods load.
     */
    private static <V> IForgeRegistry<V> wrap(MappedRegistry<V> registry) {
        return new IForgeRegistry<>() {
            @Override
            public V getValue(ResourceLocation key) {
                BuiltInRegistries.bootstrap();
                return registry.m_7745_(key);
            }

            @Override
            public boolean containsKey(ResourceLocation key) {
                BuiltInRegistries.bootstrap();
                return registry.containsKey(key);
            }

            @Override
            public Iterator<V> iterator() {
                BuiltInRegistries.bootstrap();
                return registry.iterator();
            }
        };
    }
}
