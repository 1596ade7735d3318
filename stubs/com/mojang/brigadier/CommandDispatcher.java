// Stand-in for Brigadier's CommandDispatcher: the command tree; parses a command line node by node (literal words,
// typed arguments, requirements), runs the reached node's command, and lists suggestions for a partial line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command, see below for error";
    private final RootCommandNode<S> root = new RootCommandNode<>();

    private record Parsed<S>(CommandNode<S> node, Map<String, Object> arguments) {}

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Parsing and running happen in one call here, and only the reached node's own command runs;
     * Brigadier's dispatcher also follows redirects and forks, which this stub does not.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parsed<S> parsed = parse(root, new StringReader(input), source, new HashMap<>());
        if (parsed.node().getCommand() == null) throw new CommandSyntaxException(UNKNOWN);
        return parsed.node().getCommand().run(new CommandContext<>(source, input, parsed.arguments()));
    }

    // Depth first over the usable children, literals before arguments; the failure that got furthest is reported.
    private Parsed<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        int errorAt = -1;
        List<CommandNode<S>> children = new ArrayList<>(node.getChildren());
        children.sort(Comparator.comparing(c -> c instanceof LiteralCommandNode ? 0 : 1));
        for (CommandNode<S> child : children) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> childArgs = new HashMap<>(args);
            try {
                child.parse(reader, childArgs);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                }
                if (!reader.canRead()) return new Parsed<>(child, childArgs);
                reader.skip();
                return parse(child, reader, source, childArgs);
            } catch (CommandSyntaxException e) {
                boolean mismatch = child instanceof LiteralCommandNode && reader.getCursor() == start;
                if (!mismatch && reader.getCursor() > errorAt) {
                    error = e;
                    errorAt = reader.getCursor();
                }
            }
        }
        reader.setCursor(start);
        if (error != null) throw error;
        throw new CommandSyntaxException(node == root ? UNKNOWN : "Incorrect argument for command");
    }

    /** Stand-in for getCompletionSuggestions(parse(...)): suggestions for the last word of a partial line. */
    public Suggestions suggest(String input, S source) {
        int split = input.lastIndexOf(' ') + 1;
        CommandNode<S> node = root;
        Map<String, Object> args = new HashMap<>();
        if (split > 0) {
            try {
                Parsed<S> parsed = parse(root, new StringReader(input.substring(0, split - 1)), source, args);
                node = parsed.node();
                args = parsed.arguments();
            } catch (CommandSyntaxException e) {
                return new Suggestions(List.of());
            }
        }
        CommandContext<S> context = new CommandContext<>(source, input, args);
        List<Suggestion> all = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            SuggestionsBuilder builder = new SuggestionsBuilder(input, split);
            if (child instanceof LiteralCommandNode<S> literal) {
                if (literal.getLiteral().startsWith(builder.getRemainingLowerCase())) builder.suggest(literal.getLiteral());
                all.addAll(builder.build().getList());
            } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                SuggestionProvider<S> custom = argument.getCustomSuggestions();
                try {
                    // The future is joined at once, so a slow provider blocks here; Brigadier's
                    // getCompletionSuggestions hands back a future instead.
                    Suggestions found = custom != null ? custom.getSuggestions(context, builder).join()
                            : argument.getType().listSuggestions(context, builder).join();
                    all.addAll(found.getList());
                } catch (CommandSyntaxException e) {
                    // no suggestions from this node
                }
            }
        }
        // Equal texts from different nodes are all kept, and the list is sorted by text alone,
        // whereas Brigadier's merge of suggestions drops duplicates.
        all.sort(Comparator.comparing(Suggestion::getText));
        return new Suggestions(all);
    }
}
