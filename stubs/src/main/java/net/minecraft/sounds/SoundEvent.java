// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.sounds;

/** A sound that can be played (the stand-in plays none). */
public class SoundEvent {
}
