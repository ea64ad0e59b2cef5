/*
 * Carries a player's full morph state between server and clients: on/off flag, model, a single
 * layer name, an ordered layer list, per-layer textures and a custom animation file. On the
 * server, handle applies a received packet to the named target's PlayerMorphData, rebroadcasts it
 * to that player's trackers and to the player, and marks the saved data as modified. CODEC and the
 * static encode/decode pair use the same wire layout, so a change to one must be made in the
 * other. Constructors copy the list and map, and getters return copies, so a packet cannot be
 * changed through them after creation.
 */
package me.wellefen.camorpher.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.wellefen.camorpher.util.PlayerMorphData;
import me.wellefen.camorpher.world.MorphPlayerSavedData;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public class MorphPacket implements class_8710 {
    public static final class_8710.class_9154<MorphPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60654("camorpher:morph_packet"));
    public static final class_9139<class_2540, MorphPacket> CODEC = class_9139.method_56437(
            (buf, packet) -> {
                // Layout: target name, morphed flag, model, single layer name, count plus layer
                // names, count plus key/value pairs, animation file; each string is written with a
                // length limit of 32767.
                buf.method_10788(packet.targetPlayerName, 32767);
                buf.method_52964(packet.isMorphed);
                buf.method_10788(packet.morphModel, 32767);
                buf.method_10788(packet.layerName, 32767);
                // Write layer names
                buf.method_53002(packet.layerNames.size());
                for (String layerName : packet.layerNames) {
                    buf.method_10788(layerName != null ? layerName : "", 32767);
                }
                // Write layer textures
                buf.method_53002(packet.layerTextures.size());
                for (Map.Entry<String, String> entry : packet.layerTextures.entrySet()) {
                    buf.method_10788(entry.getKey() != null ? entry.getKey() : "", 32767);
                    buf.method_10788(entry.getValue() != null ? entry.getValue() : "", 32767);
                }
                buf.method_10788(packet.customAnimationFile, 32767);
            },
            buf -> {
                // Reads in write order; readInt for the counts has to match how the encoder writes
                // them, or every later field shifts.
                String targetPlayerName = buf.method_19772();
                boolean isMorphed = buf.readBoolean();
                String morphModel = buf.method_19772();
                String layerName = buf.method_19772();
                // Read layer names
                int layerCount = buf.readInt();
                ArrayList<String> layerNames = new ArrayList<>();
                for (int i = 0; i < layerCount; i++) {
                    String name = buf.method_19772();
                    // Empty names are skipped, so the decoded list can be shorter than layerCount,
                    // e.g. a count of 3 with "base", "", "eyes" yields [base, eyes].
                    if (name != null && !name.isEmpty()) {
                        layerNames.add(name);
                    }
                }
                // Read layer textures
                int textureCount = buf.readInt();
                HashMap<String, String> layerTextures = new HashMap<>();
                for (int i = 0; i < textureCount; i++) {
                    String layer = buf.method_19772();
                    String texture = buf.method_19772();
                    // A pair is dropped when either side is empty, and a later duplicate key
                    // overwrites an earlier one.
                    if (layer != null && !layer.isEmpty() && texture != null && !texture.isEmpty()) {
                        layerTextures.put(layer, texture);
                    }
                }
                String customAnimationFile = buf.method_19772();
                return new MorphPacket(targetPlayerName, isMorphed, morphModel, layerName, layerNames, layerTextures, customAnimationFile);
            }
    );
    private final String targetPlayerName;
    private final boolean isMorphed;
    private final String morphModel;
    private final String layerName;
    private final List<String> layerNames;
    private final Map<String, String> layerTextures;
    private final String customAnimationFile;
    
    /**
     * Convenience constructors fill omitted parts with an empty layer name, an empty list and map,
     * and an empty animation file.
     */
    public MorphPacket(String targetPlayerName, boolean isMorphed, String morphModel) {
        this(targetPlayerName, isMorphed, morphModel, "", new ArrayList<>(), new HashMap<>(), "");
    }
    
    public MorphPacket(String targetPlayerName, boolean isMorphed, String morphModel, String layerName) {
        this(targetPlayerName, isMorphed, morphModel, layerName, new ArrayList<>(), new HashMap<>(), "");
    }
    
    public MorphPacket(String targetPlayerName, boolean isMorphed, String morphModel, String layerName, List<String> layerNames) {
        this(targetPlayerName, isMorphed, morphModel, layerName, layerNames, new HashMap<>(), "");
    }
    
    public MorphPacket(String targetPlayerName, boolean isMorphed, String morphModel, String layerName, List<String> layerNames, String customAnimationFile) {
        this(targetPlayerName, isMorphed, morphModel, layerName, layerNames, new HashMap<>(), customAnimationFile);
    }
    
    /**
     * Null layer name, list, map or animation file become empty values, so the encoders always
     * have something to write for them; targetPlayerName and morphModel are stored as given.
     */
    public MorphPacket(String targetPlayerName, boolean isMorphed, String morphModel, String layerName, List<String> layerNames, Map<String, String> layerTextures, String customAnimationFile) {
        this.targetPlayerName = targetPlayerName;
        this.isMorphed = isMorphed;
        this.morphModel = morphModel;
        this.layerName = layerName != null ? layerName : "";
        // Copies the caller's collections so later changes to them do not reach the packet.
        this.layerNames = layerNames != null ? new ArrayList<>(layerNames) : new ArrayList<>();
        this.layerTextures = layerTextures != null ? new HashMap<>(layerTextures) : new HashMap<>();
        this.customAnimationFile = customAnimationFile != null ? customAnimationFile : "";
    }
    
    /**
     * Same layout as the CODEC encoder; keep both and decode in step when fields change.
     */
    public static void encode(MorphPacket packet, class_2540 buffer) {
        buffer.method_10788(packet.targetPlayerName, 32767);
        buffer.method_52964(packet.isMorphed);
        buffer.method_10788(packet.morphModel, 32767);
        buffer.method_10788(packet.layerName, 32767);
        
        // Write layer names
        buffer.method_53002(packet.layerNames.size());
        for (String layerName : packet.layerNames) {
            buffer.method_10788(layerName != null ? layerName : "", 32767);
        }
        
        // Write layer textures
        buffer.method_53002(packet.layerTextures.size());
        for (Map.Entry<String, String> entry : packet.layerTextures.entrySet()) {
            buffer.method_10788(entry.getKey() != null ? entry.getKey() : "", 32767);
            buffer.method_10788(entry.getValue() != null ? entry.getValue() : "", 32767);
        }
        buffer.method_10788(packet.customAnimationFile, 32767);
    }
    
    /**
     * Mirrors the CODEC decoder, including dropping empty layer names and texture pairs.
     */
    public static MorphPacket decode(class_2540 buffer) {
        String targetPlayerName = buffer.method_19772();
        boolean isMorphed = buffer.readBoolean();
        String morphModel = buffer.method_19772();
        String layerName = buffer.method_19772();
        
        // Read layer names
        int layerCount = buffer.readInt();
        ArrayList<String> layerNames = new ArrayList<>();
        for (int i = 0; i < layerCount; i++) {
            String name = buffer.method_19772();
            if (name != null && !name.isEmpty()) {
                layerNames.add(name);
            }
        }
        
        // Read layer textures
        int textureCount = buffer.readInt();
        HashMap<String, String> layerTextures = new HashMap<>();
        for (int i = 0; i < textureCount; i++) {
            String layer = buffer.method_19772();
            String texture = buffer.method_19772();
            if (layer != null && !layer.isEmpty() && texture != null && !texture.isEmpty()) {
                layerTextures.put(layer, texture);
            }
        }
        
        String customAnimationFile = buffer.method_19772();
        return new MorphPacket(targetPlayerName, isMorphed, morphModel, layerName, layerNames, layerTextures, customAnimationFile);
    }
    
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
    
    /**
     * Looks the target up by name through the server's player list and returns without any effect
     * when no match is found; the sending player is only used to reach the server.
     */
    public static void handle(MorphPacket packet, class_3222 player) {
        // Find the target player
        class_3222 targetPlayer = player.field_13995.method_3760().method_14566(packet.targetPlayerName);
        if (targetPlayer == null) {
            return;
        }
        
        // Update the target player's morph data
        PlayerMorphData morphData = new PlayerMorphData();
        // Unlike the client receiver, the model is not checked against detected morphs and the
        // animation file is stored unchecked; a false morphed flag still stores the given model
        // and layers.
        morphData.setMorphed(packet.isMorphed);
        morphData.setMorphModel(packet.morphModel);
        morphData.clearLayerNames();
        for (String layerName : packet.layerNames) {
            morphData.addLayerName(layerName);
        }
        
        // Set layer textures
        for (Map.Entry<String, String> entry : packet.layerTextures.entrySet()) {
            morphData.setLayerTexture(entry.getKey(), entry.getValue());
        }
        
        morphData.setCustomAnimationFile(packet.customAnimationFile);
        PlayerMorphData.set(targetPlayer, morphData);
        
        // Broadcast to all clients tracking this player
        sendToAllClients(targetPlayer, packet);
        
        // Mark world data as dirty if in a server level
        if (targetPlayer.method_37908() instanceof class_3218 serverLevel) {
            // Marks the saved data taken from the level returned by method_30002, not the target's
            // own level, so the same store is marked whichever level the target is in.
            MorphPlayerSavedData.get(serverLevel.method_8503().method_30002()).markModified();
        }
    }
    
    /**
     * Sends to each player tracking the source's chunk and then to the source itself, so the
     * source gets exactly one copy even if it is in the tracker list. Outside a server level it
     * falls back to every player on the server.
     */
    public static void sendToAllClients(class_3222 sourcePlayer, MorphPacket packet) {
        // Check if sourcePlayer has an active connection to avoid NPE
        if (sourcePlayer.field_13987 == null) {
            // With no source connection nobody receives the packet, since this returns before any
            // send.
            return;
        }

        // Get all players tracking the source player's chunk
        if (sourcePlayer.method_37908() instanceof class_3218 serverLevel) {
            serverLevel.method_14178().field_17254
                    .method_17210(sourcePlayer.method_31476(), false)
                    .forEach(player -> {
                        // Ensure the player's connection is not null before sending the packet;
                        // the source, who may be in this list, gets it once below
                        if (player.field_13987 != null && player != sourcePlayer) {
                            ServerPlayNetworking.send(player, packet);
                        }
                    });
            
            // Also send to source player if they have a connection
            if (sourcePlayer.field_13987 != null) {
                ServerPlayNetworking.send(sourcePlayer, packet);
            }
        } else {
            // For non-server levels, send to all players
            for (class_3222 player : sourcePlayer.field_13995.method_3760().method_14571()) {
                // Players with no connection are skipped rather than sent to.
                if (player.field_13987 == null) {
                    continue;
                }
                ServerPlayNetworking.send(player, packet);
            }
        }
    }
    
    public static void sendToClient(class_3222 target, MorphPacket packet) {
        // Sends to one player only, with no connection check, unlike sendToAllClients.
        ServerPlayNetworking.send(target, packet);
    }
    
    // Getters
    public String getTargetPlayerName() {
        return targetPlayerName;
    }
    
    public boolean isMorphed() {
        return isMorphed;
    }
    
    public String getMorphModel() {
        return morphModel;
    }
    
    public String getLayerName() {
        return layerName;
    }
    
    public List<String> getLayerNames() {
        return new ArrayList<>(layerNames);
    }
    
    public String getCustomAnimationFile() {
        return customAnimationFile;
    }
    
    public Map<String, String> getLayerTextures() {
        return new HashMap<>(layerTextures);
    }
}
