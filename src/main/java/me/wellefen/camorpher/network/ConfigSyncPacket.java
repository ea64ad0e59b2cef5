/*
 * Record payload carrying one server setting, whether the first-person hand is enabled, encoded as
 * a single boolean by CODEC and applied by the receiver in ClientMorphHandler.
 */
package me.wellefen.camorpher.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ConfigSyncPacket(boolean enableFirstPersonHand) implements class_8710 {
    /**
     * The client receiver registers against this TYPE.
     */
    public static final class_8710.class_9154<ConfigSyncPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60654("camorpher:config_sync_packet"));
    public static final class_9139<class_2540, ConfigSyncPacket> CODEC = class_9139.method_56437(
            (buf, packet) -> buf.method_52964(packet.enableFirstPersonHand),
            buf -> new ConfigSyncPacket(buf.readBoolean())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
