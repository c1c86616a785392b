/*
 * Lets a container hand out its AquaUIInventory and update what a given player sees.
 */
package de.norrerex.atlantis.ui.internal;

import net.minecraft.entity.player.ServerPlayerEntity;

public interface IAquaContainer {
    AquaUIInventory getAquaUIInventory();

    void updateDisplay(ServerPlayerEntity player, boolean refresh);
}
