/*
 * Reads and changes a player's Pixelmon bank balance, where the player may be given as any object
 * that PlayerReference.getSafely can resolve. Every public operation goes through getAccount and
 * applies one account call to the result. When no account is found, it logs an error through
 * throwBankAccountError and returns zero or false instead of throwing. The int overloads widen to
 * long and delegate to the long versions.
 */
package de.norrerex.atlantis.pixelmon.util;

import com.pixelmonmod.pixelmon.api.economy.BankAccount;
import com.pixelmonmod.pixelmon.api.economy.BankAccountProxy;

import de.norrerex.atlantis.AtlantisLogger;
import de.norrerex.atlantis.util.entity.PlayerReference;
import de.norrerex.atlantis.util.java.ExceptionUtils;

import java.math.BigDecimal;
import java.util.Optional;

public class EconomyUtils {

    private EconomyUtils() {ExceptionUtils.throwCannotInstantiateClassException();}

    private static <T> Optional<? extends BankAccount> getAccount(T player) {
        // getNow(null) yields the account only if the lookup future has already completed.
        // Otherwise map receives null and the Optional becomes empty, so a pending lookup is
        // handled exactly like a missing account.
        return PlayerReference.getSafely(player).map(p -> BankAccountProxy.getBankAccount(p.uuid()).getNow(null));
    }

    public static <T> BigDecimal getBalance(T player) {
        return getAccount(player).map(BankAccount::getBalance)
                .orElseGet(() -> {
                    throwBankAccountError(player);
                    return BigDecimal.ZERO;
                });
    }

    public static <T> boolean hasBalance(T player, long amount) {
        return getAccount(player).map(account -> account.hasBalance(amount))
                .orElseGet(() -> {
                    throwBankAccountError(player);
                    return false;
                });
    }

    public static <T> boolean hasBalance(T player, int amount) {
        return hasBalance(player, (long) amount);
    }

    public static <T> boolean addBalance(T player, long amount) {
        // Only strictly positive amounts are added. Zero and negative amounts go to deductBalance
        // with the sign flipped, for example addBalance(p, -50) becomes deductBalance(p, 50), so a
        // negative add can fail on insufficient funds.
        if(amount > 0) {
            return getAccount(player).map(account -> account.add(amount))
                    .orElseGet(() -> {
                        throwBankAccountError(player);
                        return false;
                    });
        } else {
            return deductBalance(player, -amount);
        }
    }

    public static <T> boolean addBalance(T player, int amount) {
        return addBalance(player, (long) amount);
    }

    public static <T> boolean deductBalance(T player, long amount) {
        // Because && short-circuits, take is called only when hasBalance passes, and a short
        // balance returns false with nothing taken.
        return getAccount(player).map(account -> account.hasBalance(amount) && account.take(amount))
                .orElseGet(() -> {
                    throwBankAccountError(player);
                    return false;
                });
    }

    public static <T> boolean deductBalance(T player, int amount) {
        return deductBalance(player, (long) amount);
    }

    public static <T> boolean setBalance(T player, long amount) {
        return getAccount(player).map(account -> {
                    // The result of setBalance is not inspected, so any found account reports
                    // true.
                    account.setBalance(amount);
                    return true;
                })
                .orElseGet(() -> {
                    throwBankAccountError(player);
                    return false;
                });
    }

    public static <T> boolean setBalance(T player, int amount) {
        return setBalance(player, (long) amount);
    }

    /**
     * Despite its name this only logs. It includes UUID and name when the player resolves, and
     * otherwise falls back to the argument's toString.
     */
    private static <T> void throwBankAccountError(T player) {
        PlayerReference reference = PlayerReference.getSafely(player).orElse(null);
        if (reference != null)
            AtlantisLogger.error("Failed to fetch bank account for player {} ({})!", reference.uuid(), reference.name());
        else
            AtlantisLogger.error("Failed to fetch bank account for unknown player {}!", player.toString());
    }

}
