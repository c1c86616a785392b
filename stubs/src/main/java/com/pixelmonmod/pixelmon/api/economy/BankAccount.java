// Stand-in for the host (Pixelmon), not the real API.
package com.pixelmonmod.pixelmon.api.economy;

import java.math.BigDecimal;

public interface BankAccount {
    BigDecimal getBalance();

    boolean hasBalance(long amount);

    boolean add(long amount);

    /**
     * False, and nothing taken, when the balance is too small.
     */
    boolean take(long amount);

    void setBalance(long amount);
}
