/*
 * Checks EconomyUtils bank balances for the logged-in player Pix1, passing the player in several
 * forms: as a ServerPlayer, by name, as the value of m_20148_, or as a PlayerReference. An
 * arbitrary Object stands for something that is no player and must resolve to no account.
 */
package de.norrerex.atlantis.pixelmon;

import de.norrerex.atlantis.StandIn;
import de.norrerex.atlantis.pixelmon.util.EconomyUtils;
import de.norrerex.atlantis.util.entity.PlayerReference;

import java.math.BigDecimal;

import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Pixelmon bank accounts through EconomyUtils, with the player given in its different forms. */
class EconomyUtilsTest {
    /**
     * Starts the server, logs Pix1 in and fetches that player from the running server by the name
     * Pix1.
     */
    private static ServerPlayer pix1() {
        StandIn.start();
        StandIn.login("Pix1");
        return Main.server().m_6846_().m_11255_("Pix1");
    }

    @Test
    void depositWithdrawAndBalance() {
        ServerPlayer player = pix1();
        assertTrue(EconomyUtils.setBalance(player, 100));
        assertTrue(EconomyUtils.addBalance("Pix1", 50));
        assertTrue(EconomyUtils.deductBalance(player.m_20148_(), 30));
        // Set 100, add 50, deduct 30 gives 120. compareTo is used because BigDecimal.equals also
        // compares scale.
        assertEquals(0, BigDecimal.valueOf(120).compareTo(EconomyUtils.getBalance(PlayerReference.get(player))));
    }

    @Test
    void shortFundsNegativeDepositsAndUnknownPlayers() {
        ServerPlayer player = pix1();
        EconomyUtils.setBalance(player, 40);
        // Not enough: nothing is taken.
        assertFalse(EconomyUtils.deductBalance(player, 41));
        assertTrue(EconomyUtils.hasBalance(player, 40));
        // A negative deposit withdraws.
        assertTrue(EconomyUtils.addBalance(player, -15));
        assertEquals(0, BigDecimal.valueOf(25).compareTo(EconomyUtils.getBalance(player)));
        // Taking 26 from 25 through a negative deposit fails, just like a short deduction.
        assertFalse(EconomyUtils.addBalance(player, -26));

        // What is no player gives zero and false.
        Object nobody = new Object();
        assertEquals(BigDecimal.ZERO, EconomyUtils.getBalance(nobody));
        assertFalse(EconomyUtils.addBalance(nobody, 5));
        assertFalse(EconomyUtils.setBalance(nobody, 5));
        assertFalse(EconomyUtils.hasBalance(nobody, 0));
    }
}
