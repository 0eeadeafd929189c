package com.example.sethome.command;

import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** Tells {@code /home} subcommands from home names and resolves the owner part of {@code owner:home}. */
public final class HomeTargetResolver {

    /** A resolved player: UUID and display name. */
    public record OwnerRef(UUID uuid, String name) {
    }

    private static final Set<String> SUBCOMMANDS = Set.of("shared", "invite", "uninvite");

    private HomeTargetResolver() {
    }

    public static boolean isSubcommand(String arg) {
        return arg != null && SUBCOMMANDS.contains(arg.toLowerCase(Locale.ROOT));
    }

    /** The online player of that name (any case), else one who has played here before, else empty. */
    public static Optional<OwnerRef> resolveOwner(Player viewer, String name) {
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) {
            return Optional.of(new OwnerRef(online.getUniqueId(), online.getName()));
        }
        OfflinePlayer cached = Bukkit.getOfflinePlayerIfCached(name);
        if (cached != null) {
            return Optional.of(new OwnerRef(cached.getUniqueId(), cached.getName()));
        }
        return Optional.empty();
    }
}
