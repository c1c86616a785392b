/*
 * Helpers that edit an ItemStack's tag data: display name, lore lines, the "HideFlags" bits,
 * "HasEffect", a "tooltip" string and enchantments. Name and lore methods accept a String, a Text,
 * a component or any value TextUtils.asComponent can convert. Each lore line is serialized to JSON
 * text before it is stored. Methods that write tag keys first call ensureTagExists so that
 * func_77978_p has a compound to write into. applyGlow and addDummyEnchantment combine these basic
 * setters.
 */
package de.norrerex.atlantis.util;

import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;

import net.minecraft.enchantment.Enchantment;
import net.minecraft.enchantment.EnchantmentHelper;
import net.minecraft.enchantment.Enchantments;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.nbt.StringNBT;
import net.minecraft.util.text.ITextComponent;

public class ItemUtils
{
    /**
     * One shared map holding a single enchantment at level 1. getDummyEnchantment fills it on
     * first use and then returns the same instance on every call.
     */
    private static final Map<Enchantment, Integer> DUMMY_ENCHANTMENT = Maps.newHashMap();

    public static void setDisplayName(ItemStack stack, String name)
    {
        // The overloads chain String to Text to ITextComponent, so all three end in the same call
        // on the stack.
        setDisplayName(stack, Text.of(name));
    }

    public static void setDisplayName(ItemStack stack, Text name)
    {
        setDisplayName(stack, name.compile());
    }

    public static void setDisplayName(ItemStack stack, ITextComponent name)
    {
        stack.func_200302_a(name);
    }

    /**
     * Replaces any existing lore. A fresh list is built from the given lines in order and stored
     * under "Lore", so earlier lines are lost. An empty argument stores an empty list rather than
     * removing the key.
     */
    @SafeVarargs
    public static <T> void setDisplayLore(ItemStack stack, T... lore)
    {
        ListNBT list = new ListNBT();

        for (T loreLine : lore)
        {
            // Each line goes from value to component through TextUtils.asComponent, then to JSON
            // text through the serializer, then to a string tag.
            list.add(StringNBT.func_229705_a_(ITextComponent.Serializer.func_150696_a(TextUtils.asComponent(loreLine))));
        }

        stack.func_190925_c("display").func_218657_a("Lore", list);
    }

    /**
     * Same as the varargs form, but the collection's iteration order decides the line order.
     */
    public static <T> void setDisplayLore(ItemStack stack, Collection<T> lore)
    {
        ListNBT list = new ListNBT();

        for (T loreLine : lore)
        {
            list.add(StringNBT.func_229705_a_(ITextComponent.Serializer.func_150696_a(TextUtils.asComponent(loreLine))));
        }

        stack.func_190925_c("display").func_218657_a("Lore", list);
    }

    /**
     * Appends instead of replacing. When the tag, its "display" compound and a "Lore" entry all
     * exist, the existing list is extended; otherwise a new empty list is used. For example, two
     * stored lines plus addDisplayLore(stack, "a") leaves three lines.
     */
    @SafeVarargs
    public static <T> void addDisplayLore(ItemStack stack, T... lore)
    {
        ListNBT list;

        // The && short-circuits, so func_77978_p is only called once func_77942_o is true.
        if (stack.func_77942_o() && stack.func_77978_p().func_74764_b("display"))
        {
            CompoundNBT display = stack.func_77978_p().func_74775_l("display");

            if (display.func_74764_b("Lore"))
            {
                list = display.func_150295_c("Lore", 8);
            }
            else
            {
                list = new ListNBT();
            }
        }
        else {
            list = new ListNBT();
        }

        for (T loreLine : lore) {
            list.add(StringNBT.func_229705_a_(ITextComponent.Serializer.func_150696_a(TextUtils.asComponent(loreLine))));
        }

        // The list is written back in both cases, so a newly created list also gets stored.
        stack.func_190925_c("display").func_218657_a("Lore", list);
    }

    /**
     * Collection counterpart of the varargs addDisplayLore, with the same reuse-or-create logic.
     */
    public static <T> void addDisplayLore(ItemStack stack, Collection<T> lore)
    {
        ListNBT list;

        if (stack.func_77942_o() && stack.func_77978_p().func_74764_b("display"))
        {
            CompoundNBT display = stack.func_77978_p().func_74775_l("display");

            if (display.func_74764_b("Lore"))
            {
                list = display.func_150295_c("Lore", 8);
            }
            else
            {
                list = new ListNBT();
            }
        }
        else {
            list = new ListNBT();
        }

        for (T loreLine : lore) {
            list.add(StringNBT.func_229705_a_(ITextComponent.Serializer.func_150696_a(TextUtils.asComponent(loreLine))));
        }

        stack.func_190925_c("display").func_218657_a("Lore", list);
    }

    public static void setPixelmonTooltip(ItemStack stack, String tooltip)
    {
        ensureTagExists(stack);
        // The raw string is stored as given. Unlike lore, it is not converted to JSON text.
        stack.func_77978_p().func_74778_a("tooltip", tooltip);
    }

    public static void setEffect(ItemStack stack, boolean effect)
    {
        ensureTagExists(stack);
        stack.func_77978_p().func_74757_a("HasEffect", effect);
    }

    public static void setFlags(ItemStack stack, int flags)
    {
        ensureTagExists(stack);
        // Overwrites the whole "HideFlags" int, whereas addFlags ORs into it.
        stack.func_77978_p().func_74768_a("HideFlags", flags);
    }

    public static void setFlags(ItemStack stack, ItemFlags... flags)
    {
        setFlags(stack, ItemFlags.valueOf(flags));
    }

    public static void addFlags(ItemStack stack, int flags)
    {
        ensureTagExists(stack);
        // A bitwise OR keeps bits that are already set. For example, stored 2 combined with 4
        // gives 6, and adding a bit that is already present changes nothing.
        stack.func_77978_p().func_74768_a("HideFlags", stack.func_77978_p().func_74762_e("HideFlags") | flags);
    }

    public static void addFlags(ItemStack stack, ItemFlags... flags)
    {
        addFlags(stack, ItemFlags.valueOf(flags));
    }

    public static void addEnchantment(ItemStack stack, Enchantment enchantment, int tier)
    {
        // Wraps a single enchantment in a fresh map so that addEnchantments does the merge.
        Map<Enchantment, Integer> map = Maps.newHashMap();
        map.put(enchantment, tier);
        addEnchantments(stack, map);
    }

    public static void addEnchantments(ItemStack stack, Map<Enchantment, Integer> enchantments)
    {
        ensureTagExists(stack);
        // Reads the current enchantments, overlays the new ones with putAll, and writes the whole
        // map back. An enchantment already on the stack takes the tier from the argument, so an
        // existing level 3 merged with a new level 1 ends at 1.
        Map<Enchantment, Integer> map = EnchantmentHelper.func_82781_a(stack);
        map.putAll(enchantments);
        EnchantmentHelper.func_82782_a(map, stack);
    }

    public static void addDummyEnchantment(ItemStack stack)
    {
        // The HIDE_ENCHANTMENTS bit is added before the level-1 entry from getDummyEnchantment.
        addFlags(stack, ItemFlags.HIDE_ENCHANTMENTS);
        addEnchantments(stack, getDummyEnchantment());
    }

    public static Map<Enchantment, Integer> getDummyEnchantment()
    {
        if (DUMMY_ENCHANTMENT.isEmpty())
        {
            DUMMY_ENCHANTMENT.put(Enchantments.field_185312_x, 1);
        }

        return DUMMY_ENCHANTMENT;
    }

    public static void applyGlow(ItemStack stack)
    {
        setEffect(stack, true);
        // Called with no ItemFlags, so "HideFlags" is overwritten with whatever ItemFlags.valueOf
        // returns for an empty array.
        setFlags(stack);
    }
    public static void ensureTagExists(ItemStack stack) {
        // A new empty compound is set only when func_77942_o is false, so an existing tag and its
        // contents are kept.
        if (!stack.func_77942_o())
        {
            stack.func_77982_d(new CompoundNBT());
        }
    }
}
