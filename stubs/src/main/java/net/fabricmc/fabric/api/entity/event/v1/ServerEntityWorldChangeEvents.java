// Stand-in for Fabric API's ServerEntityWorldChangeEvents: the host fires AFTER_PLAYER_CHANGE_WORLD.invoker() after moving a player.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class ServerEntityWorldChangeEvents {
    public interface AfterPlayerChange { void afterChangeWorld(class_3222 player, class_3218 origin, class_3218 destination); }

    public static final Event<AfterPlayerChange> AFTER_PLAYER_CHANGE_WORLD = EventFactory.createArrayBacked(AfterPlayerChange.class, ls -> (p, o, d) -> { for (AfterPlayerChange l : ls) l.afterChangeWorld(p, o, d); });
}
