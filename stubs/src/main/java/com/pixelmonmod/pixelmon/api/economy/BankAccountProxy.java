// Stand-in for the host (Pixelmon), not the real API.
package com.pixelmonmod.pixelmon.api.economy;

import java.math.BigDecimal;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Accounts kept in memory for the server's run, one per UUID, opened with a zero balance on first
 * request; the future is already complete.
 */
public class BankAccountProxy {
    private static final Map<UUID, Account> ACCOUNTS = new ConcurrentHashMap<>();

    public static CompletableFuture<? extends BankAccount> getBankAccount(UUID uuid) {
        return CompletableFuture.completedFuture(ACCOUNTS.computeIfAbsent(uuid, u -> new Account()));
    }

    private static class Account implements BankAccount {
        private BigDecimal balance = BigDecimal.ZERO;

        @Override
        public synchronized BigDecimal getBalance() {
            return this.balance;
        }

        @Override
        public synchronized boolean hasBalance(long amount) {
            return this.balance.compareTo(BigDecimal.valueOf(amount)) >= 0;
        }

        @Override
        public synchronized boolean add(long amount) {
            this.balance = this.balance.add(BigDecimal.valueOf(amount));
            return true;
        }

        @Override
        public synchronized boolean take(long amount) {
            if (!hasBalance(amount)) {
                return false;
            }
            this.balance = this.balance.subtract(BigDecimal.valueOf(amount));
            return true;
        }

        @Override
        public synchronized void setBalance(long amount) {
            this.balance = BigDecimal.valueOf(amount);
        }
    }
}
