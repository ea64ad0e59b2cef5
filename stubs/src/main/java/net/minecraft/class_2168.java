// Stand-in for Minecraft's ServerCommandSource (intermediary class_2168): who runs a command (level, player, server) and where its output goes.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 {
    /** Where feedback (error=false) and errors (error=true) of this source are written: the console or a player's chat. */
    public interface Output { void send(String line, boolean error); }

    private final Output output;
    private final int level;
    private final class_3222 player;
    private final MinecraftServer server;

    public class_2168(Output output, int level, class_3222 player, MinecraftServer server) {
        this.output = output;
        this.level = level;
        this.player = player;
        this.server = server;
    }

    // hasPermissionLevel
    public boolean method_9259(int level) { return this.level >= level; }

    // sendFeedback; broadcast also tells the other operators online
    public void method_9226(Supplier<class_2561> feedback, boolean broadcast) {
        String text = feedback.get().getString();
        output.send(text, false);
        // Vanilla broadcasts only when the sendCommandFeedback game rule is on; this stub always
        // does.
        if (!broadcast) return;
        String name = player != null ? player.method_5477().getString() : "Server";
        for (class_3222 p : server.method_3760().method_14571())
            if (p != player && p.method_5687(2)) p.method_43496(class_2561.method_43470("[" + name + ": " + text + "]"));
    }

    // sendError
    public void method_9213(class_2561 message) { output.send(message.getString(), true); }

    // getPlayerOrThrow
    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    // getPlayer (null for the console)
    public class_3222 method_44023() { return player; }

    // getServer
    public MinecraftServer method_9211() { return server; }
}
