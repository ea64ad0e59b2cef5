// Stand-in host lines `render` (one frame of every player the local client sees, and what was drawn) and `equip`.
package standin;

import java.util.List;

import me.wellefen.camorpher.util.PlayerMorphData;

import net.minecraft.class_1007;
import net.minecraft.class_1304;
import net.minecraft.class_1306;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_7923;
import net.minecraft.class_9282;
import net.minecraft.class_9334;

public final class RenderLines {
    private RenderLines() {}

    /** Draws one frame of each player the client world holds, through the render dispatcher; prints each one's record. */
    public static void render(Host host) {
        for (class_742 player : host.client.field_1687.method_18456()) {
            for (String line : draw(host, player)) System.out.println(line);
        }
        if (host.client.field_1724 != null) for (String line : firstPersonArm(host, host.client.field_1724)) System.out.println(line);
    }

    /** One player's frame: a header line (name, morph, unavailable), then each render type or note recorded, indented. */
    public static List<String> draw(Host host, class_742 player) {
        class_4597.class_4598 buffers = new class_4597.class_4598();
        host.client.method_1561().method_3954(player, 0, 0, 0, player.field_6283, 1f, new class_4587(), buffers, 0xF000F0);
        String name = player.method_7334().getName();
        PlayerMorphData data = PlayerMorphData.getByName(name);
        String head = name + (data.isMorphed() ? " (morph " + data.getMorphModel() + (data.isModelUnavailable() ? ", model unavailable" : "") + ")" : "") + ":";
        return java.util.stream.Stream.concat(java.util.stream.Stream.of(head), buffers.lines().stream().map(l -> "  " + l)).toList();
    }

    /** The local player's first-person arm, right or left by main arm as the game picks it: a header line, then the record, indented. */
    public static List<String> firstPersonArm(Host host, class_742 player) {
        class_4597.class_4598 buffers = new class_4597.class_4598();
        class_1007 renderer = (class_1007) host.client.method_1561().method_3953(player);
        boolean right = player.method_6068() == class_1306.field_6183;
        if (right) renderer.method_4220(new class_4587(), buffers, 0xF000F0, player);
        else renderer.method_4221(new class_4587(), buffers, 0xF000F0, player);
        String head = player.method_7334().getName() + " first-person " + (right ? "right" : "left") + " arm:";
        return java.util.stream.Stream.concat(java.util.stream.Stream.of(head), buffers.lines().stream().map(l -> "  " + l)).toList();
    }

    /** equip <name> <slot> <item> [dye hex]: on the server player and the client's copy of them. */
    public static void equip(Host host, String[] words) {
        class_1304 slot = switch (words[2]) {
            case "head" -> class_1304.field_6169;
            case "chest" -> class_1304.field_6174;
            case "legs" -> class_1304.field_6172;
            case "feet" -> class_1304.field_6166;
            case "mainhand" -> class_1304.field_6173;
            case "offhand" -> class_1304.field_6171;
            default -> throw new IllegalArgumentException("Unknown slot " + words[2]);
        };
        class_2960 id = class_2960.method_60654(words[3]);
        boolean empty = words[3].equals("air") || words[3].equals("minecraft:air");
        class_1792 item = class_7923.field_41178.method_10223(id);
        if (!empty && class_7923.field_41178.method_10221(item).equals(class_2960.method_60654("air")))
            throw new IllegalArgumentException("Unknown item " + id);
        for (var p : List.of(host.player(words[1]), host.clientPlayer(words[1]))) {
            class_1799 stack = new class_1799(item);
            if (words.length > 4) stack.method_57379(class_9334.field_49644, new class_9282(Integer.parseInt(words[4].replace("#", ""), 16), true));
            p.equip(slot, stack);
        }
        System.out.println(words[1] + " " + words[2] + ": " + (empty ? "nothing" : id + (words.length > 4 ? " dyed " + words[4] : "")));
    }
}
