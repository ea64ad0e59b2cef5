// Stand-in for Minecraft's ThreadedAnvilChunkStorage (intermediary class_3898): who watches a chunk; every player of the world here.
package net.minecraft;

import java.util.List;

public class class_3898 {
    private final class_3218 world;

    class_3898(class_3218 world) { this.world = world; }

    // getPlayersWatchingChunk
    public List<class_3222> method_17210(class_1923 pos, boolean onlyOnWatchDistanceEdge) {
        // The position is ignored, and the edge-only query is always empty.
        return onlyOnWatchDistanceEdge ? List.of() : world.players();
    }
}
