// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.entity;

import java.util.Locale;

public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD;

    /** getName */
    public String m_20751_() { return name().toLowerCase(Locale.ROOT); }
}
