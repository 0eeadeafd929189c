// Stand-in for the Paper API (not the real one): particle types.
package org.bukkit;

/** Particle types; some need extra data of their data type to be spawned. */
public enum Particle {
    PORTAL,
    FLAME,
    END_ROD,
    HAPPY_VILLAGER,
    COMPOSTER,
    DUST(DustOptions.class);

    private final Class<?> dataType;

    Particle() {
        this(Void.class);
    }

    Particle(Class<?> dataType) {
        this.dataType = dataType;
    }

    /** The type of data the particle needs, {@code Void.class} for none. */
    public Class<?> getDataType() {
        return dataType;
    }

    /** The data a {@link #DUST} particle needs. */
    public static final class DustOptions {

        /**
         * Uncreatable here, unlike Paper's colour-and-size one.
         */
        private DustOptions() {
        }
    }
}
