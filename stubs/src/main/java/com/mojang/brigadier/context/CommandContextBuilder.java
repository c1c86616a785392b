// Stand-in for the host (Brigadier), not the real API.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.RedirectModifier;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The context while a parse is under way; copied for every branch tried. */
public class CommandContextBuilder<S> {
    private final S source;
    private final Map<String, Object> arguments = new LinkedHashMap<>();
    private final List<CommandNode<S>> nodes = new ArrayList<>();
    private Command<S> command;
    private CommandContextBuilder<S> child;
    private RedirectModifier<S> modifier;

    public CommandContextBuilder(S source) {
        this.source = source;
    }

    public CommandContextBuilder<S> copy() {
        CommandContextBuilder<S> copy = new CommandContextBuilder<>(this.source);
        copy.arguments.putAll(this.arguments);
        copy.nodes.addAll(this.nodes);
        copy.command = this.command;
        copy.child = this.child;
        copy.modifier = this.modifier;
        return copy;
    }

    public S getSource() {
        return this.source;
    }

    public CommandContextBuilder<S> withArgument(String name, Object value) {
        this.arguments.put(name, value);
        return this;
    }

    public CommandContextBuilder<S> withNode(CommandNode<S> node) {
        this.nodes.add(node);
        // Brigadier's builder also records the node's string range and its fork flag here; this
        // stub keeps only the node and its redirect modifier, so no range or fork state reaches
        // the built context.
        this.modifier = node.getRedirectModifier();
        return this;
    }

    public CommandContextBuilder<S> withCommand(Command<S> command) {
        this.command = command;
        return this;
    }

    public CommandContextBuilder<S> withChild(CommandContextBuilder<S> child) {
        this.child = child;
        return this;
    }

    public List<CommandNode<S>> getNodes() {
        return this.nodes;
    }

    public CommandContext<S> build(String input) {
        return new CommandContext<>(this.source, input, new LinkedHashMap<>(this.arguments), this.command, this.child == null ? null : this.child.build(input), this.modifier);
    }
}
