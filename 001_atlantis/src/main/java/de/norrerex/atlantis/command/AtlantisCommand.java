/*
 * Base class for server commands registered on a Brigadier dispatcher. register adds the name
 * literal with one greedy string argument named "", plus alias literals that copy it. Text after
 * the name is split on spaces and passed to execute, while buildSuggestions turns partial input
 * into argument arrays for the completion hooks. Subclasses supply the name and execute.
 */
package de.norrerex.atlantis.command;

import com.google.common.collect.Lists;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import de.norrerex.atlantis.util.server.ServerUtils;
import de.norrerex.atlantis.util.text.MessageUtils;
import de.norrerex.atlantis.util.text.Text;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandRuntimeException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.selector.EntitySelectorParser;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public abstract class AtlantisCommand {

    /**
     * Matches each single whitespace character in the raw input; buildSuggestions compares this
     * count with the number of split arguments.
     */
    private static final Pattern SPACE_PATTERN = Pattern.compile("\\s");
    private static final List<String> EMPTY_LIST = Lists.newArrayListWithCapacity(0);

    public abstract String getName();
    public String getUsage(CommandSourceStack source) {
        return "/" + this.getName();
    }

    /**
     * hasPermission passes this level to m_6761_ on the source, and that check guards both
     * registered paths; 0 by default.
     */
    public int getRequiredPermissionLevel() {
        return 0;
    }
    private boolean hasPermission(CommandSourceStack source) {
        return source.m_6761_(this.getRequiredPermissionLevel());
    }
    public boolean checkPermission(MinecraftServer server, CommandSourceStack source) {
        return true;
    }
    public abstract void execute(CommandContext<CommandSourceStack> context, String... args) throws CommandRuntimeException, CommandSyntaxException;
    /**
     * Runs the "name <text>" path. The greedy text is split on single spaces, so "give  a" gives
     * ["give", "", "a"]. It returns 1 on success and 0 after a failure; a
     * CommandRuntimeException's message goes to the source, and other exceptions are only printed.
     */
    private int handleExecution(CommandContext<CommandSourceStack> context) {
        try {
            this.execute(context, context.<String>getArgument("", String.class).split(" "));
            return 1;
        } catch (IllegalArgumentException e1) {
            try {
                this.execute(context);
                return 1;
            } catch (CommandRuntimeException e2) {
                context.getSource().m_81352_(e2.m_79226_());
                return 0;
            } catch (Exception e2) {
                e2.printStackTrace();
                return 0;
            }
        } catch (CommandRuntimeException e) {
            context.getSource().m_81352_(e.m_79226_());
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
    public List<String> getTabCompletions(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder, String[] args) throws CommandSyntaxException {
        return EMPTY_LIST;
    }
    /**
     * A present future replaces the prefix filtering of getTabCompletions; the builder passed here
     * already has its offset set to the word being typed.
     */
    public Optional<CompletableFuture<Suggestions>> tabCompletionCallback(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder, String[] args) throws CommandSyntaxException, CommandBuilder.NoPermissionException {
        return Optional.empty();
    }
    private CompletableFuture<Suggestions> buildSuggestions(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) throws CommandSyntaxException {
        String[] initialArgs = context.getInput().split(" ");
        List<String> args = Lists.newArrayList(Arrays.copyOfRange(initialArgs, 1, initialArgs.length));
        // split(" ") drops trailing empty strings, so for "cmd a " the args are ["a"] while two
        // spaces are counted. The loop below pads them to ["a", " "], marking that a new argument
        // has begun.
        int space = 0;
        Matcher matcher = SPACE_PATTERN.matcher(context.getInput());
        while (matcher.find()) {
            space++;
        // pad with blank arguments for trailing whitespace that split() dropped
        } while (space > args.size()) {
            args.add(" ");
            space--;
        } String[] argsArray = args.toArray(new String[0]);
        List<String> tabCompletions;
        // The candidates are gathered with the builder as passed in, and the offset is applied
        // afterwards. If the last argument is not blank, suggestions start where it begins: "cmd
        // pla" has length 7 and "pla" length 3, giving offset 4. Otherwise they start at the end
        // of the input.
        try {
            tabCompletions = this.getTabCompletions(context, builder, argsArray);
        } catch (CommandSyntaxException e) {
            e.printStackTrace();
            return builder.buildFuture();
        } if (args.size() > 0 && !args.get(args.size() - 1).trim().isEmpty())
            builder = builder.createOffset(context.getInput().length() - args.get(args.size() - 1).length());
        else builder = builder.createOffset(context.getInput().length());
        // After a NoPermissionException, the method returns whatever the builder already holds; a
        // present result is returned instead of the filtered list.
        Optional<CompletableFuture<Suggestions>> shortCircuit;
        try {
            shortCircuit = this.tabCompletionCallback(context, builder, argsArray);
        } catch (CommandBuilder.NoPermissionException e) {
            e.printStackTrace();
            return builder.buildFuture();
        } if (shortCircuit.isPresent()) return shortCircuit.get();
        // A blank last argument (empty, or the padded " ") accepts every candidate; otherwise a
        // candidate is kept when it starts with the last argument, ignoring case.
        for (String tabCompletion : tabCompletions) {
            if (args.isEmpty()) builder.suggest(tabCompletion); else {
                String currentWord = args.get(args.size() - 1);
                if (currentWord.isEmpty() || currentWord.equals(" ")) builder.suggest(tabCompletion); else {
                    if (tabCompletion.toLowerCase().startsWith(currentWord.toLowerCase()))
                        builder.suggest(tabCompletion);
                }
            }
        } return builder.buildFuture();
    }
    public List<String> getAliases() {
        return Lists.newArrayList();
    }

    public final boolean match(String arg, String... matches) {
        for (String b : matches)
            if (arg.equalsIgnoreCase(b)) return true;
        return false;
    }
    public final void send(CommandSourceStack source, Text message) {
        MessageUtils.send(message, source);
    }
    public final void send(CommandSourceStack source, String message) {
        MessageUtils.send(message, source);
    }
    public final void send(CommandSourceStack source, Component message) {
        MessageUtils.send(message, source);
    }
    /**
     * An argument containing "@" is parsed as an entity selector and resolved against the source,
     * which can throw CommandSyntaxException. Any other argument is looked up as one player
     * through ServerUtils.player. success gets the list only when it is non-empty; otherwise
     * failure runs.
     */
    public final void getPlayersOrElse(CommandSourceStack source, String arg, Consumer<List<ServerPlayer>> success, Runnable failure) throws CommandSyntaxException {
        List<ServerPlayer> players;
        if (arg.contains("@")) players = new EntitySelectorParser(new StringReader(arg)).m_121377_().m_121166_(source); else {
            players = Lists.newArrayList();
            ServerUtils.player(arg).ifPresent(players::add);
        } if (!players.isEmpty()) success.accept(players); else failure.run();
    }

    /**
     * Two paths are registered. The bare name calls execute(context) directly; "name <text>" goes
     * through the permission-level requirement, suggestions and handleExecution. That requirement
     * sits on the name node too, so the bare name needs the same level.
     */
    public void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The argument is named "" because handleExecution reads it back under that name. Aliases
        // are added only after this call, since they copy the node it returns.
        LiteralCommandNode<CommandSourceStack> node = dispatcher.register((Commands.m_82127_(this.getName())
            .then(Commands.m_82129_("", StringArgumentType.greedyString())
                .requires(this::hasPermission)
                .suggests(this::buildSuggestions)
                .executes(this::handleExecution)
            )).requires(this::hasPermission).executes(context -> {
            this.execute(context);
            return 1;
        }));
        for (String alias : this.getAliases())
            dispatcher.getRoot().addChild(buildRedirect(alias, node));
    }

    /**
     * Builds a lowercase literal (English locale) that copies the destination's requirement,
     * redirect settings and command and reuses its child nodes, so "alias <text>" reaches the same
     * suggestion and execution code.
     */
    private static LiteralCommandNode<CommandSourceStack> buildRedirect(String alias, LiteralCommandNode<CommandSourceStack> destination) {
        LiteralArgumentBuilder<CommandSourceStack> builder = LiteralArgumentBuilder.<CommandSourceStack>literal(alias.toLowerCase(Locale.ENGLISH))
                .requires(destination.getRequirement())
                .forward(destination.getRedirect(), destination.getRedirectModifier(), destination.isFork()).executes(destination.getCommand());
        for (CommandNode<CommandSourceStack> child : destination.getChildren()) builder.then(child); return builder.build();
    }

}
