/*
 * Exposes a menu's inner Atlantis container and lets callers request a display refresh.
 */
package de.norrerex.atlantis.ui.internal;

import de.norrerex.atlantis.util.entity.PlayerReference;

public interface AtlantisContainerMenu
{
    AtlantisContainerInternal getInnerContainer();

    void updateDisplay(PlayerReference player, boolean forceAll);
}
