// Stand-in for the Paper API (not the real one): an online player.
package org.bukkit.entity;

import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.SoundCategory;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.PermissionAttachmentInfo;

/** A player who has joined the server. */
public interface Player extends Entity, CommandSender, OfflinePlayer {

    /** A copy of the player's current location. */
    Location getLocation();

    /** Every permission set for or declared to the player, with its value. */
    Set<PermissionAttachmentInfo> getEffectivePermissions();

    void sendActionBar(Component message);

    void playSound(Location location, String sound, SoundCategory category, float volume, float pitch);

    /** Spawns particles the player sees; a particle that needs data is refused. */
    void spawnParticle(Particle particle, Location location, int count);

    /** Teleports the player; the future completes with whether it worked. */
    CompletableFuture<Boolean> teleportAsync(Location location);
}
