// Stand-in for Fabric Loader's FabricLoader: only the config folder, set by the host.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path configDir = Path.of("config");

    public static FabricLoader getInstance() { return INSTANCE; }

    public Path getConfigDir() { return configDir; }

    /**
     * Fabric Loader has no such setter.
     */
    public void setConfigDir(Path configDir) { this.configDir = configDir; }
}
