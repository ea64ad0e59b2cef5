/*
 * Registers the mod's payload types and codecs with Fabric's PayloadTypeRegistry, in the
 * server-to-client (playS2C) and client-to-server (playC2S) registries. Both entry points share
 * the seven static flags, so whichever runs first does each registration and the other skips it,
 * and a process that runs both registers each pair at most once. MorphPacket and AnimationPacket
 * use the same TYPE and CODEC in both directions, which is why each has one flag per direction.
 * registerServerPayloads covers all seven pairs, while registerClientPayloads covers six and
 * leaves MorphPacket's C2S entry to the server method.
 */
package me.wellefen.camorpher.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

public class NetworkRegistry {
    
    /**
     * Each flag is set right after its register call and never reset, so a registration happens
     * once for the life of the loaded class.
     */
    private static boolean morphPacketS2CRegistered = false;
    private static boolean animationPacketS2CRegistered = false;
    private static boolean morphPacketC2SRegistered = false;
    private static boolean animationPacketC2SRegistered = false;
    private static boolean animationValidationPacketC2SRegistered = false;
    private static boolean skinTypePacketC2SRegistered = false;
    private static boolean configSyncPacketRegistered = false;
    
    /**
     * The order relative to registerClientPayloads does not matter for the end result, since pairs
     * already done are skipped by their flag.
     */
    public static void registerServerPayloads() {
        if (!morphPacketS2CRegistered) {
            PayloadTypeRegistry.playS2C().register(MorphPacket.TYPE, MorphPacket.CODEC);
            morphPacketS2CRegistered = true;
        }
        
        if (!animationPacketS2CRegistered) {
            PayloadTypeRegistry.playS2C().register(AnimationPacket.TYPE, AnimationPacket.CODEC);
            animationPacketS2CRegistered = true;
        }
        
        if (!morphPacketC2SRegistered) {
            PayloadTypeRegistry.playC2S().register(MorphPacket.TYPE, MorphPacket.CODEC);
            morphPacketC2SRegistered = true;
        }
        
        if (!animationPacketC2SRegistered) {
            PayloadTypeRegistry.playC2S().register(AnimationPacket.TYPE, AnimationPacket.CODEC);
            animationPacketC2SRegistered = true;
        }
        
        if (!animationValidationPacketC2SRegistered) {
            PayloadTypeRegistry.playC2S().register(AnimationValidationPacket.TYPE, AnimationValidationPacket.CODEC);
            animationValidationPacketC2SRegistered = true;
        }
        
        if (!skinTypePacketC2SRegistered) {
            PayloadTypeRegistry.playC2S().register(SkinTypePacket.TYPE, SkinTypePacket.CODEC);
            skinTypePacketC2SRegistered = true;
        }
        
        if (!configSyncPacketRegistered) {
            PayloadTypeRegistry.playS2C().register(ConfigSyncPacket.TYPE, ConfigSyncPacket.CODEC);
            configSyncPacketRegistered = true;
        }
    }
    
    /**
     * ConfigSyncPacket is registered only server-to-client here too, so it can only travel from
     * server to client.
     */
    public static void registerClientPayloads() {
        if (!morphPacketS2CRegistered) {
            PayloadTypeRegistry.playS2C().register(MorphPacket.TYPE, MorphPacket.CODEC);
            morphPacketS2CRegistered = true;
        }
        
        if (!animationPacketS2CRegistered) {
            PayloadTypeRegistry.playS2C().register(AnimationPacket.TYPE, AnimationPacket.CODEC);
            animationPacketS2CRegistered = true;
        }
        
        if (!animationPacketC2SRegistered) {
            PayloadTypeRegistry.playC2S().register(AnimationPacket.TYPE, AnimationPacket.CODEC);
            animationPacketC2SRegistered = true;
        }
        
        if (!animationValidationPacketC2SRegistered) {
            PayloadTypeRegistry.playC2S().register(AnimationValidationPacket.TYPE, AnimationValidationPacket.CODEC);
            animationValidationPacketC2SRegistered = true;
        }
        
        if (!skinTypePacketC2SRegistered) {
            PayloadTypeRegistry.playC2S().register(SkinTypePacket.TYPE, SkinTypePacket.CODEC);
            skinTypePacketC2SRegistered = true;
        }
        
        if (!configSyncPacketRegistered) {
            PayloadTypeRegistry.playS2C().register(ConfigSyncPacket.TYPE, ConfigSyncPacket.CODEC);
            configSyncPacketRegistered = true;
        }
    }
}
