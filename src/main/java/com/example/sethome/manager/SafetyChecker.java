/*
 * Decides whether a teleport destination is acceptable by inspecting the feet block, the block
 * above it and the block below, according to the configured safety switches read on every call.
 */
package com.example.sethome.manager;

import com.example.sethome.config.PluginConfig;

import java.util.function.Supplier;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

/**
 * Conservative landing checks derived purely from the destination blocks and
 * the configured safety options.
 */
public final class SafetyChecker {

    private final Supplier<PluginConfig> config;

    public SafetyChecker(Supplier<PluginConfig> config) {
        this.config = config;
    }

    public boolean isSafe(Location location) {
        PluginConfig.Safety safety = config.get().safety();
        // With safety checks disabled, every location counts as safe.
        if (!safety.enabled()) {
            return true;
        }
        World world = location.getWorld();
        if (world == null) {
            return false;
        }
        // Positions below the world's minimum height count as void.
        if (safety.avoidVoid() && location.getY() < world.getMinHeight()) {
            return false;
        }

        Block feet = location.getBlock();
        Block head = feet.getRelative(BlockFace.UP);
        // A view-occluding block in either cell the player would occupy makes the spot unsafe,
        // regardless of the hazard options.
        if (feet.getType().isOccluding() || head.getType().isOccluding()) {
            return false;
        }
        if (isHazard(feet.getType(), safety) || isHazard(head.getType(), safety)) {
            return false;
        }
        // Lava directly under the feet is also rejected when lava avoidance is on.
        if (safety.avoidLava() && feet.getRelative(BlockFace.DOWN).getType() == Material.LAVA) {
            return false;
        }
        return true;
    }

    private static boolean isHazard(Material material, PluginConfig.Safety safety) {
        if (safety.avoidLava() && material == Material.LAVA) {
            return true;
        }
        if (safety.avoidFire() && (material == Material.FIRE || material == Material.SOUL_FIRE)) {
            return true;
        }
        // Magma blocks count as a hazard when either lava or fire avoidance is enabled.
        if ((safety.avoidLava() || safety.avoidFire()) && material == Material.MAGMA_BLOCK) {
            return true;
        }
        return safety.avoidWater() && (material == Material.WATER || material == Material.BUBBLE_COLUMN);
    }
}
