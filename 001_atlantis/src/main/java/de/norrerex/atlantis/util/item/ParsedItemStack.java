/*
 * Holds an item definition as text and turns it lazily into a cached ItemStack: the item id
 * followed by space-separated tokens for count, damage, NBT and named processors. stack() parses
 * once and caches the result. Every handing-out method works on copies through newStack and
 * delegates giving and dropping to ItemUtils. of(ItemStack) writes the reverse form so a stack can
 * be stored as text, while equality and JSON serialization rest on the original string only.
 */
package de.norrerex.atlantis.util.item;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import de.norrerex.atlantis.AtlantisLogger;
import de.norrerex.atlantis.Settings;
import de.norrerex.atlantis.util.level.LevelPosition;
import de.norrerex.atlantis.util.server.ServerUtils;
import de.norrerex.atlantis.util.text.TextUtils;

import java.lang.reflect.Type;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class ParsedItemStack {
    private final String string;
    /**
     * Cache filled by the first stack() call and reused afterwards; transient, so only the text is
     * persisted.
     */
    private transient ItemStack stack = null;

    private ParsedItemStack(String string) {
        this.string = string;
    }

    public static ParsedItemStack empty() {
        // Built from the Items.f_41852_ id; stack() resolves ids with airIsNull off, so this still
        // yields a stack.
        return of(Items.f_41852_);
    }

    public static ParsedItemStack of(String string) {
        return new ParsedItemStack(string);
    }

    public static ParsedItemStack of(BlockState blockState) {
        return of(blockState.m_60734_());
    }

    public static ParsedItemStack of(Block block) {
        return of(block.m_5456_());
    }

    public static ParsedItemStack of(Item item) {
        return of(ItemUtils.id(item));
    }

    public static ParsedItemStack of(ItemStack stack) {
        // Emits a string stack() can read back: id, then count:N when above one, damage:N when the
        // stack reports damage, then the tag text. Example: three stacks damaged to 5 give "id
        // count:3 damage:5", handled by the COUNT and DAMAGE processors.
        StringBuilder builder = new StringBuilder();
        builder.append(ItemUtils.id(stack));
        if (stack.m_41613_() > 1) builder.append(" ").append("count:").append(stack.m_41613_());
        if (stack.m_41768_()) builder.append(" ").append("damage:").append(stack.m_41773_());
        if (stack.m_41782_()) builder.append(" ").append(stack.m_41783_().toString());
        return of(builder.toString());
    }

    public String originalString() {
        return string;
    }

    public ItemStack stack() {
        if (stack == null) {
            try {
                // Settings maps the string first; the result is split on single spaces and the
                // first token is the item id.
                String[] args = Settings.getSettings().getParsedItemStack(string).split(" ");
                stack = new ItemStack(ItemUtils.item(args[0], false).orElse(null));

                // curlyCount is 0 outside NBT; an opening token sets it to 1, so the compound is
                // complete when the brace balance brings it back to 1. Taking the added value as
                // '{' count minus '}' count, tokens "{a:{b:c" and "d}}" go 1, 3, 1 and are joined
                // as "{a:{b:c d}}".
                int curlyCount = 0;
                StringBuilder nbt = new StringBuilder();

                for (int i = 1; i < args.length; i++) {
                    String arg = args[i];

                    if (curlyCount == 0 && arg.startsWith("{")) curlyCount = 1;
                    if (curlyCount > 0) {
                        if (nbt.length() > 0) nbt.append(" ");
                        nbt.append(arg);

                        curlyCount += TextUtils.countCharOccurrenceDifference(arg, '{', '}');
                        if (curlyCount == 1) {
                            // Each complete compound is merged into the stack's tag, so several
                            // NBT tokens can follow one another.
                            stack.m_41784_().m_128391_(TagParser.m_129359_(nbt.toString()));
                            curlyCount = 0;
                        }
                    } else {
                        // "x5" sets count 5 and "#12" sets damage 12; these call execute directly,
                        // so a bad number reaches the outer catch and voids the whole stack. Other
                        // tokens are split on ':' and looked up as processors.
                        if (arg.startsWith("x")) Processor.COUNT.execute(new String[]{"count", arg.substring(1)}, stack);
                        else if (arg.startsWith("#")) Processor.DAMAGE.execute(new String[]{"damage", arg.substring(1)}, stack);
                        else Processor.getAndExecute(arg.split(":"), stack);
                    }
                }
            } catch (Exception e) {
                // Whether the failure happens before or after the stack was created, the empty
                // stack is cached instead, so no partly processed item is handed out.
                AtlantisLogger.error("Failed to parse ParsedItemStack: {}", string, e);
                stack = ItemStack.f_41583_;
            }
        }
        return stack;
    }

    public Item item() {
        return stack().m_41720_();
    }

    public ItemStack newStack() {
        // Copies the cache so callers can change the result without affecting later stacks.
        return stack().m_41777_();
    }

    public ItemStack newStack(int count) {
        // Copy whose count is overwritten regardless of any count token.
        ItemStack stack = stack().m_41777_();
        stack.m_41764_(count);
        return stack;
    }

    public boolean giveOrElse(Player player, Consumer<ItemStack> orElse) {
        return ItemUtils.giveOrElse(player, this, orElse);
    }

    public Optional<ItemEntity> drop(LevelPosition position, Consumer<ItemEntity> modifier) {
        return ItemUtils.drop(this, position, modifier);
    }

    public Optional<ItemEntity> drop(LevelPosition position, @Nullable Player owner, Consumer<ItemEntity> modifier) {
        return ItemUtils.drop(this, position, owner, modifier);
    }

    public boolean giveOrDrop(Player player) {
        return ItemUtils.giveOrDrop(player, this);
    }

    public boolean giveOrDrop(Player player, Consumer<ItemStack> onGive, Consumer<ItemEntity> onDrop) {
        return ItemUtils.giveOrDrop(player, this, onGive, onDrop);
    }

    public boolean matches(Object obj) {
        // Beyond equals, compares an Item with the parsed item, an ItemStack through the
        // two-argument equals with false, or a String case-insensitively with the raw text or the
        // toString form.
        if (equals(obj)) return true;

        if (obj instanceof Item) return item().equals(obj);
        else if (obj instanceof ItemStack) return stack().equals((ItemStack) obj, false);
        else if (obj instanceof String str) return string.equalsIgnoreCase(str) || toString().equalsIgnoreCase(str);
        else return false;
    }

    @Override
    public int hashCode() {
        return string.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ParsedItemStack)) return false;
        // Equal when raw strings match ignoring case; parsed stacks are never compared, so
        // differently written texts for the same item are unequal.
        return string.equalsIgnoreCase(((ParsedItemStack) obj).string);
    }

    @Override
    public String toString() {
        return "ParsedItemStack{" + string + "}";
    }

    /**
     * Token handlers selected by the upper-cased key; kv[1] is the text after the first ':' up to
     * any second one.
     */
    private enum Processor {
        COUNT((kv, stack) -> stack.m_41764_(Integer.parseInt(kv[1]))),
        DAMAGE((kv, stack) -> stack.m_41721_(Integer.parseInt(kv[1]))),
        FLAGS((kv, stack) -> ItemUtils.setFlags(stack, Integer.parseInt(kv[1]))),
        ENCHANTMENT((kv, stack) -> {
            // Value is name-level, e.g. "foo-3"; without '-' the level is 1. The first registry
            // entry whose key path matches ignoring case is added, the namespace is not checked,
            // and no match adds nothing.
            String[] ekv = kv[1].split("-");
            int level;
            if (ekv.length == 2) level = Integer.parseInt(ekv[1]);
            else level = 1;

            for (Enchantment enchantment : ForgeRegistries.ENCHANTMENTS) {
                if (ServerUtils.key(Registries.f_256762_, enchantment).m_135815_().equalsIgnoreCase(ekv[0])) {
                    ItemUtils.addEnchantment(stack, enchantment, level);
                    break;
                }
            }
        }),
        GLOW((kv, stack) -> ItemUtils.applyGlow(stack)),
        /**
         * Underscores become spaces because spaces already separate tokens, so "name:My_Item"
         * yields "My Item"; LORE does no such replacement.
         */
        TOOLTIP((kv, stack) -> ItemUtils.setPixelmonTooltip(stack, kv[1].replace("_", " "))),
        NAME((kv, stack) -> ItemUtils.setDisplayName(stack, kv[1].replace("_", " "))),
        MODEL((kv, stack) -> ItemUtils.setCustomModelData(stack, Integer.parseInt(kv[1]))),
        LORE((kv, stack) -> ItemUtils.addDisplayLore(stack, kv[1]));

        private final BiConsumer<String[], ItemStack> process;
        Processor(BiConsumer<String[], ItemStack> process) {
            this.process = process;
        }

        private void execute(String[] kv, ItemStack stack) {
            process.accept(kv, stack);
        }

        private static void getAndExecute(String[] kv, ItemStack stack) {
            // Keys without a value such as "glow" get an empty second element so processors can
            // index kv[1]. A NumberFormatException is also an IllegalArgumentException, so a bad
            // number is logged here as an invalid processor and only that token is skipped.
            if (kv.length == 1) kv = new String[]{kv[0], ""};
            try {
                Processor.valueOf(kv[0].toUpperCase()).execute(kv, stack);
            } catch (IllegalArgumentException e) {
                AtlantisLogger.warn("Invalid processor in ParsedItemStack: {}", kv[0]);
            }
        }
    }

    /**
     * Maps a ParsedItemStack to and from a bare JSON string of its original text; deserializing
     * does no parsing until stack() is called.
     */
    public static class TypeAdapter implements JsonSerializer<ParsedItemStack>, JsonDeserializer<ParsedItemStack> {
        @Override
        public ParsedItemStack deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return ParsedItemStack.of(json.getAsJsonPrimitive().getAsString());
        }

        @Override
        public JsonElement serialize(ParsedItemStack src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.originalString());
        }
    }
}
