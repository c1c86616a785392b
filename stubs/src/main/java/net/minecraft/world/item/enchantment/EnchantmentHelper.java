// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import java.util.LinkedHashMap;
import java.util.Map;

public class EnchantmentHelper {
    /** getEnchantments: the stack's Enchantments list read back as a new map of enchantment to level (unknown ids left out). */
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
        ListTag list = stack.m_41783_() == null ? new ListTag() : stack.m_41783_().m_128437_("Enchantments", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            Enchantment enchantment = BuiltInRegistries.ENCHANTMENT.m_7745_(ResourceLocation.m_135820_(list.m_128728_(i).m_128461_("id")));
            if (enchantment != null) enchantments.put(enchantment, list.m_128728_(i).m_128451_("lvl"));
        }
        return enchantments;
    }

    /** setEnchantments: replaces the stack's Enchantments list with {id, lvl} entries (none: the list is removed). */
    public static void m_44865_(Map<Enchantment, Integer> enchantments, ItemStack stack) {
        ListTag list = new ListTag();
        for (Map.Entry<Enchantment, Integer> entry : enchantments.entrySet()) {
            if (entry.getKey() == null) continue;
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("id", String.valueOf(BuiltInRegistries.ENCHANTMENT.m_7981_(entry.getKey())));
            tag.m_128365_("lvl", ShortTag.valueOf((short) (int) entry.getValue()));
            list.add(tag);
        }
        if (list.isEmpty()) {
            if (stack.m_41783_() != null) stack.m_41783_().m_128473_("Enchantments");
        } else stack.m_41784_().m_128365_("Enchantments", list);
    }
}
