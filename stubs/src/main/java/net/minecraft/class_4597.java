// Stand-in for Minecraft's VertexConsumerProvider (intermediary class_4597), and its Immediate (class_4598): the host's buffer source that records what was drawn.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    /** Records, in order, each render type asked for (with its texture) and each note (vanilla draws, items). */
    class class_4598 implements class_4597 {
        public final List<Drawn> drawn = new ArrayList<>();

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            Drawn d = new Drawn(layer.toString(), layer);
            drawn.add(d);
            return d;
        }

        /** Adds a line to the record when the provider is the host's. */
        public static void note(class_4597 provider, String what) {
            if (provider instanceof class_4598 r) r.drawn.add(new Drawn(what, null));
        }

        public List<String> lines() { return drawn.stream().map(Drawn::toString).toList(); }

        /** One entry: a render type's buffer (layer set) or a note (layer null); the parts drawn into it. */
        public static final class Drawn implements class_4588 {
            public final String what;
            public final class_1921 layer;
            public final List<String> parts = new ArrayList<>();

            Drawn(String what, class_1921 layer) { this.what = what; this.layer = layer; }

            @Override public String toString() {
                return what + (parts.isEmpty() ? "" : " " + parts);
            }
        }
    }
}
