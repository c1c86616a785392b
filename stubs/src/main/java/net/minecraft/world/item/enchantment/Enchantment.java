// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;

/** An enchantment kind; its id comes from BuiltInRegistries.ENCHANTMENT. */
public class Enchantment {
    public Enchantment() { }

    @Override
    public String toString() {
        var location = BuiltInRegistries.ENCHANTMENT.m_7981_(this);
        return location == null ? "unregistered enchantment" : location.toString();
    }
}
