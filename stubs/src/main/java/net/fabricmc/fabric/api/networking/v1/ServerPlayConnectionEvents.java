// Stand-in for Fabric API's ServerPlayConnectionEvents: the host fires JOIN.invoker() when a player is in play.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayConnectionEvents {
    public interface Join { void onPlayReady(class_3244 handler, PacketSender sender, MinecraftServer server); }

    public static final Event<Join> JOIN = EventFactory.createArrayBacked(Join.class, ls -> (h, s, srv) -> { for (Join l : ls) l.onPlayReady(h, s, srv); });
}
