// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;

    public SoundEvent(ResourceLocation location) { this.location = location; }

    /** getLocation */
    public ResourceLocation m_11660_() { return location; }
}
