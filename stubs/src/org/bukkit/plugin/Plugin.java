// Stand-in for the Paper API (not the real one): a loaded plug-in.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

/** A plug-in the server has loaded. */
public interface Plugin {

    String getName();

    boolean isEnabled();

    Logger getLogger();

    /** The plug-in's own folder, {@code plugins/<name>}. */
    File getDataFolder();
}
