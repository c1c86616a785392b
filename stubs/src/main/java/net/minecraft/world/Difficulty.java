// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD
}
