// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Whatever can be told the outcome of a command: a player, the server console. */
@FunctionalInterface
public interface CommandSource {
    /** sendSystemMessage */
    void m_213846_(Component component);
}
