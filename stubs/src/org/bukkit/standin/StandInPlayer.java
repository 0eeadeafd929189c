// Stand-in for the Paper API (not the real one): the stand-in server's players.
package org.bukkit.standin;

import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.permissions.PermissionAttachmentInfo;

/** A player who has joined during this run; one object per player, online or not. */
final class StandInPlayer implements Player {

    private final ServerCore server;
    private final UUID id;
    private final String name;
    private volatile Location location;
    private volatile boolean online;

    StandInPlayer(ServerCore server, UUID id, String name, Location spawn) {
        this.server = server;
        this.id = id;
        this.name = name;
        this.location = spawn.clone();
    }

    /** Brings the player online. */
    void joined() {
        online = true;
    }

    void left() {
        online = false;
    }

    void moveTo(Location to) {
        location = to.clone();
    }

    void showDialog(String snbt) {
        tell(" dialog", snbt);
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.hasPermission(id, permission);
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return server.effectivePermissions(id);
    }

    @Override
    public void sendMessage(Component message) {
        tell("", Output.render(message));
    }

    @Override
    public void sendActionBar(Component message) {
        tell(" actionbar", Output.render(message));
    }

    @Override
    public void playSound(Location location, String sound, SoundCategory category, float volume, float pitch) {
        tell(" sound", Objects.requireNonNull(sound, "sound"));
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count) {
        if (particle.getDataType() != Void.class) {
            throw new IllegalArgumentException("Particle " + particle + " needs data of type "
                    + particle.getDataType().getSimpleName());
        }
        tell(" particle", particle + " x" + count);
    }

    /**
     * The future completes at once and the event cannot stop or redirect the teleport, since
     * handlers get a copy of the target, unlike Paper, where a cancelled PlayerTeleportEvent
     * completes the future with false and setTo changes the destination.
     */
    @Override
    public CompletableFuture<Boolean> teleportAsync(Location location) {
        if (location.getWorld() == null) {
            throw new IllegalArgumentException("Location has no world");
        }
        if (!online) {
            return CompletableFuture.completedFuture(false);
        }
        Location target = location.clone();
        server.fire(new PlayerTeleportEvent(this, getLocation(), target.clone()));
        this.location = target;
        return CompletableFuture.completedFuture(true);
    }

    private void tell(String channel, String text) {
        if (online) {
            server.output().print("[" + name + channel + "] " + text);
        }
    }
}
