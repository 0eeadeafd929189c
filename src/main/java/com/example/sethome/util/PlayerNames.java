package com.example.sethome.util;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/** Display names of players by UUID. */
public final class PlayerNames {

    private PlayerNames() {
    }

    /** The player's name, online or known offline, else the UUID as text. */
    public static String of(UUID uuid) {
        Player online = Bukkit.getPlayer(uuid);
        if (online != null) {
            return online.getName();
        }
        String name = Bukkit.getOfflinePlayer(uuid).getName();
        return name != null ? name : uuid.toString();
    }
}
