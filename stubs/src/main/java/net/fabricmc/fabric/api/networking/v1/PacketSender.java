// Stand-in for Fabric API's PacketSender: sends a payload the other way on one connection.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_8710;

public interface PacketSender {
    void sendPacket(class_8710 payload);
}
