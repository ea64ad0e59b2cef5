// Stand-in for Minecraft's ClientWorld (intermediary class_638): the local client's world and the players it sees.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
    public final List<class_742> players = new ArrayList<>();

    public List<class_742> method_18456() { return players; }
}
