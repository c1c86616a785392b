/*
 * Adapts commands that take a plain array of space-separated words to Brigadier. register builds a
 * literal for getName with an optional greedy string argument named "", plus redirecting aliases,
 * and gates all of them on getRequiredPermissionLevel. Running either form goes through
 * handleExecution, which splits the argument text, calls the subclass's execute, and sends
 * CommandException text back to the sender. Tab completion goes through buildSuggestions, which
 * rebuilds the word array from the raw input and places the results of getTabCompletions over the
 * word being typed.
 */
package de.norrerex.atlantis.command;

import com.google.common.collect.Lists;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.command.CommandException;
import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

public abstract class AtlantisCommand {
    public abstract String getName();

    public abstract String getUsage(final CommandSource sender);

    /**
     * The default level 0 lets every source pass hasPermission; subclasses override it to restrict
     * the command.
     */
    public int getRequiredPermissionLevel() {
        return 0;
    }

    private boolean hasPermission(final CommandSource source) {
        return source.hasPermissionLevel(this.getRequiredPermissionLevel());
    }

    public boolean checkPermission(final MinecraftServer server, final CommandSource source) {
        return true;
    }

    public abstract void execute(final MinecraftServer server, final CommandSource source,
                                 final String... args) throws CommandException, CommandSyntaxException;

    /**
     * Returns 1 when execute finished and 0 on any failure, so Brigadier gets a result of zero for
     * failed runs. Splitting on single spaces keeps the empty words between doubled spaces, so "a
     * b" yields ["a", "", "b"].
     */
    private int handleExecution(final CommandContext<CommandSource> context) {
        String[] args = null;
        try {
            // When the "" argument is absent, getArgument throws IllegalArgumentException and
            // execute runs with no arguments. An IllegalArgumentException thrown by execute
            // itself is only printed.
            args = context.getArgument("", String.class).split(" ");
            execute(ServerLifecycleHooks.getCurrentServer(), context.getSource(), args);
            return 1;
        } catch (IllegalArgumentException e1) {
            // A non-null args means the argument was parsed, so the exception came from execute
            // and is not retried without arguments.
            if (args != null) {
                e1.printStackTrace();
                return 0;
            }
            // No arguments were given, run without any
            try {
                execute(ServerLifecycleHooks.getCurrentServer(), context.getSource());
                return 1;
            } catch (final CommandException e) {
                context.getSource().sendFeedback(e.getComponent(), false);
                return 0;
            } catch (final Exception e) {
                e.printStackTrace();
                return 0;
            }
        } catch (final CommandException e) {
            context.getSource().sendFeedback(e.getComponent(), false);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public abstract List<String> getTabCompletions(final MinecraftServer server, final CommandSource source,
                                                   final String[] args,
                                                   final BlockPos targetPos) throws CommandSyntaxException;

    /**
     * The first word of the raw input is the command name and is dropped, so "cmd a b" gives ["a",
     * "b"].
     */
    private CompletableFuture<Suggestions> buildSuggestions(final CommandContext<CommandSource> context,
                                                            SuggestionsBuilder builder) {
        String[] args = context.getInput().split(" ");
        args = Arrays.copyOfRange(args, 1, args.length);
        // A trailing space means a new word is being started. For example, "cmd a " splits to
        // ["cmd","a"], args becomes ["a",""], and suggestions start at the end of the input.
        if (context.getInput().endsWith(" ") && args.length > 0) {
            args = Arrays.copyOf(args, args.length + 1);
            args[args.length - 1] = "";
        }
        final List<String> tabCompletions;
        try {
            tabCompletions = this.getTabCompletions(ServerLifecycleHooks.getCurrentServer(),
                    context.getSource(), args, new BlockPos(context.getSource().getPos()));
        } catch (CommandSyntaxException e) {
            e.printStackTrace();
            return builder.buildFuture();
        }
        // Suggestions are offset to where the last word starts, so they replace the partial word:
        // for "cmd ab" (length 6) the offset is 6 − 2 = 4. With no words, as for "cmd ", they
        // start at the end of the input.
        if (args.length > 0) {
            builder = builder
                    .createOffset(context.getInput().length() - args[args.length - 1].length());
        } else {
            builder = builder.createOffset(context.getInput().length());
        }
        for (final String tabCompletion : tabCompletions) {
            builder.suggest(tabCompletion);
        }
        return builder.buildFuture();
    }

    public List<String> getAliases() {
        return Lists.newArrayList();
    }

    /**
     * Case-insensitive equality, for comparing typed words against subcommand names.
     */
    public final boolean match(final String left, final String right) {
        return left.equalsIgnoreCase(right);
    }

    public final void send(final CommandSource source, final String message) {
        this.send(source, new StringTextComponent(message));
    }

    public final void send(final CommandSource source, final ITextComponent message) {
        source.sendFeedback(message, false);
    }

    /**
     * The bare literal, the argument node and the aliases are all gated by hasPermission.
     */
    public void register(final CommandDispatcher<CommandSource> dispatcher) {
        final LiteralCommandNode<CommandSource> node = dispatcher.register(Commands.literal(this.getName()).requires(this::hasPermission).then(Commands
                .argument("", StringArgumentType.greedyString()).requires(this::hasPermission).suggests(this::buildSuggestions).executes(this::handleExecution)).executes(this::handleExecution));
        // Each alias redirects to the main node, so it reuses the same argument, suggestions and
        // execution.
        for (final String alias : this.getAliases()) {
            dispatcher.register(Commands.literal(alias).requires(this::hasPermission).redirect(node));
        }
    }
}
