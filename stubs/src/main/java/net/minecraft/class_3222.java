// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222): a player on the host's server.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    public class_3244 field_13987; // set when the player's connection is up

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(profile);
        this.field_13995 = server;
        this.world = world;
    }

    @Override
    public boolean method_5687(int level) {
        return field_13995.method_3760().getOpLevel(profile.getName()) >= level;
    }
}
