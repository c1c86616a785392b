// Stand-in for the host (Forge), not the real API.
package net.minecraftforge.fml.event.lifecycle;

/** Posted on each mod's bus last, after common setup. */
public class FMLLoadCompleteEvent extends ParallelDispatchEvent {
}
