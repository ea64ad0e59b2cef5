// Stand-in for Brigadier's ParseResults: the deepest parse of a line (context, nodes passed, where it stopped, errors).
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.List;

public class ParseResults<S> {
    public record Node<S>(CommandNode<S> node, int start, int end) {}

    private final CommandContext<S> context;
    private final List<Node<S>> nodes;
    private final StringReader reader;
    /**
     * A plain list here, whereas Brigadier keys each syntax error in a map by the node that threw
     * it.
     */
    private final List<CommandSyntaxException> exceptions;

    public ParseResults(CommandContext<S> context, List<Node<S>> nodes, StringReader reader, List<CommandSyntaxException> exceptions) {
        this.context = context;
        this.nodes = nodes;
        this.reader = reader;
        this.exceptions = exceptions;
    }

    public CommandContext<S> getContext() { return context; }
    public List<Node<S>> getNodes() { return nodes; }
    public StringReader getReader() { return reader; }
    public List<CommandSyntaxException> getExceptions() { return exceptions; }
}
