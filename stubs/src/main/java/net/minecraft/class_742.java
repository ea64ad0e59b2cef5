// Stand-in for Minecraft's AbstractClientPlayerEntity (intermediary class_742): a player as the local client sees it, with its skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_742 extends class_1657 {
    private final class_8685 skin;

    public class_742(class_638 world, GameProfile profile, class_8685 skin) {
        super(profile);
        this.world = world;
        // Fixed skin; Minecraft reads it from the player list entry.
        this.skin = skin;
    }

    // getSkinTextures
    public class_8685 method_52814() { return skin; }
}
