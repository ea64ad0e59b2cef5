// Stand-in for Fabric API's ClientPlayNetworking: client receivers, and C2S delivery to the host's server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_742;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    public interface PlayPayloadHandler<T extends class_8710> { void receive(T payload, Context context); }
    public record Context(class_310 client, class_742 player, PacketSender responseSender) {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static PacketSender getSender() { return ClientPlayNetworking::send; }

    public static void send(class_8710 payload) {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) throw new IllegalStateException("Cannot send packets when not in game!");
        String name = mc.field_1724.method_5477().getString();
        // Hands the decoded copy straight to the server receivers on the calling thread, whereas
        // in Fabric API server play handlers run on the server thread.
        ServerPlayNetworking.receive(PayloadTypeRegistry.playC2S().roundTrip(payload, "<- " + name), name);
    }

    // Called by ServerPlayNetworking.send, on the client's executor, with the decoded payload.
    @SuppressWarnings("unchecked")
    public static void receive(class_8710 payload) {
        class_310 mc = class_310.method_1551();
        var h = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479());
        if (h != null) h.receive(payload, new Context(mc, mc.field_1724, getSender()));
    }
}
