// Stand-in host line `graphics <fast|fancy|fabulous>`: sets the graphics option as the video settings screen does, then prints the value that holds.
package standin;

import net.minecraft.class_5365;
import net.minecraft.class_7172;

public final class GraphicsLines {
    private GraphicsLines() {}

    static void graphics(Host host, String mode) {
        class_7172<class_5365> option = host.client.field_1690.method_42534();
        class_5365 asked = null;
        for (class_5365 m : class_5365.values()) if (m.toString().equals(mode)) asked = m;
        if (asked == null) throw new IllegalArgumentException("Unknown graphics mode: " + mode);
        option.method_41748(asked);
        System.out.println("graphics " + mode + ": " + option.method_41753());
    }
}
