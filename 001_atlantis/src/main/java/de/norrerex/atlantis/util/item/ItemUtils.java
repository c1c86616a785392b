/*
 * Static helpers for item stacks in a Forge environment. They resolve items from registry names
 * and back to id strings, and edit a stack's tag data: display name, lore lists under the display
 * compound, hide-flag bits, custom model data, an effect flag and enchantments. They also hand
 * items to players. Lore helpers come in set, add and prepend forms, each with a plain and a
 * player-placeholder variant, and all of them convert every line through TextUtils and store it as
 * serialized component text. Delivery runs through giveOrElse, drop and giveOrDrop; giveOrDrop
 * chains the first two so items a player cannot take are spawned as owned item entities at the
 * player's position.
 */
package de.norrerex.atlantis.util.item;

import com.google.common.collect.Maps;

import de.norrerex.atlantis.util.entity.EntityUtils;
import de.norrerex.atlantis.util.java.ExceptionUtils;
import de.norrerex.atlantis.util.level.LevelPosition;
import de.norrerex.atlantis.util.text.TextUtils;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public class ItemUtils {
    /**
     * Shared map filled on first use by getDummyEnchantment with one entry at level 1;
     * addEnchantments only copies from it.
     */
    private static final Map<Enchantment, Integer> DUMMY_ENCHANTMENT = Maps.newHashMap();
    /**
     * Key shared by setCustomModelData and getCustomModelData so writes and reads stay in step.
     */
    private static final String TAG_CUSTOM_MODEL_DATA = "CustomModelData";

    /**
     * Private and delegating to ExceptionUtils; the class is used only through its static members.
     */
    private ItemUtils() {
        ExceptionUtils.throwCannotInstantiateClassException();
    }

    /**
     * Defaults airIsNull to true, so the Items.f_41852_ entry comes back empty like an unknown id.
     */
    public static Optional<Item> item(String item) {
        return item(item, true);
    }

    public static Optional<Item> item(String item, boolean airIsNull) {
        return item(ResourceLocation.m_135820_(item), airIsNull);
    }

    public static Optional<Item> item(ResourceLocation location) {
        return item(location, true);
    }

    /**
     * Empty when the registry lookup yields null and, with airIsNull set, also when it yields
     * Items.f_41852_; ParsedItemStack passes false so that entry can still back a stack.
     */
    public static Optional<Item> item(ResourceLocation location, boolean airIsNull) {
        Item item = ForgeRegistries.ITEMS.getValue(location);
        if (item == null || (airIsNull && item == Items.f_41852_)) return Optional.empty();
        return Optional.of(item);
    }

    public static String id(ItemStack stack) {
        return id(stack.m_41720_());
    }

    public static String id(Block block) {
        return id(block.m_5456_());
    }

    /**
     * Builds the string from the item's registry key location, the namespace:path form that
     * item(String) and ParsedItemStack read back.
     */
    public static String id(Item item) {
        return item.m_204114_().m_205785_().m_135782_().toString();
    }

    public static <T> void setDisplayName(ItemStack stack, T name) {
        stack.m_41714_(TextUtils.asComponent(name));
    }

    public static <T> void setDisplayNameWithPlaceholders(Player player, ItemStack stack, T name) {
        stack.m_41714_(TextUtils.asComponentWithPlaceholders(player, name));
    }

    @SafeVarargs
    public static <T> void setDisplayLore(ItemStack stack, T... lore) {
        // Replaces any existing Lore list: lines are converted and serialized in order into a new
        // list, which is put into the display compound, created if absent.
        ListTag list = new ListTag();
        for (T loreLine : lore) list.add(StringTag.m_129297_(Component.Serializer.m_130703_(TextUtils.asComponent(loreLine))));
        stack.m_41698_("display").m_128365_("Lore", list);
    }

    /**
     * Collection form of the varargs setter; an empty collection leaves an empty Lore list.
     */
    public static <T> void setDisplayLore(ItemStack stack, Collection<T> lore) {
        ListTag list = new ListTag();
        for (T loreLine : lore) list.add(StringTag.m_129297_(Component.Serializer.m_130703_(TextUtils.asComponent(loreLine))));
        stack.m_41698_("display").m_128365_("Lore", list);
    }

    @SafeVarargs
    public static <T> void addDisplayLore(ItemStack stack, T... lore) {
        ListTag list;
        // Reuses the old Lore list only when the stack already has a tag containing display and
        // that compound holds Lore; otherwise a fresh list is started, and new lines are appended
        // after any old ones.
        if (stack.m_41782_() && stack.m_41783_().m_128441_("display")) {
            CompoundTag display = stack.m_41784_().m_128469_("display");
            if (display.m_128441_("Lore")) list = display.m_128437_("Lore", 8);
            else list = new ListTag();
        } else list = new ListTag();

        for (T loreLine : lore) list.add(StringTag.m_129297_(Component.Serializer.m_130703_(TextUtils.asComponent(loreLine))));
        stack.m_41698_("display").m_128365_("Lore", list);
    }

    /**
     * Collection form of the varargs add; old lines stay first.
     */
    public static <T> void addDisplayLore(ItemStack stack, Collection<T> lore) {
        ListTag list;
        if (stack.m_41782_() && stack.m_41783_().m_128441_("display")) {
            CompoundTag display = stack.m_41784_().m_128469_("display");
            if (display.m_128441_("Lore")) list = display.m_128437_("Lore", 8);
            else list = new ListTag();
        } else list = new ListTag();

        for (T loreLine : lore) list.add(StringTag.m_129297_(Component.Serializer.m_130703_(TextUtils.asComponent(loreLine))));
        stack.m_41698_("display").m_128365_("Lore", list);
    }

    @SafeVarargs
    public static <T> void setDisplayLoreWithPlaceholders(Player player, ItemStack stack, T... lore) {
        // Like setDisplayLore, but each line is resolved for the given player through TextUtils
        // placeholders before serializing.
        ListTag list = new ListTag();
        for (T loreLine : lore) list.add(StringTag.m_129297_(Component.Serializer.m_130703_(TextUtils.asComponentWithPlaceholders(player, loreLine))));
        stack.m_41698_("display").m_128365_("Lore", list);
    }

    public static <T> void setDisplayLoreWithPlaceholders(Player player, ItemStack stack, Collection<T> lore) {
        ListTag list = new ListTag();
        for (T loreLine : lore) list.add(StringTag.m_129297_(Component.Serializer.m_130703_(TextUtils.asComponentWithPlaceholders(player, loreLine))));
        stack.m_41698_("display").m_128365_("Lore", list);
    }

    @SafeVarargs
    public static <T> void addDisplayLoreWithPlaceholders(Player player, ItemStack stack, T... lore) {
        // Same lookup of the old list as addDisplayLore, with player placeholders resolved in the
        // new lines.
        ListTag list;
        if (stack.m_41782_() && stack.m_41783_().m_128441_("display")) {
            CompoundTag display = stack.m_41784_().m_128469_("display");
            if (display.m_128441_("Lore")) list = display.m_128437_("Lore", 8);
            else list = new ListTag();
        } else list = new ListTag();

        for (T loreLine : lore) list.add(StringTag.m_129297_(Component.Serializer.m_130703_(TextUtils.asComponentWithPlaceholders(player, loreLine))));
        stack.m_41698_("display").m_128365_("Lore", list);
    }

    public static <T> void addDisplayLoreWithPlaceholders(Player player, ItemStack stack, Collection<T> lore) {
        ListTag list;
        if (stack.m_41782_() && stack.m_41783_().m_128441_("display")) {
            CompoundTag display = stack.m_41784_().m_128469_("display");
            if (display.m_128441_("Lore")) list = display.m_128437_("Lore", 8);
            else list = new ListTag();
        } else list = new ListTag();

        for (T loreLine : lore) list.add(StringTag.m_129297_(Component.Serializer.m_130703_(TextUtils.asComponentWithPlaceholders(player, loreLine))));
        stack.m_41698_("display").m_128365_("Lore", list);
    }

    @SafeVarargs
    public static <T> void prependDisplayLore(ItemStack stack, T... lines) {
        // New lines go first; old entries are copied after them, keeping only StringTag instances,
        // and the rebuilt list replaces Lore. Example: old lore [A, B] with line X gives [X, A,
        // B].
        CompoundTag tag = stack.m_41698_("display");
        ListTag lore = new ListTag();
        for (T loreLine : lines) lore.add(StringTag.m_129297_(Component.Serializer.m_130703_(TextUtils.asComponent(loreLine))));

        if (tag.m_128441_("Lore")) {
            ListTag oldLore = tag.m_128437_("Lore", 8);
            if (!oldLore.isEmpty()) for (Tag obj : oldLore) if (obj instanceof StringTag) lore.add(obj);
        }

        tag.m_128365_("Lore", lore);
    }

    public static <T> void prependDisplayLore(ItemStack stack, Collection<T> lines) {
        // Collection form of prependDisplayLore with the same ordering.
        CompoundTag tag = stack.m_41698_("display");
        ListTag lore = new ListTag();
        for (T loreLine : lines) lore.add(StringTag.m_129297_(Component.Serializer.m_130703_(TextUtils.asComponent(loreLine))));

        if (tag.m_128441_("Lore")) {
            ListTag oldLore = tag.m_128437_("Lore", 8);
            if (!oldLore.isEmpty()) for (Tag obj : oldLore) if (obj instanceof StringTag) lore.add(obj);
        }

        tag.m_128365_("Lore", lore);
    }

    @SafeVarargs
    public static <T> void prependDisplayLoreWithPlaceholders(Player player, ItemStack stack, T... lines) {
        // Placeholder variant of prependDisplayLore; only the new lines are resolved for the
        // player, old ones are copied as stored.
        CompoundTag tag = stack.m_41698_("display");
        ListTag lore = new ListTag();
        for (T loreLine : lines) lore.add(StringTag.m_129297_(Component.Serializer.m_130703_(TextUtils.asComponentWithPlaceholders(player, loreLine))));

        if (tag.m_128441_("Lore")) {
            ListTag oldLore = tag.m_128437_("Lore", 8);
            if (!oldLore.isEmpty()) for (Tag obj : oldLore) if (obj instanceof StringTag) lore.add(obj);
        }

        tag.m_128365_("Lore", lore);
    }

    public static <T> void prependDisplayLoreWithPlaceholders(Player player, ItemStack stack, Collection<T> lines) {
        CompoundTag tag = stack.m_41698_("display");
        ListTag lore = new ListTag();
        for (T loreLine : lines) lore.add(StringTag.m_129297_(Component.Serializer.m_130703_(TextUtils.asComponentWithPlaceholders(player, loreLine))));

        if (tag.m_128441_("Lore")) {
            ListTag oldLore = tag.m_128437_("Lore", 8);
            if (!oldLore.isEmpty()) for (Tag obj : oldLore) if (obj instanceof StringTag) lore.add(obj);
        }

        tag.m_128365_("Lore", lore);
    }

    public static void setPixelmonTooltip(ItemStack stack, String tooltip) {
        // Writes the raw string under the tooltip key of the root tag, creating the tag if needed;
        // no component conversion, unlike the lore helpers.
        stack.m_41784_().m_128359_("tooltip", tooltip);
    }

    public static void setEffect(ItemStack stack, boolean effect) {
        // Stored as a boolean under HasEffect; applyGlow sets it to true.
        stack.m_41784_().m_128379_("HasEffect", effect);
    }

    public static void setFlags(ItemStack stack, int flags) {
        // Overwrites HideFlags with the given mask, discarding bits set before; addFlags keeps
        // them.
        stack.m_41784_().m_128405_("HideFlags", flags);
    }

    public static void setFlags(ItemStack stack, ItemFlags... flags) {
        // The enum values are reduced to one int by ItemFlags.valueOf before being written.
        setFlags(stack, ItemFlags.valueOf(flags));
    }

    public static void addFlags(ItemStack stack, int flags) {
        // ORs the new bits into the current HideFlags value, so calls accumulate: a stored 1 plus
        // flags 4 leaves 5, and a bit already set changes nothing.
        stack.m_41784_().m_128405_("HideFlags", stack.m_41784_().m_128451_("HideFlags") | flags);
    }

    public static void addFlags(ItemStack stack, ItemFlags... flags) {
        addFlags(stack, ItemFlags.valueOf(flags));
    }

    public static void addEnchantment(ItemStack stack, Enchantment enchantment, int tier) {
        // Wraps the single pair in a new map and goes through addEnchantments, so an existing
        // level of the same enchantment is replaced.
        Map<Enchantment, Integer> map = Maps.newHashMap();
        map.put(enchantment, tier);
        addEnchantments(stack, map);
    }

    public static void addEnchantments(ItemStack stack, Map<Enchantment, Integer> enchantments) {
        // Reads the stack's current enchantments, lets the given map override matching keys, and
        // writes the merged map back; levels are replaced, not summed, so an entry at 2 merged
        // with the same enchantment at 5 ends at 5.
        Map<Enchantment, Integer> map = EnchantmentHelper.m_44831_(stack);
        map.putAll(enchantments);
        EnchantmentHelper.m_44865_(map, stack);
    }

    public static void addDummyEnchantment(ItemStack stack) {
        // Adds the HIDE_ENCHANTMENTS bits while keeping existing flags, then merges the dummy map
        // into the stack's enchantments.
        addFlags(stack, ItemFlags.HIDE_ENCHANTMENTS);
        addEnchantments(stack, getDummyEnchantment());
    }

    public static Map<Enchantment, Integer> getDummyEnchantment() {
        // Filled lazily on the first call; later calls return the same instance, so a caller that
        // modifies it changes it for every later use.
        if (DUMMY_ENCHANTMENT.isEmpty()) DUMMY_ENCHANTMENT.put(Enchantments.f_44952_, 1);
        return DUMMY_ENCHANTMENT;
    }

    public static void applyGlow(ItemStack stack) {
        // Combines the HasEffect flag with the hidden dummy enchantment.
        setEffect(stack, true);
        addDummyEnchantment(stack);
    }

    public static void setCustomModelData(ItemStack stack, int customModelData) {
        // getTag creates the root tag when missing, so this works on tagless stacks.
        getTag(stack).m_128405_(TAG_CUSTOM_MODEL_DATA, customModelData);
    }

    public static int getCustomModelData(ItemStack stack) {
        // Returns -1 both when the stack has no tag and when the key is absent, so -1 means unset
        // and a stored -1 cannot be told apart.
        if (!stack.m_41782_()) return -1;
        else if (!stack.m_41783_().m_128441_(TAG_CUSTOM_MODEL_DATA)) return -1;
        return stack.m_41783_().m_128451_(TAG_CUSTOM_MODEL_DATA);
    }

    public static void ensureTagExists(ItemStack stack) {
        // Installs an empty tag only when none exists; an existing tag is left untouched.
        if (!stack.m_41782_()) stack.m_41751_(new CompoundTag());
    }

    public static CompoundTag getTag(ItemStack stack) {
        // Returns the stack's tag, creating and attaching one if absent, which setCustomModelData
        // relies on.
        return stack.m_41784_();
    }

    public static boolean giveOrElse(Player player, ParsedItemStack stack, Consumer<ItemStack> orElse) {
        // Gives a fresh copy from newStack, so the cached stack inside ParsedItemStack is never
        // handed to the player.
        return giveOrElse(player, stack.newStack(), orElse);
    }

    public static boolean giveOrElse(Player player, ItemStack stack, Consumer<ItemStack> orElse) {
        // When the player's inventory call reports false, the same stack object goes to orElse and
        // false is returned.
        if (!player.m_36356_(stack)) {
            orElse.accept(stack);
            return false;
        }
        return true;
    }

    public static Optional<ItemEntity> drop(ParsedItemStack stack, LevelPosition position, Consumer<ItemEntity> modifier) {
        return drop(stack, position, (Player) null, modifier);
    }

    public static Optional<ItemEntity> drop(ItemStack stack, LevelPosition position, Consumer<ItemEntity> modifier) {
        return drop(stack, position, (Player) null, modifier);
    }

    public static Optional<ItemEntity> drop(ParsedItemStack stack, LevelPosition position, @Nullable Player owner, Consumer<ItemEntity> modifier) {
        return drop(stack.newStack(), position, owner, modifier);
    }

    public static Optional<ItemEntity> drop(ItemStack stack, LevelPosition position, @Nullable Player owner, Consumer<ItemEntity> modifier) {
        // EntityUtils creates the entity and the callback configures it: the stack is set, and
        // lifespan follows the stack for the position's level, or 6000 when the item is null. An
        // owner, if given, is recorded by UUID through two setters after m_32064_. The caller's
        // modifier runs last, so it can override any of these.
        return EntityUtils.createEntity(EntityType.f_20461_, position, false, true, entity -> {
            entity.m_32045_(stack);
            entity.lifespan = stack.m_41720_() == null ? 6000 : stack.getEntityLifespan(position.level());
            if (owner != null) {
                entity.m_32064_();
                entity.m_32052_(owner.m_20148_());
                entity.m_266426_(owner.m_20148_());
            }

            modifier.accept(entity);
        });
    }

    public static boolean giveOrDrop(Player player, ParsedItemStack stack) {
        // No-op callbacks; only the boolean result reports whether the player got the item.
        return giveOrDrop(player, stack, item -> {}, entity -> {});
    }

    public static boolean giveOrDrop(Player player, ItemStack stack) {
        return giveOrDrop(player, stack, item -> {}, entity -> {});
    }

    public static boolean giveOrDrop(Player player, ParsedItemStack stack, Consumer<ItemStack> onGive, Consumer<ItemEntity> onDrop) {
        return giveOrDrop(player, stack.newStack(), onGive, onDrop);
    }

    public static boolean giveOrDrop(Player player, ItemStack stack, Consumer<ItemStack> onGive, Consumer<ItemEntity> onDrop) {
        // Copied before giving, so onGive sees the stack as passed in even if the give call alters
        // the original.
        ItemStack given = stack.m_41777_();
        // On a failed give, the rejected stack is dropped at the player's position with the player
        // as owner; onDrop runs only when an entity was actually created, and the method returns
        // false.
        if (giveOrElse(player, stack, orElse -> drop(orElse, new LevelPosition(player), player, entity -> {}).ifPresent(onDrop))) {
            onGive.accept(given);
            return true;
        }
        return false;
    }
}
