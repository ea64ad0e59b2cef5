/*
 * Wires the server side of morph syncing: receivers for the four client payloads and listeners for
 * join, start-tracking and world-change events. Each payload handler and each join or world-change
 * sync is queued on the server's executor rather than run inline in the callback. Joins and world
 * changes go through syncMorphStateOnJoin, which restores saved morphs, may auto-morph, and
 * resends the player's own morph, while START_TRACKING sends a morphed player's state to each
 * newly tracking viewer. Morph state lives in PlayerMorphData per player; changes are saved by
 * marking MorphPlayerSavedData modified, and all world-level data is read from the overworld.
 */
package me.wellefen.camorpher.network;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.util.Base64;

import me.wellefen.camorpher.caMorpher;
import me.wellefen.camorpher.util.PlayerMorphData;
import me.wellefen.camorpher.world.MorphPlayerSavedData;
import me.wellefen.camorpher.world.MorphWorldData;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class ServerMorphHandler {
    /**
     * Holds the saved-data instance last restored, compared by reference, so restoring happens
     * once per loaded instance rather than once per process.
     */
    private static MorphPlayerSavedData restoredSavedData = null;
    
    public static void register() {
        ServerPlayNetworking.registerGlobalReceiver(MorphPacket.TYPE, (payload, context) -> {
            // The handler is queued on the server executor, so it runs inside the server's task
            // loop instead of directly in the receive callback.
            context.player().field_13995.execute(() -> {
                MorphPacket.handle(payload, context.player());
            });
        });
        
        ServerPlayNetworking.registerGlobalReceiver(AnimationPacket.TYPE, (payload, context) -> {
            context.player().field_13995.execute(() -> {
                handleAnimationPacket(payload, context.player());
            });
        });
        
        ServerPlayNetworking.registerGlobalReceiver(AnimationValidationPacket.TYPE, (payload, context) -> {
            context.player().field_13995.execute(() -> {
                handleAnimationValidation(payload, context.player());
            });
        });
        
        ServerPlayNetworking.registerGlobalReceiver(SkinTypePacket.TYPE, (payload, context) -> {
            context.player().field_13995.execute(() -> {
                handleSkinTypePacket(payload, context.player());
            });
        });
        
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // The player is read from the handler before deferring, so the queued task does not
            // depend on the handler later.
            class_3222 joiningPlayer = handler.field_14140;
            server.execute(() -> {
                syncMorphStateOnJoin(joiningPlayer, server);
            });
        });
        
        EntityTrackingEvents.START_TRACKING.register((trackedEntity, player) -> {
            // Only players carry morph data; other tracked entities are ignored. The packet goes
            // to the viewer alone, so someone who comes into range of a morphed player receives
            // that morph.
            if (trackedEntity instanceof class_3222 trackedPlayer) {
                PlayerMorphData morphData = PlayerMorphData.get(trackedPlayer);
                if (morphData != null && morphData.isMorphed()) {
                    MorphPacket packet = new MorphPacket(
                        trackedPlayer.method_5477().getString(),
                        true,
                        morphData.getMorphModel(),
                        morphData.getLayerName(),
                        morphData.getLayerNames(),
                        morphData.getLayerTextures(),
                        morphData.getCustomAnimationFile()
                    );
                    
                    MorphPacket.sendToClient(player, packet);
                }
            }
        });
        
        // A dimension change repeats the join sync, which resends the player's own morph to that
        // player.
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register((player, origin, destination) -> {
            player.field_13995.execute(() -> {
                syncMorphStateOnJoin(player, player.field_13995);
            });
        });
    }
    
    /**
     * Restores saved morphs once per loaded world, then auto-morphs an unmorphed player or resends
     * an existing morph to the joining player only.
     */
    private static void syncMorphStateOnJoin(class_3222 joiningPlayer, MinecraftServer server) {
        String joiningPlayerName = joiningPlayer.method_5477().getString();
        caMorpher.LOGGER.info("Synchronizing morph state for " + joiningPlayerName);
        
        // Saved data and the auto-morph setting always come from the overworld, whatever dimension
        // the player is in.
        class_3218 overworld = server.method_30002();
        
        // Disk data is restored into memory on the first join or world change after a world's
        // saved data is loaded, so a second world opened in the same process restores its own.
        MorphPlayerSavedData savedData = MorphPlayerSavedData.get(overworld);
        if (savedData != restoredSavedData) {
            savedData.restoreToMemory();
            restoredSavedData = savedData;
            caMorpher.LOGGER.info("Restored morph states from disk");
        }
        
        MorphWorldData worldData = MorphWorldData.get(overworld);
        PlayerMorphData morphData = PlayerMorphData.get(joiningPlayer);
        boolean justMorphed = false;
        
        // Auto-morph applies only to unmorphed players, so a morph restored from disk is kept.
        if (worldData.isAutoMorphEnabled() && !morphData.isMorphed()) {
            String model = isSlimSkin(joiningPlayer) ? "player_slim" : "player_wide";
            
            morphData.setMorphed(true);
            morphData.setMorphModel(model);
            
            PlayerMorphData.set(joiningPlayer, morphData);
            
            MorphPacket packet = new MorphPacket(
                joiningPlayerName,
                true,
                model,
                morphData.getLayerName(),
                morphData.getLayerNames(),
                morphData.getLayerTextures(),
                morphData.getCustomAnimationFile()
            );
            
            // justMorphed then stops the self-send below, since this packet was just broadcast.
            MorphPacket.sendToAllClients(joiningPlayer, packet);
            justMorphed = true;
            
            // Marking the saved data modified lets the new auto-morph persist.
            savedData.markModified();
        }
        
        // Covers players already morphed, for example restored from disk or before a world change;
        // other viewers get the morph through START_TRACKING instead.
        if (!justMorphed && morphData.isMorphed()) {
            MorphPacket selfPacket = new MorphPacket(
                joiningPlayerName,
                true,
                morphData.getMorphModel(),
                morphData.getLayerName(),
                morphData.getLayerNames(),
                morphData.getLayerTextures(),
                morphData.getCustomAnimationFile()
            );
            MorphPacket.sendToClient(joiningPlayer, selfPacket);
        }
    }
    
    /**
     * The slim flag from a client's SkinTypePacket takes priority; otherwise the profile's
     * textures property is Base64-decoded and searched for the slim model marker. Missing profile
     * or property, invalid Base64 or an empty property collection all end as false, that is, wide.
     */
    private static boolean isSlimSkin(class_3222 player) {
        PlayerMorphData data = PlayerMorphData.get(player);
        if (data.isSlim()) return true;
        
        try {
            GameProfile profile = player.method_7334();
            if (profile == null || !profile.getProperties().containsKey("textures")) {
                return false;
            }
            
            // Only the first textures property is read.
            Property property = profile.getProperties().get("textures").iterator().next();
            String value = property.value();
            
            String decoded = new String(Base64.getDecoder().decode(value));
            // A literal substring match: the marker must appear with no whitespace around the
            // colon.
            return decoded.contains("\"model\":\"slim\"");
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * The packet is relayed only for senders at permission level 2 or above who are morphed;
     * others get a message or are ignored, and any exception is swallowed.
     */
    private static void handleAnimationPacket(AnimationPacket packet, class_3222 player) {
        try {
            // Verificar permisos del jugador
            if (!player.method_5687(2)) {
                player.method_43496(class_2561.method_43470("Only operators can use animations").method_27692(class_124.field_1061));
                return;
            }
            
            // Verificar que el jugador esté morfeado
            PlayerMorphData morphData = PlayerMorphData.get(player);
            if (morphData == null || !morphData.isMorphed()) {
                return;
            }
            
            // Reenviar la animación a los clientes
            sendAnimationToAllClients(packet, player.field_13995);
            
        } catch (Exception e) {
        }
    }
    
    /**
     * Sends to every other player tracking the source's chunk (a list that may hold the source),
     * then once to the source itself. If the named player is offline or not in a server world,
     * every online player receives the packet instead.
     */
    public static void sendAnimationToAllClients(AnimationPacket packet, MinecraftServer server) {
        try {
            // The source is found by the name inside the packet, not by the connection it arrived
            // on.
            class_3222 sourcePlayer = server.method_3760().method_14566(packet.getPlayerName());
            if (sourcePlayer != null && sourcePlayer.method_37908() instanceof class_3218 serverLevel) {
                // Jugadores que siguen el chunk del origen, más el propio origen
                serverLevel.method_14178().field_17254.method_17210(sourcePlayer.method_31476(), false)
                    .forEach(player -> {
                        // The source is skipped here because it receives exactly one copy on the
                        // next send.
                        if (player != sourcePlayer) {
                            ServerPlayNetworking.send(player, packet);
                        }
                    });
                ServerPlayNetworking.send(sourcePlayer, packet);
            } else {
                // Fallback broadcast to every online player. Any exception in either branch is
                // swallowed, so sends already made stand.
                for (class_3222 player : server.method_3760().method_14571()) {
                    ServerPlayNetworking.send(player, packet);
                }
            }
            
        } catch (Exception e) {
        }
    }
    
    /**
     * Invalid results are dropped; a valid one is only logged at debug level and changes no state.
     */
    private static void handleAnimationValidation(AnimationValidationPacket packet, class_3222 player) {
        if (!packet.isValid()) {
            return;
        }
        
        // Log informativo
        caMorpher.LOGGER.debug("Animation file '{}' validated for {}", 
            packet.getAnimationFile(), packet.getPlayerName());
    }
    
    private static void handleSkinTypePacket(SkinTypePacket packet, class_3222 player) {
        PlayerMorphData data = PlayerMorphData.get(player);
        
        // The slim flag is stored even with auto-morph off, so a later isSlimSkin call sees it.
        data.setSlim(packet.isSlim());
        
        class_3218 overworld = player.field_13995.method_30002();
        MorphWorldData worldData = MorphWorldData.get(overworld);
        
        if (worldData.isAutoMorphEnabled()) {
            String currentModel = data.getMorphModel();
            // Default morphs are the two player models; any other model counts as a custom morph.
            boolean isDefaultMorph = currentModel.equals("player_wide") || currentModel.equals("player_slim");
            
            // Re-morph when unmorphed, or when a default morph's slimness disagrees with the
            // packet. Example: morphed as player_wide, packet isSlim true gives true != false, so
            // it switches to player_slim; a custom model with isDefaultMorph false is left
            // unchanged.
            if (!data.isMorphed() || (isDefaultMorph && packet.isSlim() != currentModel.equals("player_slim"))) {
                String targetModel = packet.isSlim() ? "player_slim" : "player_wide";
                
                data.setMorphed(true);
                data.setMorphModel(targetModel);
                
                PlayerMorphData.set(player, data);
                
                MorphPacket morphPacket = new MorphPacket(
                    player.method_5477().getString(),
                    true,
                    targetModel,
                    data.getLayerName(),
                    data.getLayerNames(),
                    data.getLayerTextures(),
                    data.getCustomAnimationFile()
                );
                
                MorphPacket.sendToAllClients(player, morphPacket);
                
                // Marks the saved data modified so the switched model is persisted.
                MorphPlayerSavedData.get(overworld).markModified();
            }
        }
    }
}
