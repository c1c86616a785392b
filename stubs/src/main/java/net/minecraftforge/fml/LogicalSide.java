// Stand-in for the host (Forge), not the real API.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER
}
