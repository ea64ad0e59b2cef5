/*
 * Carries a request to play or stop a named animation on a named player, plus loop and force-reset
 * flags, as a custom network payload. CODEC ties the wire format to write and the buffer
 * constructor, which must read the fields in the order write emits them: player name, animation
 * name, loop flag, force-reset flag. sendToServer posts the payload through Fabric client
 * networking after a connection check.
 */
package me.wellefen.camorpher.network;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public class AnimationPacket implements class_8710 {
    /**
     * The client receiver in ClientMorphHandler registers against this same TYPE, so both sides
     * must use this identifier for the payload to be routed.
     */
    public static final class_8710.class_9154<AnimationPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("camorpher", "animation"));
    public static final class_9139<class_2540, AnimationPacket> CODEC = class_9139.method_56437(
            (buf, packet) -> {
                packet.write(buf);
            },
            buf -> new AnimationPacket(buf)
    );
    
    private final String playerName;
    private final String animationName;
    private final boolean isLoop;
    private final boolean forceReset;

    /**
     * The shorter constructors set any flag they omit to false.
     */
    public AnimationPacket(String playerName, String animationName) {
        this(playerName, animationName, false, false);
    }

    public AnimationPacket(String playerName, String animationName, boolean isLoop) {
        this(playerName, animationName, isLoop, false);
    }

    public AnimationPacket(String playerName, String animationName, boolean isLoop, boolean forceReset) {
        this.playerName = playerName;
        this.animationName = animationName;
        this.isLoop = isLoop;
        this.forceReset = forceReset;
    }

    /**
     * Read order must match write exactly; swapping two reads would shift every later value, e.g.
     * the loop flag would be read from the first byte of a string.
     */
    public AnimationPacket(class_2540 buf) {
        this.playerName = buf.method_19772();
        this.animationName = buf.method_19772();
        this.isLoop = buf.readBoolean();
        this.forceReset = buf.readBoolean();
    }

    public void write(class_2540 buf) {
        buf.method_10814(this.playerName);
        buf.method_10814(this.animationName);
        buf.method_52964(this.isLoop);
        buf.method_52964(this.forceReset);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public String getPlayerName() {
        return this.playerName;
    }

    public String getAnimationName() {
        return this.animationName;
    }

    public boolean isLoop() {
        return this.isLoop;
    }

    public boolean isForceReset() {
        return this.forceReset;
    }

    public static class_8710.class_9154<AnimationPacket> getType() {
        return TYPE;
    }

    public void sendToServer() {
        // When this accessor returns null the call does nothing, so sending with no connection is
        // silently dropped rather than raising an error.
        if (class_310.method_1551().method_1562() != null) {
            ClientPlayNetworking.send(this);
        }
    }
}
