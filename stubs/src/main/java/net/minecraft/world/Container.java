// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A numbered set of item stacks that slots of a menu read from and write to. */
public interface Container {
    /** getContainerSize */
    int m_6643_();

    /** isEmpty */
    boolean m_7983_();

    /** getItem */
    ItemStack m_8020_(int index);

    /** removeItem: takes up to count items out of a slot */
    ItemStack m_7407_(int index, int count);

    /** removeItemNoUpdate: takes the whole stack out of a slot */
    ItemStack m_8016_(int index);

    /** setItem */
    void m_6836_(int index, ItemStack stack);

    /** getMaxStackSize */
    default int m_6893_() { return 64; }

    /** setChanged */
    void m_6596_();

    /** stillValid */
    boolean m_6542_(Player player);

    /** startOpen */
    default void m_5856_(Player player) {}

    /** stopOpen */
    default void m_5785_(Player player) {}

    /** canPlaceItem */
    default boolean m_7013_(int index, ItemStack stack) { return true; }

    /** clearContent */
    void m_6211_();
}
