/*
 * Reports to the server whether a client could load a custom animation file named for a player,
 * together with the name of whoever ran the command. The codec writes player name, file, validity
 * flag and executor in that order. On read, the executor is optional: if no bytes remain after the
 * flag, it falls back to the player name. The three-argument constructor and sendToServer overload
 * use the same fallback, so senders that omit the executor and frames that end after the flag give
 * the same value.
 */
package me.wellefen.camorpher.network;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public class AnimationValidationPacket implements class_8710 {
    public static final class_8710.class_9154<AnimationValidationPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60654("camorpher:animation_validation"));
    public static final class_9139<class_2540, AnimationValidationPacket> CODEC = class_9139.method_56437(
        (buf, packet) -> {
            buf.method_10814(packet.playerName);
            buf.method_10814(packet.animationFile);
            buf.method_52964(packet.isValid);
            buf.method_10814(packet.commandExecutor);
        },
        buf -> {
            String playerName = buf.method_19772();
            String animationFile = buf.method_19772();
            boolean isValid = buf.readBoolean();
            // A frame that ends after the validity flag still decodes, e.g. bytes for "Alex",
            // "walk", true and nothing more give commandExecutor "Alex" instead of a read past the
            // end.
            String commandExecutor = buf.readableBytes() > 0 ? buf.method_19772() : playerName;
            return new AnimationValidationPacket(playerName, animationFile, isValid, commandExecutor);
        }
    );
    
    private final String playerName;
    private final String animationFile;
    private final boolean isValid;
    private final String commandExecutor; // Player who executed the command
    
    /**
     * Defaults the executor to the player the result is about, matching the decoder's fallback.
     */
    public AnimationValidationPacket(String playerName, String animationFile, boolean isValid) {
        this(playerName, animationFile, isValid, playerName);
    }
    
    public AnimationValidationPacket(String playerName, String animationFile, boolean isValid, String commandExecutor) {
        this.playerName = playerName;
        this.animationFile = animationFile;
        this.isValid = isValid;
        this.commandExecutor = commandExecutor;
    }
    
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    /**
     * Sends with no connection check, unlike AnimationPacket.sendToServer; the callers in
     * ClientMorphHandler run inside a packet receiver, where a connection exists.
     */
    public static void sendToServer(String playerName, String animationFile, boolean isValid, String commandExecutor) {
        AnimationValidationPacket packet = new AnimationValidationPacket(playerName, animationFile, isValid, commandExecutor);
        ClientPlayNetworking.send(packet);
    }
    
    public static void sendToServer(String playerName, String animationFile, boolean isValid) {
        AnimationValidationPacket packet = new AnimationValidationPacket(playerName, animationFile, isValid);
        ClientPlayNetworking.send(packet);
    }
    
    public String getPlayerName() {
        return playerName;
    }
    
    public String getAnimationFile() {
        return animationFile;
    }
    
    public boolean isValid() {
        return isValid;
    }
    
    public String getCommandExecutor() {
        return commandExecutor;
    }
}
