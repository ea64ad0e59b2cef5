// Stand-in for Minecraft's EntityArgumentType (intermediary class_2186): a players argument (a name, @a, @s) resolved against the server.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class class_2186 implements ArgumentType<String> {
    // players
    public static class_2186 method_9308() { return new class_2186(); }

    // getPlayers
    public static Collection<class_3222> method_9312(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        class_2168 source = context.getSource();
        List<class_3222> all = source.method_9211().method_3760().method_14571();
        List<class_3222> found = new ArrayList<>();
        // Vanilla needs permission level 2 for selectors; not checked here.
        if (selector.equals("@a")) found.addAll(all);
        else if (selector.equals("@s")) {
            if (source.method_44023() != null) found.add(source.method_44023());
        } else {
            class_3222 p = source.method_9211().method_3760().method_14566(selector);
            if (p != null) found.add(p);
        }
        if (found.isEmpty()) throw new CommandSyntaxException("No player was found");
        return found;
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String s = reader.getString().substring(start, reader.getCursor());
        // Only @a and @s; vanilla also takes @p, @r, @e and bracketed arguments.
        if (s.startsWith("@") && !s.equals("@a") && !s.equals("@s")) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Unknown selector type '" + s + "'", reader.getString(), start);
        }
        return s;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> names = new ArrayList<>(List.of("@a", "@s"));
        if (context.getSource() instanceof class_2168 source)
            for (class_3222 p : source.method_9211().method_3760().method_14571()) names.add(p.method_5477().getString());
        return class_2172.method_9265(names, builder);
    }
}
