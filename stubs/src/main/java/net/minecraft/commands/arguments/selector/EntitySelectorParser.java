// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/** Reads a selector "@p", "@a", "@r", "@s" or "@e" (selector options in brackets are not supported by the stand-in). */
public class EntitySelectorParser {
    private static final SimpleCommandExceptionType MISSING = new SimpleCommandExceptionType(new LiteralMessage("Missing selector type"));
    private static final DynamicCommandExceptionType UNKNOWN = new DynamicCommandExceptionType(type -> new LiteralMessage("Unknown selector type '" + type + "'"));

    private final StringReader reader;

    public EntitySelectorParser(StringReader reader) {
        this.reader = reader;
    }

    /** parse */
    public EntitySelector m_121377_() throws CommandSyntaxException {
        // Needs '@' and a type letter, so a plain player name or UUID throws here, where vanilla's
        // parser reads it as a name or UUID.
        if (!this.reader.canRead() || this.reader.peek() != '@' || !this.reader.canRead(2)) throw MISSING.createWithContext(this.reader);
        this.reader.skip();
        int start = this.reader.getCursor();
        char type = this.reader.read();
        if ("parse".indexOf(type) < 0 || this.reader.canRead() && this.reader.peek() != ' ') {
            this.reader.setCursor(start);
            throw UNKNOWN.createWithContext(this.reader, "@" + this.reader.getRemaining());
        }
        return new EntitySelector(type);
    }
}
