/*
 * Hooks client join and disconnect events to reset client-side morph and animation state and, on
 * join, to tell the server whether the local skin uses the slim model. Both handlers clear
 * animations unconditionally, but clear stored morphs only when method_1542 returns false, the
 * single-player check per the existing comments. Shared renderers are cleared only on disconnect.
 */
package me.wellefen.camorpher.network;

import me.wellefen.camorpher.client.animation.MorphAnimationController;
import me.wellefen.camorpher.client.renderer.SharedRendererManager;
import me.wellefen.camorpher.util.PlayerMorphData;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_8685;

public class ConnectionHandler {
    public static void register() {
        ClientPlayConnectionEvents.JOIN.register(ConnectionHandler::onJoinServer);
        ClientPlayConnectionEvents.DISCONNECT.register(ConnectionHandler::onDisconnect);
    }
    
    private static void onJoinServer(class_634 handler, PacketSender sender, class_310 client) {
        // Only clear morphs when not in single-player
        if (!client.method_1542()) {
            PlayerMorphData.clearAllMorphs();
        }
        // Cleared on every join, so playback from an earlier session does not carry into the new
        // one.
        MorphAnimationController.clearAllAnimations();
        
        // Send skin type to server when joining
        if (client.field_1724 != null) {
            // Sent once at join, so a skin model change after joining is not reported by this
            // handler.
            boolean isSlim = client.field_1724.method_52814().comp_1629().equals(class_8685.class_7920.field_41122);
            ClientPlayNetworking.send(new SkinTypePacket(isSlim));
        }
    }
    
    private static void onDisconnect(class_634 handler, class_310 client) {
        // Only clear morphs when not in single-player
        if (!client.method_1542()) {
            PlayerMorphData.clearAllMorphs();
        }
        MorphAnimationController.clearAllAnimations();
        SharedRendererManager.clearAll();
    }
}
