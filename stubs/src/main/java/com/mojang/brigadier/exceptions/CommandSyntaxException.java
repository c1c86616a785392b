// Stand-in for the host (Brigadier), not the real API.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/** A parse or syntax error; the message ends with the input up to the failing position, as the real one reports it. */
public class CommandSyntaxException extends Exception {
    public static final int CONTEXT_AMOUNT = 10;

    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? this.message.getString() : this.message.getString() + " at position " + this.cursor + ": " + context;
    }

    public String getContext() {
        if (this.input == null || this.cursor < 0) return null;
        int cursor = Math.min(this.input.length(), this.cursor);
        return (cursor > CONTEXT_AMOUNT ? "..." : "") + this.input.substring(Math.max(0, cursor - CONTEXT_AMOUNT), cursor) + "<--[HERE]";
    }
}
