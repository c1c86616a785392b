// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private final int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean visible;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
    }

    /**
     * The only getter here; Minecraft also exposes duration, amplifier, ambient and visible.
     */
    public MobEffect getEffect() { return effect; }
}
