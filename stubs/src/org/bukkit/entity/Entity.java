// Stand-in for the Paper API (not the real one): an entity.
package org.bukkit.entity;

import java.util.UUID;

/** Something that exists in a world. */
public interface Entity {

    UUID getUniqueId();

    String getName();
}
