/*
 * Checks that the graphics mode is locked. An options file saying graphicsMode:0 loads as the
 * constant the test expects, the `graphics fast` and `graphics fancy` commands leave it there, and
 * stop writes graphicsMode:2 back to the file.
 */
package me.wellefen.camorpher.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import me.wellefen.camorpher.TestWorld;

import net.minecraft.class_315;
import net.minecraft.class_5365;
import org.junit.jupiter.api.Test;
import standin.Host;

/** ForceFabulousGraphicsMixin and LockGraphicsButtonMixin through the options' load, the `graphics` line and `stop`. */
class GraphicsLockTest {
    @Test
    void fastIsLoadedAsFabulous_refused_andFabulousWritten() throws IOException {
        Host host = TestWorld.host();
        Path options = host.runDir.resolve("options.txt");
        Files.writeString(options, "graphicsMode:0\nfov:0.5\n");
        // A fresh options object built on the run folder is checked as well as the client's own,
        // so the forced value is shown on the file load itself.
        assertEquals(class_5365.field_25429, new class_315(host.runDir.toFile()).method_42534().method_41753(), "loaded as the client builds it");

        host.handle("graphics fast");
        host.handle("graphics fancy");
        assertEquals(class_5365.field_25429, host.client.field_1690.method_42534().method_41753());
        host.stop();
        assertTrue(Files.readAllLines(options).contains("graphicsMode:2"), "stop writes Fabulous");
    }
}
