// Stand-in for the Paper API (not the real one): the stand-in server's worlds.
package org.bukkit.standin;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

/** A world whose blocks are all air unless set. */
final class StandInWorld implements World {

    private final String name;
    private final Environment environment;
    private final Map<Position, Material> blocks = new ConcurrentHashMap<>();

    StandInWorld(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public int getMinHeight() {
        // Always -64 whatever the environment, unlike Paper, where Nether and End worlds have a
        // minimum height of 0.
        return -64;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new WorldBlock(this, x, y, z);
    }

    private Material typeAt(int x, int y, int z) {
        return blocks.getOrDefault(new Position(x, y, z), Material.AIR);
    }

    private void setTypeAt(int x, int y, int z, Material type) {
        if (type == Material.AIR) {
            blocks.remove(new Position(x, y, z));
        } else {
            blocks.put(new Position(x, y, z), type);
        }
    }

    /** A block position. */
    private record Position(int x, int y, int z) {
    }

    /** One block of a stand-in world. */
    private record WorldBlock(StandInWorld world, int x, int y, int z) implements Block {

        @Override
        public Material getType() {
            return world.typeAt(x, y, z);
        }

        @Override
        public void setType(Material type) {
            world.setTypeAt(x, y, z, Objects.requireNonNull(type, "type"));
        }

        @Override
        public Block getRelative(BlockFace face) {
            return new WorldBlock(world, x + face.getModX(), y + face.getModY(), z + face.getModZ());
        }
    }
}
