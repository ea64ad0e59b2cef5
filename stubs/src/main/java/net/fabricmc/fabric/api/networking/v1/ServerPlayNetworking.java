// Stand-in for Fabric API's ServerPlayNetworking: server receivers, and S2C delivery to the host's one local client.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ServerPlayNetworking {
    public static final Logger LOG = LoggerFactory.getLogger("network");
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    public interface PlayPayloadHandler<T extends class_8710> { void receive(T payload, Context context); }
    public record Context(class_3222 player, PacketSender responseSender) {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static PacketSender getSender(class_3222 player) { return p -> send(player, p); }

    public static void send(class_3222 player, class_8710 payload) {
        String name = player.method_5477().getString();
        class_8710 decoded = PayloadTypeRegistry.playS2C().roundTrip(payload, "-> " + name);
        class_310 mc = class_310.method_1551();
        // Delivers only when the host's local player has the same name, so for any other player
        // the payload is encoded and logged but never arrives, whereas Fabric API sends it over
        // that player's connection.
        if (mc != null && mc.field_1724 != null && name.equals(mc.field_1724.method_5477().getString()))
            mc.execute(() -> ClientPlayNetworking.receive(decoded));
    }

    // Called by ClientPlayNetworking.send with the decoded payload and the local player's name.
    @SuppressWarnings("unchecked")
    public static void receive(class_8710 payload, String playerName) {
        MinecraftServer server = MinecraftServer.getRunning();
        class_3222 player = server == null ? null : server.method_3760().method_14566(playerName);
        if (player == null) { LOG.warn("C2S {} dropped: no server player {}", payload.method_56479(), playerName); return; }
        var h = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479());
        if (h != null) h.receive(payload, new Context(player, getSender(player)));
    }
}
