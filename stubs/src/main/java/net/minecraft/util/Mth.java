// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.util;

public class Mth {
    /** floor */
    public static int m_14107_(double value) {
        int i = (int) value;
        return value < i ? i - 1 : i;
    }
}
