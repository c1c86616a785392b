/*
 * A fluent builder that holds one ItemStack, applies each call to it and returns itself for
 * chaining. The start stack comes from a parsed string, an ItemLike, a given ItemStack (builder
 * keeps that exact instance) or nothing; with nothing it becomes ItemStack.f_41583_ the first time
 * getStackInternal runs. Once placeholders sets a ServerPlayer, later name and lore calls go to
 * ItemUtils' placeholder variants for that player. The build methods hand out the held stack
 * itself.
 */
package de.norrerex.atlantis.util.item;

import java.util.Collection;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;

public class ItemBuilder {

    private ItemStack stack;
    /**
     * Null means name and lore are set without placeholders.
     */
    private ServerPlayer target;

    private ItemBuilder(ItemStack stack) {
        this.stack = stack;
        this.target = null;
    }

    public static ItemBuilder builder() {
        // A null stack is allowed here; getStackInternal fills it in lazily.
        return builder((ItemStack) null);
    }

    public static ItemBuilder builder(String item) {
        return builder(ParsedItemStack.of(item));
    }

    public static ItemBuilder builder(ItemLike item) {
        return builder(new ItemStack(item));
    }

    public static ItemBuilder builder(ParsedItemStack stack) {
        return builder(stack.newStack());
    }

    public static ItemBuilder builder(ItemStack stack) {
        return new ItemBuilder(stack);
    }

    /**
     * Stores the fallback in the field, so every later call sees that same value.
     */
    private ItemStack getStackInternal() {
        if (stack == null) {
            stack = ItemStack.f_41583_;
        }
        return stack;
    }

    private boolean hasPlaceholderTarget() {
        return target != null;
    }

    /**
     * Affects only later name, lore and addLore calls; earlier ones are not redone. Passing null
     * switches back to the plain variants.
     */
    public ItemBuilder placeholders(ServerPlayer target) {
        this.target = target;
        return this;
    }

    /**
     * Replaces the whole stack with the parsed one, unlike item(ItemLike), which keeps count and
     * tag.
     */
    public ItemBuilder item(String item) {
        return stack(ParsedItemStack.of(item));
    }

    public ItemBuilder item(ItemLike item) {
        ItemStack old = getStackInternal();
        // Swaps the item while keeping the current count and tag; an empty stack counts as 1.
        ItemStack stack = new ItemStack(item, old.m_41619_() ? 1 : old.m_41613_());
        stack.m_41751_(old.m_41783_());
        // Stored with copy false because this stack was just created here and nothing else holds
        // it.
        return stack(stack, false);
    }

    public ItemBuilder stack(ParsedItemStack stack) {
        // The result of newStack() is stored as is, without m_41777_.
        return stack(stack.newStack(), false);
    }

    /**
     * Defaults copy to true, unlike builder(ItemStack), which stores the caller's instance.
     */
    public ItemBuilder stack(ItemStack stack) {
        return stack(stack, true);
    }

    public ItemBuilder stack(ItemStack stack, boolean copy) {
        // With copy true the result of m_41777_() is stored rather than the argument itself.
        this.stack = copy ? stack.m_41777_() : stack;
        return this;
    }

    public ItemBuilder count(int count) {
        stack.m_41764_(count);
        return this;
    }

    public ItemBuilder grow(int amount) {
        stack.m_41769_(amount);
        return this;
    }

    public ItemBuilder shrink(int amount) {
        stack.m_41774_(amount);
        return this;
    }

    public ItemBuilder damage(int damage) {
        stack.m_41721_(damage);
        return this;
    }

    public ItemBuilder name(Object name) {
        // The placeholder variant is chosen only while a target is set.
        if (hasPlaceholderTarget()) {
            ItemUtils.setDisplayNameWithPlaceholders(target, stack, name);
        } else {
            ItemUtils.setDisplayName(stack, name);
        }
        return this;
    }

    public ItemBuilder lore(Object... lore) {
        // lore goes to the setDisplayLore variants, addLore to the addDisplayLore variants of
        // ItemUtils.
        if (hasPlaceholderTarget()) {
            ItemUtils.setDisplayLoreWithPlaceholders(target, stack, lore);
        } else {
            ItemUtils.setDisplayLore(stack, lore);
        }
        return this;
    }

    public ItemBuilder lore(Collection<Object> lore) {
        if (hasPlaceholderTarget()) {
            ItemUtils.setDisplayLoreWithPlaceholders(target, stack, lore);
        } else {
            ItemUtils.setDisplayLore(stack, lore);
        }
        return this;
    }

    public ItemBuilder addLore(Object... lore) {
        if (hasPlaceholderTarget()) {
            ItemUtils.addDisplayLoreWithPlaceholders(target, stack, lore);
        } else {
            ItemUtils.addDisplayLore(stack, lore);
        }
        return this;
    }

    public ItemBuilder addLore(Collection<Object> lore) {
        if (hasPlaceholderTarget()) {
            ItemUtils.addDisplayLoreWithPlaceholders(target, stack, lore);
        } else {
            ItemUtils.addDisplayLore(stack, lore);
        }
        return this;
    }

    public ItemBuilder flags(ItemFlags... flags) {
        ItemUtils.setFlags(stack, flags);
        return this;
    }

    public ItemBuilder flags(int flags) {
        ItemUtils.setFlags(stack, flags);
        return this;
    }

    public ItemBuilder allFlags() {
        // ItemFlags.ALL is the OR of every flag value, 255.
        return flags(ItemFlags.ALL);
    }

    public ItemBuilder glow() {
        ItemUtils.applyGlow(stack);
        return this;
    }

    public ItemBuilder enchantment(Enchantment enchantment) {
        return enchantment(enchantment, 1);
    }

    public ItemBuilder enchantment(Enchantment enchantment, int tier) {
        ItemUtils.addEnchantment(stack, enchantment, tier);
        return this;
    }

    public ItemBuilder enchantments(Map<Enchantment, Integer> enchantments) {
        ItemUtils.addEnchantments(stack, enchantments);
        return this;
    }

    public ItemBuilder attribute(Attribute attribute, AttributeModifier modifier) {
        // Passes a null slot on to m_41643_.
        return attribute(attribute, modifier, null);
    }

    public ItemBuilder attribute(Attribute attribute, AttributeModifier modifier, EquipmentSlot slot) {
        stack.m_41643_(attribute, modifier, slot);
        return this;
    }

    public ItemBuilder representation(Entity representation) {
        stack.m_41636_(representation);
        return this;
    }

    public ItemBuilder popTime(int popTime) {
        stack.m_41754_(popTime);
        return this;
    }

    public ItemBuilder repairCost(int repairCost) {
        stack.m_41742_(repairCost);
        return this;
    }

    public ItemBuilder nbt(Consumer<CompoundTag> nbt) {
        // The consumer receives the tag returned by stack.m_41784_().
        nbt.accept(stack.m_41784_());
        return this;
    }

    public ItemBuilder nbt(CompoundTag nbt) {
        stack.m_41751_(nbt);
        return this;
    }

    /**
     * Returns the held instance, so chained calls made after building still change the returned
     * stack.
     */
    public ItemStack buildAsStack() {
        return getStackInternal();
    }

    public ParsedItemStack buildAsParsedStack() {
        // Wraps that same held stack via ParsedItemStack.of.
        return ParsedItemStack.of(buildAsStack());
    }

}
