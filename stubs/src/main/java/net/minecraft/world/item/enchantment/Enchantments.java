// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The vanilla enchantments the stand-in knows, each registered under its minecraft: id. */
public class Enchantments {
    /** SHARPNESS */
    private static final Enchantment SHARPNESS = register("sharpness");
    /** UNBREAKING */
    private static final Enchantment UNBREAKING = register("unbreaking");
    /** INFINITY_ARROWS */
    public static final Enchantment f_44952_ = register("infinity");

    private static Enchantment register(String name) {
        Enchantment enchantment = new Enchantment();
        BuiltInRegistries.ENCHANTMENT.register(new ResourceLocation(name), enchantment);
        return enchantment;
    }
}
