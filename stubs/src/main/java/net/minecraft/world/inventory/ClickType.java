// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.inventory;

/** How a client clicked a slot of a menu. */
public enum ClickType {
    PICKUP,
    QUICK_MOVE,
    SWAP,
    CLONE,
    THROW,
    QUICK_CRAFT,
    PICKUP_ALL
}
