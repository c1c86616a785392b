/*
 * Contract for a container that exposes its UI inventory and redraws it for a player.
 */
package de.norrerex.atlantis.ui.internal;

import de.norrerex.atlantis.util.entity.PlayerReference;

public interface AtlantisContainer {

    AtlantisInventoryInternal getAquaUIInventory();

    void updateDisplay(PlayerReference reference, boolean forceAll);
}
