/*
 * Client-to-server payload carrying one boolean, whether the player's skin uses the slim model.
 */
package me.wellefen.camorpher.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record SkinTypePacket(boolean isSlim) implements class_8710 {
    
    /**
     * Client and server must register this same identifier for the payload to be matched.
     */
    public static final class_8710.class_9154<SkinTypePacket> TYPE = new class_8710.class_9154<>(class_2960.method_60654("camorpher:skin_type_packet"));
    
    /**
     * Writes and reads the single boolean in the same order, so the encoded payload is one
     * boolean.
     */
    public static final class_9139<class_2540, SkinTypePacket> CODEC = class_9139.method_56437(
        (buf, packet) -> buf.method_52964(packet.isSlim),
        buf -> new SkinTypePacket(buf.readBoolean())
    );
    
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
