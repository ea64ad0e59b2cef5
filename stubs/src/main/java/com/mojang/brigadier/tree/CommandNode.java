// Stand-in for Brigadier's CommandNode (literal, argument and root in one): children, requirement, command, suggestions.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type; // null for a literal (and the root)
    private final Predicate<S> requirement;
    private final SuggestionProvider<S> suggestions;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;

    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command, SuggestionProvider<S> suggestions) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
        this.suggestions = suggestions;
    }

    public String getName() { return name; }
    public boolean isLiteral() { return type == null; }
    public Command<S> getCommand() { return command; }
    public Collection<CommandNode<S>> getChildren() { return children.values(); }
    public CommandNode<S> getChild(String name) { return children.get(name); }
    public boolean canUse(S source) { return requirement == null || requirement.test(source); }

    // Registering the same name again merges into the existing node.
    public void addChild(CommandNode<S> node) {
        CommandNode<S> old = children.get(node.name);
        if (old == null) children.put(node.name, node);
        else {
            if (node.command != null) old.command = node.command;
            node.getChildren().forEach(old::addChild);
        }
    }

    // A literal that matches the next word wins; otherwise the argument children are tried.
    public List<CommandNode<S>> getRelevantNodes(StringReader in) {
        String rest = in.getRemaining();
        int sp = rest.indexOf(' ');
        CommandNode<S> lit = children.get(sp < 0 ? rest : rest.substring(0, sp));
        if (lit != null && lit.isLiteral()) return List.of(lit);
        return children.values().stream().filter(c -> !c.isLiteral()).toList();
    }

    public Object parse(StringReader r) throws CommandSyntaxException {
        if (!isLiteral()) return type.parse(r);
        // Moves past the name without checking that the input matches it or that the word ends
        // there, whereas Brigadier's literal node throws in that case.
        r.setCursor(r.getCursor() + name.length());
        return name;
    }

    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> ctx, SuggestionsBuilder b) throws CommandSyntaxException {
        if (isLiteral()) {
            if (name.toLowerCase(Locale.ROOT).startsWith(b.getRemainingLowerCase())) b.suggest(name);
            return b.buildFuture();
        }
        return suggestions != null ? suggestions.getSuggestions(ctx, b) : type.listSuggestions(ctx, b);
    }
}
