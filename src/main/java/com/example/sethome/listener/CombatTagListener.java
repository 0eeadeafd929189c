/*
 * Keeps combat tags in step with Bukkit events through the shared CombatTagManager. A landed hit
 * between two players tags both of them. A death or a quit clears that player's tag.
 */
package com.example.sethome.listener;

import com.example.sethome.manager.CombatTagManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/** Tags both players of a player-versus-player hit that lands; clears the tag on death and quit. */
public final class CombatTagListener implements Listener {

    private final CombatTagManager combat;

    public CombatTagListener(CombatTagManager combat) {
        this.combat = combat;
    }

    /**
     * MONITOR with ignoreCancelled runs after other plug-ins have decided and skips hits they
     * cancelled, so a hit blocked in a protected area tags neither player.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onHit(EntityDamageByEntityEvent event) {
        // Only a damager that is itself a Player counts, so a hit from a projectile or any other
        // entity leaves both players untagged.
        if (event.getEntity() instanceof Player victim && event.getDamager() instanceof Player attacker) {
            combat.tag(victim.getUniqueId());
            combat.tag(attacker.getUniqueId());
        }
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        combat.clear(event.getEntity().getUniqueId());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        combat.clear(event.getPlayer().getUniqueId());
    }
}
