// Stand-in for the Paper API (not the real one): the stand-in server's data pack discovery.
package org.bukkit.standin;

import io.papermc.paper.datapack.DatapackRegistrar;
import io.papermc.paper.plugin.lifecycle.event.registrar.RegistrarEvent;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.function.Consumer;

/** Records the data packs plug-ins add while the server discovers packs. */
final class Datapacks implements DatapackRegistrar {

    private final Output output;

    Datapacks(Output output) {
        this.output = output;
    }

    @Override
    public void discoverPack(Path path, String id, Consumer<Configurer> configurer) throws IOException {
        Objects.requireNonNull(id, "id");
        if (!Files.isDirectory(path)) {
            throw new IOException("Not a data pack directory: " + path);
        }
        if (!Files.isRegularFile(path.resolve("pack.mcmeta"))) {
            throw new IOException("No pack.mcmeta in " + path);
        }
        Settings settings = new Settings();
        configurer.accept(settings);
        output.print("[server] datapack " + id + " discovered at " + path
                + " (auto-enable " + settings.autoEnable + ")");
    }

    /** The discovery event, handing out the registrar. */
    record Discovery(DatapackRegistrar registrar) implements RegistrarEvent<DatapackRegistrar> {
    }

    /** The settings a plug-in gives a pack. */
    private static final class Settings implements Configurer {

        private boolean autoEnable;

        @Override
        public Configurer autoEnableOnServerStart(boolean autoEnable) {
            this.autoEnable = autoEnable;
            return this;
        }
    }
}
