/*
 * Checks that license validation fails with an empty key and then writes a template file holding
 * an empty license. It also checks that validation still fails for a non-empty key, after which
 * the manager reports no valid license.
 */
package me.wellefen.camorpher.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import me.wellefen.camorpher.TestWorld;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;

class LicenseManagerTest {
    @Test
    void anEmptyKeyWritesTheTemplateAndAnyKeyIsRefusedWithoutTheApi() throws Exception {
        TestWorld.host();
        Path file = FabricLoader.getInstance().getConfigDir().resolve("caMorpher/license.json");
        // Removing the file first makes the first validation start with no license file, so the
        // template it writes can be compared byte for byte.
        Files.deleteIfExists(file);

        assertFalse(LicenseManager.getInstance().validateAndInitialize());
        assertEquals("", LicenseConfig.load().getLicense());
        assertEquals("{\n  \"license\": \"\"\n}", Files.readString(file));

        Files.writeString(file, "{\"license\": \"ABCD-1234\"}");
        assertFalse(LicenseManager.getInstance().validateAndInitialize());
        assertFalse(LicenseManager.getInstance().isLicenseValid());
        Files.writeString(file, "{\"license\": \"\"}");
    }
}
