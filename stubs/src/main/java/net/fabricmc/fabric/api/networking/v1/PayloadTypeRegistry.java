// Stand-in for Fabric API's PayloadTypeRegistry: the payload codecs of one direction (play S2C or C2S).
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry S2C = new PayloadTypeRegistry("S2C"), C2S = new PayloadTypeRegistry("C2S");
    private final String side;
    private final Map<class_8710.class_9154<?>, class_9139<? super class_2540, ?>> codecs = new HashMap<>();

    private PayloadTypeRegistry(String side) { this.side = side; }

    public static PayloadTypeRegistry playS2C() { return S2C; }
    public static PayloadTypeRegistry playC2S() { return C2S; }

    public synchronized <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super class_2540, T> codec) {
        if (codecs.putIfAbsent(id, codec) != null) throw new IllegalArgumentException("Packet type " + id + " is already registered for " + side);
    }

    @SuppressWarnings("unchecked")
    synchronized class_9139<class_2540, class_8710> codec(class_8710.class_9154<?> id) {
        var c = codecs.get(id);
        if (c == null) throw new IllegalArgumentException("Payload type " + id + " is not registered for " + side);
        return (class_9139<class_2540, class_8710>) c;
    }

    // Encodes with the codec of this direction, logs one line, and returns the payload decoded from those bytes.
    public class_8710 roundTrip(class_8710 payload, String who) {
        var codec = codec(payload.method_56479());
        class_2540 buf = new class_2540();
        codec.encode(buf, payload);
        int bytes = buf.readableBytes();
        class_8710 decoded = codec.decode(buf);
        ServerPlayNetworking.LOG.info("{} {} {} {} ({} bytes)", side, payload.method_56479(), who, fields(decoded), bytes);
        return decoded;
    }

    // The payload's own fields, as the receiver gets them: {name=value, ...}
    private static String fields(Object payload) {
        java.util.StringJoiner out = new java.util.StringJoiner(", ", "{", "}");
        for (java.lang.reflect.Field f : payload.getClass().getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
            try { f.setAccessible(true); out.add(f.getName() + "=" + f.get(payload)); } catch (ReflectiveOperationException | RuntimeException e) { out.add(f.getName()); }
        }
        return out.toString();
    }
}
