// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.effect;

public class MobEffect {
    public MobEffect() { }
}
