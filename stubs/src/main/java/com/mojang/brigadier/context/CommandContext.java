// Stand-in for the host (Brigadier), not the real API.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.RedirectModifier;

import java.util.Map;

/** What a parse found: the source, the whole input, the parsed arguments by name and the command to run. */
public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;
    private final Command<S> command;
    private final CommandContext<S> child;
    private final RedirectModifier<S> modifier;

    public CommandContext(S source, String input, Map<String, Object> arguments, Command<S> command, CommandContext<S> child, RedirectModifier<S> modifier) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
        this.command = command;
        this.child = child;
        this.modifier = modifier;
    }

    public CommandContext<S> copyFor(S source) {
        return this.source == source ? this : new CommandContext<>(source, this.input, this.arguments, this.command, this.child, this.modifier);
    }

    public S getSource() {
        return this.source;
    }

    public String getInput() {
        return this.input;
    }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        // Unlike Brigadier, which maps a primitive class such as int.class to its wrapper before
        // the type check, this stub's isInstance test rejects primitive classes, so
        // getArgument(name, int.class) throws here.
        if (!this.arguments.containsKey(name)) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        Object result = this.arguments.get(name);
        if (!clazz.isInstance(result)) throw new IllegalArgumentException("Argument '" + name + "' is defined as " + result.getClass().getSimpleName() + ", not " + clazz);
        return (V) result;
    }

    public Command<S> getCommand() {
        return this.command;
    }

    public CommandContext<S> getChild() {
        return this.child;
    }

    public RedirectModifier<S> getRedirectModifier() {
        return this.modifier;
    }
}
