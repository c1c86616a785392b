// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    public enum Anchor {
        FEET,
        EYES
    }
}
