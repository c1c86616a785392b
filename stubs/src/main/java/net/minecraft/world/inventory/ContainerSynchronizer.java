// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/**
 * Tells a client what a menu holds. A server player sets one on every menu it opens
 * (ServerPlayer.initMenu -> AbstractContainerMenu.m_150416_), which sends the whole content at once.
 */
public interface ContainerSynchronizer {
    /** sendInitialData: the whole content, the cursor stack and the data values */
    void m_142589_(AbstractContainerMenu menu, NonNullList<ItemStack> items, ItemStack carried, int[] data);

    /** sendSlotChange */
    void m_142074_(AbstractContainerMenu menu, int slot, ItemStack stack);

    /** sendCarriedChange */
    void m_142529_(AbstractContainerMenu menu, ItemStack stack);

    /** sendDataChange */
    void m_142145_(AbstractContainerMenu menu, int id, int value);
}
