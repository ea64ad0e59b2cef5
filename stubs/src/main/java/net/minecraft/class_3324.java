// Stand-in for Minecraft's PlayerManager (intermediary class_3324): the server's players and operator levels.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();
    /**
     * Levels live only in memory, keyed by lower-cased name, unlike Minecraft's ops.json, which is
     * keyed by profile.
     */
    private final Map<String, Integer> opLevels = new HashMap<>();

    // getPlayer(name)
    public class_3222 method_14566(String name) {
        for (class_3222 player : players) {
            if (player.method_7334().getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    // getPlayerList
    public List<class_3222> method_14571() { return players; }

    public int getOpLevel(String name) { return opLevels.getOrDefault(name.toLowerCase(), 0); }

    public void setOpLevel(String name, int level) { opLevels.put(name.toLowerCase(), level); }
}
