// Stand-in for Minecraft's CommandSource (intermediary class_2172): the suggestion helper.
package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface class_2172 {
    // suggestMatching: the candidates that start with what is typed, ignoring case
    static CompletableFuture<Suggestions> method_9265(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        // Prefix only; vanilla also matches after an underscore.
        for (String c : candidates) if (c.toLowerCase(Locale.ROOT).startsWith(typed)) builder.suggest(c);
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> method_9265(Stream<String> candidates, SuggestionsBuilder builder) {
        return method_9265((Iterable<String>) candidates::iterator, builder);
    }
}
