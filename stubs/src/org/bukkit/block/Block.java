// Stand-in for the Paper API (not the real one): one block of a world.
package org.bukkit.block;

import org.bukkit.Material;

/** A block at a fixed position of a world. */
public interface Block {

    Material getType();

    void setType(Material type);

    /** The neighbouring block on the given side. */
    Block getRelative(BlockFace face);
}
