/*
 * Wraps Pixelmon bank account operations for any player form that PlayerReference can resolve,
 * looking the account up by the resolved UUID. Each public query or update goes through
 * getAccount. When no account is found, it logs an error through throwBankAccountError and returns
 * a fallback (zero balance or false) instead of throwing. The int overloads widen to long and
 * delegate.
 */
package de.norrerex.atlantis.pixelmon.util;

import com.pixelmonmod.pixelmon.api.economy.BankAccount;
import com.pixelmonmod.pixelmon.api.economy.BankAccountProxy;

import de.norrerex.atlantis.AtlantisLogger;
import de.norrerex.atlantis.util.entity.PlayerReference;

import java.math.BigDecimal;
import java.util.Optional;

public class EconomyUtil {

    /**
     * Throwing here stops the utility class from being instantiated, even through reflection.
     */
    private EconomyUtil() {
        throw new IllegalStateException("Cannot instantiate this class");
    }

    /**
     * Empty when the player cannot be resolved or the proxy has no account for the UUID; callers
     * treat both cases alike.
     */
    private static <T> Optional<? extends BankAccount> getAccount(T player) {
        return PlayerReference.getSafely(player).flatMap(p -> BankAccountProxy.getBankAccount(p.uuid()));
    }

    public static <T> BigDecimal getBalance(T player) {
        // A missing account yields BigDecimal.ZERO after logging, so callers cannot tell it apart
        // from an empty balance.
        return getAccount(player).map(BankAccount::getBalance).orElseGet(() -> {
            throwBankAccountError(player);
            return BigDecimal.ZERO;
        });
    }

    public static <T> boolean hasBalance(T player, long amount) {
        return getAccount(player).map(account -> account.hasBalance(amount)).orElseGet(() -> {
            throwBankAccountError(player);
            return false;
        });
    }

    public static <T> boolean hasBalance(T player, int amount) {
        return hasBalance(player, (long) amount);
    }

    public static <T> boolean addBalance(T player, long amount) {
        // Example: amount 50 adds 50, amount -30 goes to deductBalance with 30, and amount 0
        // becomes a deduction of 0.
        if (amount > 0) return getAccount(player).map(account -> account.add(amount)).orElseGet(() -> {
            throwBankAccountError(player);
            return false;
        });
        // A non-positive addition is handled as a deduction of its magnitude
        return deductBalance(player, -amount);
    }

    public static <T> boolean addBalance(T player, int amount) {
        return addBalance(player, (long) amount);
    }

    public static <T> boolean deductBalance(T player, long amount) {
        // The && skips take when funds are short, so the result is false and the account is left
        // unchanged.
        return getAccount(player).map(account -> account.hasBalance(amount) && account.take(amount)).orElseGet(() -> {
            throwBankAccountError(player);
            return false;
        });
    }

    public static <T> boolean deductBalance(T player, int amount) {
        return deductBalance(player, (long) amount);
    }

    public static <T> boolean setBalance(T player, long amount) {
        return getAccount(player).map(account -> {
            // The result is true whenever an account exists, whatever the amount.
            account.setBalance(amount);
            return true;
        }).orElseGet(() -> {
            throwBankAccountError(player);
            return false;
        });
    }

    public static <T> boolean setBalance(T player, int amount) {
        return setBalance(player, (long) amount);
    }

    /**
     * Logs an error and returns normally, so callers supply the fallback value; without a
     * resolvable reference it logs the player's toString.
     */
    private static <T> void throwBankAccountError(T player) {
        PlayerReference reference = PlayerReference.get(player);
        if (reference != null) AtlantisLogger.error("Failed to fetch bank account for player {} ({})!", reference.uuid(), reference.name());
        else AtlantisLogger.error("Failed to fetch bank account for unknown player {}!", player.toString());
    }
}
