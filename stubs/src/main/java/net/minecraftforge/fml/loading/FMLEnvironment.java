// Stand-in for the host (Forge), not the real API.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** The stand-in server is a dedicated server. */
    public static final Dist dist = Dist.DEDICATED_SERVER;
}
