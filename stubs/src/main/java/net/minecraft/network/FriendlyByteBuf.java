// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.network;

/** A packet's byte buffer. The stand-in server encodes no packets, so it holds nothing. */
public class FriendlyByteBuf {
}
