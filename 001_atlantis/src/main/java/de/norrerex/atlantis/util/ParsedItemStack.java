/*
 * Wraps an item spec string and turns it into an ItemStack on the first getStack call, caching the
 * result for later calls. Tokens after the item id set count, damage, flags, enchantments and glow
 * through the Processor enum. A trailing section starting with "{" is joined back together and
 * parsed as NBT. getNewStack returns copies, so callers can change them without touching the
 * cached stack.
 */
package de.norrerex.atlantis.util;

import de.norrerex.atlantis.AtlantisLogger;

import java.util.function.BiConsumer;

import net.minecraft.enchantment.Enchantment;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.JsonToNBT;
import net.minecraft.util.IItemProvider;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class ParsedItemStack
{
    private final String string;
    /**
     * Transient, so only the spec string is serialized; null means the string has not been parsed
     * yet.
     */
    private transient ItemStack stack = null;

    private ParsedItemStack(String string)
    {
        this.string = string;
    }

    public static ParsedItemStack of(String string)
    {
        return new ParsedItemStack(string);
    }

    public String getOriginalString()
    {
        return this.string;
    }

    /**
     * Parsed once and cached. If parsing throws, the error is logged and the empty stack is cached
     * instead, so the result is never null nor a stack with only part of the spec applied.
     */
    public ItemStack getStack()
    {
        if (stack == null)
        {
            try
            {
                // Format: item id, then "xN" for count, "#N" for damage, "key:value" processors, and trailing {...} NBT
                String[] args = this.string.split(" ");
                // args[0] is used as the registry name. Any exception from here on is handled by
                // the catch below.
                stack = new ItemStack((IItemProvider) ForgeRegistries.ITEMS.getValue(new ResourceLocation(args[0])));
                boolean inNBT = false;
                StringBuilder nbt = new StringBuilder();

                for (int i = 1; i < args.length; i++)
                {
                    String arg = args[i];

                    // Once a token starts with "{", every later token is collected as NBT, even
                    // one starting with x or #, because inNBT is never reset.
                    if (arg.startsWith("{"))
                    {
                        inNBT = true;
                    }

                    if (inNBT)
                    {
                        // Restores the single spaces that split removed, so the tokens "{a:1," and
                        // "b:2}" are rejoined as "{a:1, b:2}".
                        if (nbt.length() > 0) nbt.append(" ");
                        nbt.append(arg);
                    }
                    else if (arg.startsWith("x"))
                    {
                        // "x3" becomes the pair {"count", "3"}, so COUNT reads its number at kv[1]
                        // like the other processors.
                        Processor.COUNT.execute(new String[] {"count", arg.substring(1)}, stack);
                    }
                    else if (arg.startsWith("#"))
                    {
                        Processor.DAMAGE.execute(new String[] {"damage", arg.substring(1)}, stack);
                    }
                    else
                    {
                        // Other tokens are split on ":" and dispatched by name:
                        // "enchantment:sharpness-5" runs ENCHANTMENT and "glow" runs GLOW. An
                        // unknown name makes valueOf throw, and the catch then caches the empty
                        // stack.
                        Processor.getAndExecute(arg.split(":"), stack);
                    }
                }

                if (inNBT)
                {
                    // Runs after all other tokens, so the parsed compound reaches func_77982_d
                    // only after the processors have run.
                    stack.func_77982_d(JsonToNBT.func_180713_a(nbt.toString()));
                }
            }
            catch (Exception e)
            {
                AtlantisLogger.error("Failed to parse ItemStack: " + this.string);
                this.stack = ItemStack.field_190927_a;
            }
        }

        return this.stack;
    }

    public ItemStack getNewStack()
    {
        return getStack().func_77946_l();
    }

    public ItemStack getNewStack(int count)
    {
        ItemStack stack = getStack().func_77946_l();
        // Copies, then sets the count. For a "x3" spec, getNewStack(16) yields 16 while the cached
        // stack keeps 3.
        stack.func_190920_e(count);
        return stack;
    }

    /**
     * Token actions keyed by constant name. Each action receives the split token as kv, with the
     * name at kv[0] and the value at kv[1]. GLOW ignores kv, so a bare "glow" works, while the
     * others read kv[1].
     */
    private enum Processor
    {
        COUNT((kv, stack) -> stack.func_190920_e(Integer.parseInt(kv[1]))),
        DAMAGE((kv, stack) -> stack.func_196085_b(Integer.parseInt(kv[1]))),
        FLAGS((kv, stack) -> ItemUtils.setFlags(stack, Integer.parseInt(kv[1]))),
        ENCHANTMENT(((kv, stack) -> {
            // The value has the form name-level: "sharpness-5" gives level 5, and "sharpness"
            // alone gives level 1.
            String[] ekv = kv[1].split("-");
            int level;

            if (ekv.length == 2)
            {
                level = Integer.parseInt(ekv[1]);
            }
            else
            {
                level = 1;
            }

            for (Enchantment enchantment : ForgeRegistries.ENCHANTMENTS)
            {
                // Compares func_110623_a of each registry name, ignoring case, and stops at the
                // first match. With no match, the stack is unchanged.
                if (enchantment.getRegistryName().func_110623_a().equalsIgnoreCase(ekv[0]))
                {
                    ItemUtils.addEnchantment(stack, enchantment, level);
                    break;
                }
            }
        })),
        GLOW((kv, stack) -> ItemUtils.applyGlow(stack));

        private final BiConsumer<String[], ItemStack> process;

        Processor(BiConsumer<String[], ItemStack> process)
        {
            this.process = process;
        }

        private void execute(String[] kv, ItemStack stack)
        {
            this.process.accept(kv, stack);
        }

        private static void getAndExecute(String[] kv, ItemStack stack)
        {
            // toUpperCase turns the token into a constant name, so "flags" selects FLAGS.
            Processor.valueOf(kv[0].toUpperCase()).execute(kv, stack);
        }
    }
}
