// Stand-in for the Paper API (not the real one): an entity is hurt by another.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

/** Fired when an entity takes damage from another entity. */
public final class EntityDamageByEntityEvent extends EntityDamageEvent {

    private final Entity damager;

    public EntityDamageByEntityEvent(Entity damager, Entity damagee) {
        super(damagee);
        this.damager = damager;
    }

    public Entity getDamager() {
        return damager;
    }
}
