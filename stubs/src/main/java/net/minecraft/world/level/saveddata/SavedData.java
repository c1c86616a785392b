// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.level.saveddata;

import java.util.function.Supplier;

/** Data a level keeps under a name in its data storage. */
public abstract class SavedData {
    /** How to make the data when it is missing. */
    public record Factory<T extends SavedData>(Supplier<T> constructor) {
    }
}
