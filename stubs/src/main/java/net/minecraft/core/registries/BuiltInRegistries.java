// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.core.registries;

import com.mojang.serialization.Lifecycle;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/** The registries fixed at start-up; filled by the stand-in classes that define vanilla entries. */
public class BuiltInRegistries {
    public static final MappedRegistry<Item> ITEM = new MappedRegistry<>(Registries.ITEM, Lifecycle.stable());
    public static final MappedRegistry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK, Lifecycle.stable());
    public static final MappedRegistry<Enchantment> ENCHANTMENT = new MappedRegistry<>(Registries.f_256762_, Lifecycle.stable());
    public static final MappedRegistry<MenuType<?>> MENU = new MappedRegistry<>(Registries.MENU, Lifecycle.stable());

    private static boolean bootstrapped;

    /** Loads every stand-in class that registers vanilla entries (once). */
    public static synchronized void bootstrap() {
        if (bootstrapped) return;
        bootstrapped = true;
        Object touch = Items.f_41852_;
        touch = Enchantments.f_44952_;
        for (Field field : MenuType.class.getFields()) {
            try {
                if (Modifier.isStatic(field.getModifiers()) && field.get(null) instanceof MenuType<?> type && MENU.m_7981_(type) == null)
                    MENU.register(type.getName(), type);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The built-in registries, for the server's RegistryAccess. */
    public static List<Registry<?>> all() {
        bootstrap();
        return List.of(ITEM, BLOCK, ENCHANTMENT, MENU);
    }
}
