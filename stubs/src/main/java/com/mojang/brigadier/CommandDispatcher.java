// Stand-in for Brigadier's CommandDispatcher: registers command trees, parses and runs lines, and suggests completions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import java.util.*;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, null, null);

    public CommandNode<S> getRoot() { return root; }

    /**
     * This stub returns whatever child the root holds under that name after addChild. Brigadier
     * returns the built node itself, which is not the node in the tree when a literal of that name
     * was already registered.
     */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader r = parse.getReader();
        if (r.canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().get(0);
            throw new CommandSyntaxException(parse.getNodes().isEmpty() ? "Unknown or incomplete command" : "Incorrect argument for command", r.getString(), r.getCursor());
        }
        CommandContext<S> ctx = parse.getContext();
        if (ctx.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command", r.getString(), r.getCursor());
        return ctx.getCommand().run(ctx);
    }

    public ParseResults<S> parse(String input, S source) {
        return parse(root, new StringReader(input), source, new LinkedHashMap<>(), new ArrayList<>(), null);
    }

    private ParseResults<S> parse(CommandNode<S> node, StringReader in, S source, Map<String, Object> args, List<ParseResults.Node<S>> nodes, Command<S> command) {
        int start = in.getCursor();
        List<CommandSyntaxException> errors = new ArrayList<>();
        ParseResults<S> best = null;
        for (CommandNode<S> child : node.getRelevantNodes(in)) {
            if (!child.canUse(source)) continue;
            StringReader r = new StringReader(in.getString());
            r.setCursor(start);
            Map<String, Object> a = new LinkedHashMap<>(args);
            try {
                Object value = child.parse(r);
                if (r.canRead() && r.peek() != ' ')
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", r.getString(), r.getCursor());
                if (!child.isLiteral()) a.put(child.getName(), value);
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            List<ParseResults.Node<S>> n = new ArrayList<>(nodes);
            n.add(new ParseResults.Node<>(child, start, r.getCursor()));
            ParseResults<S> res;
            if (r.canRead(2) && !child.getChildren().isEmpty()) {
                r.skip();
                res = parse(child, r, source, a, n, child.getCommand());
            } else res = new ParseResults<>(new CommandContext<>(source, in.getString(), a, child.getCommand()), n, r, List.of());
            if (best == null || score(res) > score(best)) best = res;
        }
        return best != null ? best : new ParseResults<>(new CommandContext<>(source, in.getString(), args, command), nodes, in, errors);
    }

    /**
     * This stub ranks candidate parses first by whether all input was read, then by how far the
     * cursor got. Brigadier orders them only by full consumption and then by having no exceptions,
     * keeping the earlier child on a tie.
     */
    private static int score(ParseResults<?> p) {
        return (p.getReader().canRead() ? 0 : 1 << 20) + p.getReader().getCursor();
    }

    // Completions for the word at the end of the parsed line: the children of the last node that ends before it.
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getReader().getString();
        CommandNode<S> parent = root;
        int start = 0;
        for (ParseResults.Node<S> n : parse.getNodes())
            if (n.end() < input.length()) { parent = n.node(); start = n.end() + 1; }
        CommandContext<S> ctx = parse.getContext();
        Map<String, Suggestion> found = new LinkedHashMap<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(ctx.getSource())) continue;
            try {
                for (Suggestion s : child.listSuggestions(ctx, new SuggestionsBuilder(input, start)).join().getList()) found.putIfAbsent(s.getText(), s);
            } catch (Exception ignored) {
            }
        }
        List<Suggestion> list = new ArrayList<>(found.values());
        list.sort((x, y) -> x.getText().compareToIgnoreCase(y.getText()));
        return CompletableFuture.completedFuture(new Suggestions(list));
    }
}
