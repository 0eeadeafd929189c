// Stand-in for the Paper API (not the real one): a world of blocks.
package org.bukkit;

import org.bukkit.block.Block;

/** A loaded world: a name, a dimension type and its blocks. */
public interface World {

    String getName();

    Environment getEnvironment();

    /** The lowest block height of the world. */
    int getMinHeight();

    Block getBlockAt(int x, int y, int z);

    /** The dimension type of a world. */
    enum Environment {
        NORMAL,
        NETHER,
        THE_END
    }
}
