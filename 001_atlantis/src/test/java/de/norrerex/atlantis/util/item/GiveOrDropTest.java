/*
 * Checks that ItemUtils.giveOrDrop and ParsedItemStack turn an item string into the expected
 * stack. The first test logs a player in through StandIn and runs the give inside
 * StandIn.onServer. It waits on a future that the give callback completes, then checks the count,
 * item id and enchantment list. The second test only starts StandIn and parses a string with
 * malformed NBT.
 */
package de.norrerex.atlantis.util.item;

import de.norrerex.atlantis.StandIn;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** An item string given to a player (It1): every enchantment stays on the item, and the callback sees what was given; a malformed string gives nothing. */
class GiveOrDropTest {
    @Test
    void aGivenSwordKeepsEveryEnchantmentAndTheCallbackSeesIt() throws Exception {
        ServerPlayer player = StandIn.login("It1");
        CompletableFuture<ItemStack> given = new CompletableFuture<>();
        assertTrue(StandIn.onServer(() -> ItemUtils.giveOrDrop(player, ParsedItemStack.of("minecraft:diamond_sword enchantment:sharpness-3 enchantment:unbreaking-2 glow"), given::complete, entity -> {})));
        // Blocks until the callback fires; after 10 seconds get throws TimeoutException and the
        // test fails.
        ItemStack stack = given.get(10, TimeUnit.SECONDS);
        assertEquals("1 minecraft:diamond_sword", stack.m_41613_() + " " + stack.m_41720_().m_204114_().m_205785_().m_135782_());
        String enchantments = stack.m_41783_().m_128437_("Enchantments", 10).toString();
        for (String id : new String[] {"sharpness", "unbreaking", "infinity"}) assertTrue(enchantments.contains("minecraft:" + id), enchantments);
    }

    @Test
    void aStringWithBadNbtGivesAnEmptyStackNotAHalfBuiltOne() {
        StandIn.start();
        assertTrue(ParsedItemStack.of("minecraft:diamond x2 {Bad:}").newStack().m_41619_());
    }
}
