// Stand-in for the Paper API (not the real one): a small in-memory Paper server.
package org.bukkit.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/** A small in-memory server that loads the plug-in on the class path and runs console lines. */
public final class StandInServer {

    private static final String DEFAULT_VERSION = "1.21.8";

    private final ServerCore server;
    private final PluginHost host;
    private boolean stopped;

    private StandInServer(ServerCore server) {
        this.server = server;
        this.host = new PluginHost(server);
    }

    /** Starts a server ({@code --folder DIR}, {@code --version V}) and runs standard input until {@code stop}. */
    public static void main(String[] args) throws IOException {
        String folder = "run";
        String version = null;
        for (int i = 0; i < args.length; i += 2) {
            if (i + 1 < args.length && args[i].equals("--folder")) {
                folder = args[i + 1];
            } else if (i + 1 < args.length && args[i].equals("--version")) {
                version = args[i + 1];
            } else {
                System.err.println("usage: StandInServer [--folder DIR] [--version V]");
                return;
            }
        }
        StandInServer server = start(Path.of(folder), version);
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line = in.readLine(); line != null && !line.strip().equals("stop"); line = in.readLine()) {
                server.run(line);
            }
        } finally {
            server.stop();
            System.out.flush();
        }
    }

    /** Starts a server in {@code folder} ({@code null} version means 1.21.8) and loads the plug-in. */
    public static StandInServer start(Path folder, String minecraftVersion) {
        ServerCore core = ServerCore.open(folder, minecraftVersion == null ? DEFAULT_VERSION : minecraftVersion);
        StandInServer server = new StandInServer(core);
        core.thread().execute(server.host::load);
        core.thread().awaitIdle();
        return server;
    }

    /** Runs one console line as typed; returns the lines printed until the main thread was idle. */
    public List<String> run(String consoleLine) {
        synchronized (this) {
            if (stopped) {
                throw new IllegalStateException("The server has stopped");
            }
        }
        if (server.isPrimaryThread()) {
            throw new IllegalStateException("Console lines cannot be run from the main thread");
        }
        int from = server.output().size();
        String line = consoleLine.strip();
        String[] words = line.split("\\s+");
        if (line.isEmpty() || line.startsWith("#")) {
            return List.of();
        } else if (line.equals("stop")) {
            stop();
        } else if (words[0].equals("wait") && !isCommandLine(words)) {
            waitFor(line, words);
        } else {
            server.thread().execute(() -> execute(consoleLine));
            server.thread().awaitIdle();
        }
        return server.output().since(from);
    }

    /** Every line printed since start. */
    public List<String> output() {
        return server.output().since(0);
    }

    /** Disables the plug-in, ends the main thread and clears the facade. */
    public void stop() {
        if (server.isPrimaryThread()) {
            throw new IllegalStateException("The server cannot be stopped from the main thread");
        }
        synchronized (this) {
            if (stopped) {
                return;
            }
            stopped = true;
        }
        server.thread().stop(host::disable);
        server.output().print("[server] stopped");
        server.close();
    }

    private void waitFor(String line, String[] words) {
        double seconds;
        try {
            seconds = words.length == 2 ? Double.parseDouble(words[1]) : -1;
        } catch (NumberFormatException e) {
            seconds = -1;
        }
        if (!(seconds >= 0)) {
            print("unknown line: " + line);
            return;
        }
        try {
            Thread.sleep(Math.round(seconds * 1000));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        server.thread().awaitIdle();
    }

    private static boolean isCommandLine(String[] words) {
        return words.length >= 2 && words[1].startsWith("/");
    }

    /** Runs a console line on the main thread. */
    private void execute(String raw) {
        String line = raw.strip();
        String[] words = line.split("\\s+");
        try {
            if (isCommandLine(words)) {
                CommandSender sender = words[0].equals("console") ? server.getConsoleSender() : online(words[0]);
                server.dispatchCommand(sender, line.substring(line.indexOf('/') + 1));
                return;
            }
            switch (words[0]) {
                case "join" -> join(arguments(words, 1)[0]);
                case "quit" -> quit(online(arguments(words, 1)[0]));
                case "perm" -> perm(arguments(words, 3));
                case "move" -> move(arguments(words, 4));
                case "tp" -> teleport(arguments(words, 5));
                case "damage" -> damage(words);
                case "die" -> server.fire(new PlayerDeathEvent(online(arguments(words, 1)[0])));
                case "setblock" -> setBlock(arguments(words, 5));
                case "tab" -> tab(raw);
                default -> throw new BadLine(null);
            }
        } catch (BadLine e) {
            print(e.getMessage() != null ? e.getMessage() : "unknown line: " + line);
        }
    }

    private void join(String name) {
        StandInPlayer player = server.join(name);
        if (player == null) {
            print(name + " is already online");
            return;
        }
        print(player.getName() + " joined");
        server.fire(new PlayerJoinEvent(player));
    }

    private void quit(StandInPlayer player) {
        server.fire(new PlayerQuitEvent(player));
        server.quit(player);
        print(player.getName() + " left");
    }

    private void perm(String[] args) {
        boolean value = switch (args[2]) {
            case "true" -> true;
            case "false" -> false;
            default -> throw new BadLine(null);
        };
        server.setPermission(server.idOf(args[0]), args[1], value);
    }

    private void move(String[] args) {
        StandInPlayer player = online(args[0]);
        Location from = player.getLocation();
        Location to = new Location(from.getWorld(), number(args[1]), number(args[2]), number(args[3]),
                from.getYaw(), from.getPitch());
        // The player moves whatever the handlers do with the event, since they get a copy of the
        // target, unlike Paper, where cancelling a PlayerMoveEvent or changing its target takes
        // effect.
        server.fire(new PlayerMoveEvent(player, from, to.clone()));
        player.moveTo(to);
    }

    private void teleport(String[] args) {
        StandInPlayer player = online(args[0]);
        World world = world(args[1]);
        Location from = player.getLocation();
        Location to = new Location(world, number(args[2]), number(args[3]), number(args[4]),
                from.getYaw(), from.getPitch());
        // Handlers can neither cancel this teleport nor change where it lands, since they get a
        // copy of the target, unlike Paper, whose PlayerTeleportEvent can be cancelled and given a
        // new destination.
        server.fire(new PlayerTeleportEvent(player, from, to.clone()));
        player.moveTo(to);
    }

    /** {@code damage NAME [ATTACKER [cancelled]]}: {@code cancelled} as a protection plug-in cancels the hit. */
    private void damage(String[] words) {
        boolean cancelled = words.length == 4 && words[3].equals("cancelled");
        if (words.length != 2 && words.length != 3 && !cancelled) {
            throw new BadLine(null);
        }
        StandInPlayer victim = online(words[1]);
        EntityDamageEvent event = words.length == 2 ? new EntityDamageEvent(victim)
                : new EntityDamageByEntityEvent(online(words[2]), victim);
        event.setCancelled(cancelled);
        server.fire(event);
    }

    private void setBlock(String[] args) {
        World world = world(args[0]);
        int x = integer(args[1]);
        int y = integer(args[2]);
        int z = integer(args[3]);
        Material material;
        try {
            material = Material.valueOf(args[4].toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new BadLine(null);
        }
        world.getBlockAt(x, y, z).setType(material);
    }

    /** {@code tab NAME /command args}: a trailing space means an empty last argument. */
    private void tab(String raw) {
        String[] parts = raw.stripLeading().split("\\s+", 3);
        if (parts.length < 3 || !parts[2].startsWith("/")) {
            throw new BadLine(null);
        }
        StandInPlayer player = online(parts[1]);
        String text = parts[2].substring(1);
        int space = text.indexOf(' ');
        String label = space < 0 ? text : text.substring(0, space);
        String[] args = space < 0 ? new String[0] : text.substring(space + 1).split(" ", -1);
        Collection<String> suggestions = server.suggest(player, label, args);
        server.output().print("[" + player.getName() + " tab]"
                + (suggestions.isEmpty() ? "" : " " + String.join(", ", suggestions)));
    }

    /** The words after the keyword, exactly {@code count} of them. */
    private static String[] arguments(String[] words, int count) {
        if (words.length != count + 1) {
            throw new BadLine(null);
        }
        return Arrays.copyOfRange(words, 1, words.length);
    }

    private StandInPlayer online(String name) {
        StandInPlayer player = server.onlinePlayer(name);
        if (player == null) {
            throw new BadLine(name + " is not online");
        }
        return player;
    }

    private World world(String name) {
        World world = server.getWorld(name);
        if (world == null) {
            throw new BadLine("unknown world: " + name);
        }
        return world;
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new BadLine(null);
        }
    }

    private static int integer(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new BadLine(null);
        }
    }

    private void print(String message) {
        server.output().print("[server] " + message);
    }

    /** A console line that cannot be run; the message, when there is one, says why. */
    private static final class BadLine extends RuntimeException {

        BadLine(String message) {
            super(message, null, false, false);
        }
    }
}
