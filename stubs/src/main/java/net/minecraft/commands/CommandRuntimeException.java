// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** A command failure whose component is shown to the source. */
public class CommandRuntimeException extends RuntimeException {
    private final Component message;

    public CommandRuntimeException(Component message) {
        super(message.getString(), null, false, false);
        this.message = message;
    }

    /** getComponent */
    public Component m_79226_() {
        return this.message;
    }
}
