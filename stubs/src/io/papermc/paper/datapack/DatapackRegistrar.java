// Stand-in for the Paper API (not the real one): adds data packs at discovery.
package io.papermc.paper.datapack;

import java.io.IOException;
import java.nio.file.Path;
import java.util.function.Consumer;

/** Adds a plug-in's data packs while the server discovers packs. */
public interface DatapackRegistrar {

    /**
     * Adds the pack in the directory {@code path} under {@code id}.
     *
     * @throws IOException when {@code path} is not a directory holding a {@code pack.mcmeta}
     */
    void discoverPack(Path path, String id, Consumer<Configurer> configurer) throws IOException;

    /** Settings of a pack being discovered. */
    interface Configurer {

        /** Whether the pack is enabled when the server starts. */
        Configurer autoEnableOnServerStart(boolean autoEnable);
    }
}
