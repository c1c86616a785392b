// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.network.syncher;

/** The key of one value of an entity's synched data. */
public record EntityDataAccessor<T>(int id) {
}
