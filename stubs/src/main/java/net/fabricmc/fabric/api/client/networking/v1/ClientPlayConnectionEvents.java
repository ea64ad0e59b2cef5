// Stand-in for Fabric API's ClientPlayConnectionEvents: the host fires JOIN / DISCONNECT through invoker().
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_310;
import net.minecraft.class_634;

public final class ClientPlayConnectionEvents {
    public interface Join { void onPlayReady(class_634 handler, PacketSender sender, class_310 client); }
    public interface Disconnect { void onPlayDisconnect(class_634 handler, class_310 client); }

    public static final Event<Join> JOIN = EventFactory.createArrayBacked(Join.class, ls -> (h, s, c) -> { for (Join l : ls) l.onPlayReady(h, s, c); });
    public static final Event<Disconnect> DISCONNECT = EventFactory.createArrayBacked(Disconnect.class, ls -> (h, c) -> { for (Disconnect l : ls) l.onPlayDisconnect(h, c); });
}
