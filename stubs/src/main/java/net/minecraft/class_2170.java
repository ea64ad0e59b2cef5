// Stand-in for Minecraft's CommandManager (intermediary class_2170): the server's Brigadier dispatcher and its builders.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2170 {
    // RegistrationEnvironment: all, dedicated, integrated
    public enum class_5364 { field_25419, field_25420, field_25421 }

    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    // getDispatcher
    public CommandDispatcher<class_2168> method_9235() { return dispatcher; }

    // literal
    public static LiteralArgumentBuilder<class_2168> method_9247(String name) { return LiteralArgumentBuilder.literal(name); }

    // argument
    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) { return RequiredArgumentBuilder.argument(name, type); }

    /** Host: runs one command line (a leading '/' is dropped); a syntax or unexpected error goes to the source as an error. */
    public int execute(class_2168 source, String line) {
        try {
            return dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            // Vanilla sends the raw message, then a line showing where parsing stopped; this sends
            // one line.
            source.method_9213(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command: " + e));
        }
        return 0;
    }
}
