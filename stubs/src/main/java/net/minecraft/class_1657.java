// Stand-in for Minecraft's PlayerEntity (intermediary class_1657): profile, chat and the saved tag that PlayerMixin hooks.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    protected final GameProfile profile;
    public boolean spectator;

    protected class_1657(GameProfile profile) {
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile method_7334() { return profile; }

    @Override
    public class_2561 method_5477() { return class_2561.method_43470(profile.getName()); }

    public boolean method_7325() { return spectator; }

    // sendMessage: a chat line to this player
    public void method_43496(class_2561 message) {
        System.out.println("[chat " + profile.getName() + "] " + message.getString());
    }

    // writeCustomDataToNbt
    public void method_5652(class_2487 tag) {
        // Vanilla saves inventory and more; this stub saves only the name.
        tag.method_10582("Name", profile.getName());
    }

    // readCustomDataFromNbt
    public void method_5749(class_2487 tag) {
    }
}
