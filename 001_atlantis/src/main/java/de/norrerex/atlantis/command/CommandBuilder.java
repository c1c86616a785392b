/*
 * Builds an AtlantisCommand from a tree of argument nodes. create returns the root Node; chained
 * calls set each node's permission, test, completion and executor, child() descends, parent()
 * climbs back and done() builds the command. Each node is also indexed by depth in mappedNodes,
 * which tab completion reads, while execution walks the tree from the root. Conditions added on
 * any node apply to the whole command and run before that walk.
 */
package de.norrerex.atlantis.command;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import de.norrerex.atlantis.util.entity.PermissionUtils;
import de.norrerex.atlantis.util.text.MessageUtils;
import de.norrerex.atlantis.util.text.Text;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.commands.CommandRuntimeException;
import net.minecraft.commands.CommandSourceStack;

public class CommandBuilder {

    private final Node root;
    /**
     * Maps a depth to its nodes across all branches. Depth 0 holds only the root, and depth n
     * holds the nodes that test the n-th argument.
     */
    private final Map<Integer, Set<Node>> mappedNodes = Maps.newHashMap();
    /**
     * The whole command shares this list, whichever node added a condition, and it is checked in
     * insertion order before any node is tested.
     */
    private final List<ExecuteCondition> conditions = Lists.newArrayList();

    private final Supplier<String> name;
    private final Supplier<List<String>> aliases;
    /**
     * These messages are sent through MessageUtils when execution ends: noPerms on a
     * NoPermissionException, invalidArgs on an InvalidArgsException, a CommandSyntaxException or
     * unmatched input.
     */
    private final Supplier<Object> noPerms;
    private final Supplier<Object> invalidArgs;

    private CommandBuilder(Supplier<String> name, Supplier<List<String>> aliases, Supplier<Object> noPerms, Supplier<Object> invalidArgs){
        this.root = Node.create(this, null);

        this.name = name;
        this.aliases = aliases;
        this.noPerms = noPerms;
        this.invalidArgs = invalidArgs;
    }

    public static Node create(Supplier<String> name, Supplier<List<String>> aliases, Supplier<Object> noPerms, Supplier<Object> invalidArgs){
        return new CommandBuilder(name, aliases, noPerms, invalidArgs).root;
    }

    public static class Node {
        private final CommandBuilder builder;
        private final Node parent;
        private final Set<Node> children;
        private final List<Node> family;

        /**
         * The position of the argument this node tests, counted from 1; the root, at 0, is tested
         * with the empty string.
         */
        private final int depth;

        /**
         * An empty permission under the default HAS_PERMISSION test passes every argument, so a
         * plain child() accepts any word at its position.
         */
        private String permission = "";
        private Test test = Test.HAS_PERMISSION;
        private Completion completion = Completion.EMPTY;
        private Execute execute = Execute.DO_NOTHING;

        /**
         * family is the chain of ancestors from the root down to the parent, without this node;
         * tab completion tests each of them.
         */
        private Node(CommandBuilder builder, Node parent) {
            this.builder = builder;
            this.parent = parent;
            this.children = Sets.newHashSet();
            if(parent == null) {
                this.family = Lists.newArrayList();
            } else {
                this.family = Lists.newArrayList(parent.family);
                this.family.add(parent);
            }
            this.depth = parent == null ? 0 : parent.depth + 1;
        }

        private static Node create(CommandBuilder builder, Node parent) {
            Node node = new Node(builder, parent);
            // This registration is what makes the node visible to tab completion at its depth.
            builder.mappedNodes.computeIfAbsent(node.depth, (depth) -> Sets.newHashSet()).add(node);
            return node;
        }

        public Node permission(String permission){
            this.permission = permission;
            return this;
        }

        public Node test(Test test){
            this.test = test;
            return this;
        }

        public Node completion(Completion completion){
            this.completion = completion;
            return this;
        }

        public Node condition(ExecuteCondition condition){
            this.builder.conditions.add(condition);
            return this;
        }

        public Node execute(Execute execute){
            this.execute = execute;
            return this;
        }

        /**
         * Returns the new child, so later calls configure it; parent() leads back to this node.
         */
        public Node child(){
            Node child = Node.create(this.builder, this);
            this.children.add(child); return child;
        }

        public Node parent(){
            if(this.parent == null) throw new CommandRuntimeException(Text.of("Tried to get parent of root node!").compile());
            return this.parent;
        }

        public List<Node> family(){
            return this.family;
        }

        /**
         * Any node may end the chain, since the built command reads the whole tree; each call
         * creates a new command object.
         */
        public AtlantisCommand done(){
            return this.builder.build();
        }
    }

    @FunctionalInterface
    public interface Test {
        Test TRUE = (context, permission, arg, args) -> true;
        Test FALSE = (context, permission, arg, args) -> false;
        /**
         * A missing permission throws NoPermissionException instead of returning false, so callers
         * end with the noPerms message.
         */
        Test HAS_PERMISSION = (context, permission, arg, args) -> {
            if(permission.isEmpty()) return true;
            if(PermissionUtils.hasPermission(context.getSource(), permission)) return true;
            throw new NoPermissionException();
        };

        static Test matches(String... options){
            return Test.matches(() -> options);
        }

        static Test matchesAndHasPermission(String... options){
            return Test.matchesAndHasPermission(() -> options);
        }

        static Test matches(Supplier<String[]> options){
            return (context, permission, arg, args) -> {
                for(String option : options.get()) if(option.equalsIgnoreCase(arg)) return true;
                return false;
            };
        }

        /**
         * Because && short-circuits, the permission is checked only for a matching argument, so a
         * word that does not match fails without throwing.
         */
        static Test matchesAndHasPermission(Supplier<String[]> options){
            return (context, permission, arg, args) -> Test.matches(options).test(context, permission, arg, args) && Test.HAS_PERMISSION.test(context, permission, arg, args);
        }

        boolean test(CommandContext<CommandSourceStack> context, String permission, String arg, String... args) throws NoPermissionException;
    }

    @FunctionalInterface
    public interface Completion {
        Completion EMPTY = (context, builder, args) -> builder.buildFuture();

        /**
         * The collection is copied to an array once, so later changes to it are not suggested; the
         * Supplier form reads its options again on every call.
         */
        static Completion of(Collection<String> options){
            return Completion.of(options.toArray(new String[0]));
        }

        static Completion of(String... options){
            return Completion.of(() -> options);
        }

        /**
         * A blank last argument suggests every option; otherwise only options that start with it,
         * ignoring case, are suggested. Args ["gi"] suggest "give" but not "take".
         */
        static Completion of(Supplier<String[]> options){
            return (context, builder, args) -> {
                for(String option : options.get()) {
                    if(args.length == 0) builder.suggest(option);
                    else {
                        String currentWord = args[args.length - 1];
                        if(currentWord.isEmpty() || currentWord.equals(" ")) builder.suggest(option);
                        else {
                            if(option.toLowerCase().startsWith(currentWord.toLowerCase())){
                                builder.suggest(option);
                            }
                        }
                    }
                }
            };
        }

        void build(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder, String... args);
    }

    @FunctionalInterface
    public interface ExecuteCondition {
        ExecuteCondition DO_NOTHING = (context, args) -> true;

        boolean check(CommandContext<CommandSourceStack> context, String... args) throws InvalidArgsException, NoPermissionException, CommandRuntimeException, CommandSyntaxException;
    }

    @FunctionalInterface
    public interface Execute {
        Execute DO_NOTHING = (context, args) -> {};

        void execute(CommandContext<CommandSourceStack> context, String... args) throws InvalidArgsException, NoPermissionException, CommandRuntimeException, CommandSyntaxException;
    }

    public static class InvalidArgsException extends Exception {

    }

    public static class NoPermissionException extends Exception {

    }

    public AtlantisCommand build(){
        return new AtlantisCommand() {
            @Override
            public String getName() {
                return CommandBuilder.this.name.get();
            }
            @Override
            public List<String> getAliases() {
                return CommandBuilder.this.aliases.get();
            }
            @Override
            public Optional<CompletableFuture<Suggestions>> tabCompletionCallback(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder, String... args) throws CommandSyntaxException, NoPermissionException {
                // args.length picks the depth. For "cmd a " the args are ["a", " "], so depth-2
                // nodes are used, each only if its own permission holds and every ancestor's test
                // accepts its argument (the root with "", depth 1 with "a").
                Set<Node> nodes = CommandBuilder.this.mappedNodes.get(args.length);
                if(nodes != null) {
                    for (Node node : nodes) {
                        // The node's own test is not applied here, since its argument is still
                        // being typed; only its permission string is checked.
                        if (!node.permission.isEmpty() && !PermissionUtils.hasPermission(context.getSource(), node.permission)) continue;
                        boolean validFamily = true;
                        for (Node parent : node.family()) {
                            // A NoPermissionException from an ancestor's test leaves this method
                            // and ends the whole suggestion, not just this node.
                            if (!parent.test.test(context, parent.permission, parent.depth == 0 ? "" : args[parent.depth - 1], args)) {
                                validFamily = false;
                                break;
                            }
                        }
                        if (validFamily) node.completion.build(context, builder, args);
                    }
                }
                // Always present, so buildSuggestions returns this future rather than filtering
                // getTabCompletions.
                return Optional.of(builder.buildFuture());
            }
            @Override
            public void execute(CommandContext<CommandSourceStack> context, String... args) throws CommandRuntimeException {
                try {
                    // A condition that returns false stops without a message, and a thrown
                    // exception picks which message is sent. A CommandRuntimeException passes
                    // through to handleExecution.
                    for (ExecuteCondition condition : CommandBuilder.this.conditions) {
                        if (!condition.check(context, args)) return;
                    }
                } catch (NoPermissionException e) {
                    MessageUtils.send(CommandBuilder.this.noPerms.get(), context.getSource());
                    return;
                } catch (InvalidArgsException | CommandSyntaxException e) {
                    MessageUtils.send(CommandBuilder.this.invalidArgs.get(), context.getSource());
                    return;
                }
                // The walk goes down one level per argument and takes the first node at each level
                // whose test accepts args[depth - 1]. With args ["give", "bob"], the root accepts
                // "", a depth-1 child must accept "give" and a depth-2 child must accept "bob",
                // and that child's execute runs. When several siblings accept a word, HashSet
                // order decides which one is taken.
                boolean done = false;
                Set<Node> nodes = CommandBuilder.this.mappedNodes.get(0);
                while(!done) {
                    done = true;
                    if(nodes == null || nodes.isEmpty()) break;
                    for (Node node : nodes) {
                        if (node.depth <= args.length) {
                            try {
                                if (!node.test.test(context, node.permission, node.depth == 0 ? "" : args[node.depth - 1], args)) continue;
                                if (node.depth == args.length) {
                                    // Reaching the last argument runs this node's execute, which
                                    // defaults to DO_NOTHING.
                                    node.execute.execute(context, args); return;
                                } else {
                                    nodes = node.children;
                                    done = false;
                                    break;
                                }
                            } catch (NoPermissionException e) {
                                MessageUtils.send(CommandBuilder.this.noPerms.get(), context.getSource());
                                return;
                            } catch (InvalidArgsException | CommandSyntaxException e) {
                                MessageUtils.send(CommandBuilder.this.invalidArgs.get(), context.getSource());
                                return;
                            }
                        }
                        break;
                    }
                }
                // This is reached when no node at some level accepts its argument, or when the
                // level is empty, such as args ["give", "bob", "x"] with no depth-3 nodes.
                MessageUtils.send(CommandBuilder.this.invalidArgs.get(), context.getSource());
            }
        };
    }

}
