// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.util.valueproviders;

public abstract class IntProvider {
}
