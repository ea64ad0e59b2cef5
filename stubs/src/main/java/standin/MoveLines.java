// Stand-in host lines `move <name> <state>` (a player's movement state, set as the game does) and `tick [n]` (game time).
package standin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1839;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_4050;

public final class MoveLines {
    private MoveLines() {}

    private static final double WALK = 0.216, SPRINT = 0.281, SNEAK = 0.3, GLIDE = 1.0; // blocks a tick

    public static void handle(Host host, String[] words) {
        if (words[0].equals("tick")) tick(host, words.length > 1 ? Integer.parseInt(words[1]) : 1);
        else move(host, words[1], words[2]);
    }

    /** Sets the state on the server's player and the client's copy of them; postures (sneak, swim, ride, sleep, fly) last until idle or another. */
    public static void move(Host host, String name, String state) {
        for (class_1657 p : List.of(host.player(name), host.clientPlayer(name))) {
            boolean moving = p.velocity.method_37268() > 0;
            switch (state) {
                case "idle" -> { posture(p, class_4050.field_18076); p.sprinting = false; p.activeHand = null; p.velocity = speed(0); }
                case "walk" -> {
                    if (p.sleeping || p.vehicle != null || p.fallFlying) posture(p, class_4050.field_18076);
                    p.sprinting = false;
                    p.velocity = speed(p.sneaking ? WALK * SNEAK : WALK);
                }
                case "sprint" -> {
                    if (!p.swimming) posture(p, class_4050.field_18076);
                    p.sprinting = true;
                    p.velocity = speed(SPRINT);
                }
                case "sneak" -> { posture(p, class_4050.field_18081); p.sneaking = true; p.sprinting = false; p.velocity = speed(moving ? WALK * SNEAK : 0); }
                case "swim" -> { posture(p, class_4050.field_18079); p.swimming = true; }
                case "ride" -> {
                    posture(p, class_4050.field_18076);
                    p.sprinting = false;
                    p.velocity = speed(0);
                    p.vehicle = new class_1297() {
                        @Override public class_2561 method_5477() { return class_2561.method_43470("Boat"); }
                    };
                }
                case "sleep" -> { posture(p, class_4050.field_18078); p.sleeping = true; p.sprinting = false; p.activeHand = null; p.velocity = speed(0); }
                case "fly" -> { posture(p, class_4050.field_18077); p.fallFlying = true; p.velocity = speed(GLIDE); }
                case "swing" -> { // an attack: the main hand swings (restarted only past half of a swing)
                    if (!p.field_6252 || p.field_6279 >= 3 || p.field_6279 < 0) {
                        p.field_6279 = -1;
                        p.field_6252 = true;
                        p.field_6266 = class_1268.field_5808;
                    }
                }
                case "use" -> { // the main hand's item if it has a use, else the off hand's
                    class_1268 hand = p.method_6047().method_7976() != class_1839.field_8952 ? class_1268.field_5808
                            : p.method_6079().method_7976() != class_1839.field_8952 ? class_1268.field_5810 : null;
                    if (hand == null) throw new IllegalArgumentException(name + " holds nothing to use");
                    p.activeHand = hand;
                    class_1839 action = p.method_5998(hand).method_7976();
                    // These two actions end after a fixed 32 ticks here; in the game each eaten or
                    // drunk item sets its own use duration.
                    p.itemUseTimeLeft = action == class_1839.field_8950 || action == class_1839.field_8946 ? 32 : 72000;
                }
                default -> throw new IllegalArgumentException("Unknown state " + state + " (idle|walk|sprint|sneak|swim|ride|sleep|swing|use|fly)");
            }
        }
        class_1657 p = host.clientPlayer(name);
        System.out.println(name + " " + state + (p.activeHand != null ? ", using " + p.method_6030().method_7909()
                + (p.activeHand == class_1268.field_5808 ? " in the main hand" : " in the off hand") : ""));
    }

    private static class_243 speed(double perTick) {
        return new class_243(0, 0, perTick);
    }

    private static void posture(class_1657 p, class_4050 pose) {
        p.sneaking = p.swimming = p.sleeping = p.fallFlying = false;
        p.vehicle = null;
        p.pose = pose;
    }

    /** n game ticks (20 a second, so this waits n * 50 ms as the game would): ages grow, a swing ends after 6, eating ends after 32. */
    public static void tick(Host host, int n) {
        List<class_1309> all = new ArrayList<>(host.players());
        all.addAll(host.client.field_1687.method_18456());
        for (int i = 0; i < n; i++) {
            for (class_1309 p : all) {
                p.field_6012++;
                // Swings last a fixed 6 ticks here; in the game the swing duration changes with
                // Haste and Mining Fatigue.
                if (p.field_6252 && ++p.field_6279 >= 6) p.field_6252 = false;
                if (!p.field_6252) p.field_6279 = 0;
                if (p.activeHand != null && --p.itemUseTimeLeft <= 0) {
                    class_1839 action = p.method_6030().method_7976();
                    // The stack is not consumed and no finishing effect applies when the use ends,
                    // unlike the game's finishing of an eaten or drunk item.
                    if (action == class_1839.field_8950 || action == class_1839.field_8946) p.activeHand = null;
                }
            }
        }
        try {
            Thread.sleep(50L * n);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.out.println(n + (n == 1 ? " tick" : " ticks") + " passed");
    }
}
