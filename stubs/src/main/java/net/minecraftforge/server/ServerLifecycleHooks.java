// Stand-in for the host (Forge), not the real API.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    /** The running server; null before it is built and after it stopped. */
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Set by the stand-in server. */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
