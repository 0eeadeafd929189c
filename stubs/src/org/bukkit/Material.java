// Stand-in for the Paper API (not the real one): block materials.
package org.bukkit;

/** The kinds of blocks the stand-in knows. */
public enum Material {
    AIR(false),
    STONE(true),
    DIRT(true),
    GRASS_BLOCK(true),
    GLASS(false),
    LAVA(false),
    WATER(false),
    FIRE(false),
    SOUL_FIRE(false),
    MAGMA_BLOCK(true),
    BUBBLE_COLUMN(false);

    private final boolean occluding;

    Material(boolean occluding) {
        this.occluding = occluding;
    }

    /** Whether this is a full, opaque block. */
    public boolean isOccluding() {
        return occluding;
    }
}
