// Stand-in for Minecraft's SkinTextures (intermediary class_8685): the skin texture and its arm model.
package net.minecraft;

/**
 * Minecraft's record also holds the texture url, cape, elytra and secure flag.
 */
public record class_8685(class_2960 comp_1626, class_7920 comp_1629) {
    // Model
    public enum class_7920 {
        field_41122, // SLIM
        field_41123  // WIDE
    }
}
