/*
 * Drives the plug-in's commands through the test server started by PluginFixture. Each test types
 * lines as a player or as the console and asserts the exact lines printed back. Player output is
 * prefixed with the player's name and the channel, such as actionbar or tab. Every test starts
 * from FAST (no warmup, no cooldown), either directly or through with, which merges in only the
 * settings that test exercises.
 */
package com.example.sethome;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** /sethome, /home, /delhome, sharing, reload and tab completion, typed at the stand-in server. */
class HomeCommandsTest extends PluginFixture {

    @Test
    void setHomeCreatesUpdatesRefusesBadNamesAndKeepsTheLimit() throws Exception {
        // A limit of 1 makes the second distinct name hit the cap until a limit permission raises
        // it.
        start(null, with(Map.of("default-limit", 1)));
        run("join alice");
        // The typed name Base is stored lower-cased, which is why the next command with base
        // reports an update instead of adding a second home.
        assertPrinted(run("alice /sethome Base"), "[alice actionbar] Home base created.");
        assertPrinted(run("alice /sethome base"), "[alice actionbar] Home base updated to your current location.");
        assertPrinted(run("alice /sethome bad!name"),
                "[alice actionbar] Invalid home name. Allowed: letters, numbers, _ and -, up to 16 characters.");
        // The count stays at 1/1 because updating base did not add a home.
        assertPrinted(run("alice /sethome second"), "[alice actionbar] You reached your home limit (1/1).");
        // Granting sethome.limit.2 raises this player's limit to 2, so the same command now
        // succeeds.
        run("perm alice sethome.limit.2 true");
        assertPrinted(run("alice /sethome second"), "[alice actionbar] Home second created.");
    }

    @Test
    void homeTeleportRules() throws Exception {
        // One-second warmup with the cooldown on. The cooldown bypass is held until the last steps
        // so the earlier teleports are not refused.
        start(null, with(Map.of("teleport-delay-seconds", 1, "cooldown.enabled", true)));
        run("join alice", "perm alice sethome.bypass.cooldown true");
        assertPrinted(run("alice /home"), "[alice actionbar] You don't have any homes.");
        // base is saved at the join position, whose block below is edited by the lava step further
        // down. The player then moves off so the teleport has somewhere to go.
        run("alice /sethome base", "move alice 20.5 64 20.5");

        // The only home is taken without a name; the warmup completes after its seconds.
        List<String> warmup = run("alice /home");
        assertPrinted(warmup, "[alice actionbar] Teleporting to base in 1s. Don't move.");
        assertNotPrinted(warmup, "[alice actionbar] Teleported to base.");
        // wait 1.2 advances the server just past the one-second warmup.
        assertPrinted(run("wait 1.2"), "[alice actionbar] Teleported to base.");

        // second is saved at the new position, and the delay bypass makes every later teleport
        // immediate, so no wait lines follow.
        run("move alice 30.5 64 30.5", "alice /sethome second", "perm alice sethome.bypass.delay true");
        assertPrinted(run("alice /home"), "[alice actionbar] You have 2 homes. Pick one: /home <name>");
        // /sethome with no name saves a home called default, and /home with no name then picks it
        // even among three homes.
        run("alice /sethome");
        assertPrinted(run("alice /home"), "[alice actionbar] Teleported to default.");

        // Lava under the feet refuses the landing and keeps the home.
        run("setblock world 0 63 0 LAVA");
        assertPrinted(run("alice /home base"), "[alice actionbar] The location of home base is not safe.");
        run("setblock world 0 63 0 STONE");
        // Once the block is reset to stone the same home works, showing the refusal kept base in
        // place.
        assertPrinted(run("alice /home base"), "[alice actionbar] Teleported to base.");

        // Without the bypass the cooldown refuses the next teleport.
        run("perm alice sethome.bypass.cooldown false", "alice /home second");
        assertPrinted(run("alice /home base"), "[alice actionbar] You must wait 10s before teleporting again.");
        // Asked during the cooldown, an unknown name still gets the does-not-exist message.
        assertPrinted(run("alice /home nowhere"), "[alice actionbar] The home nowhere does not exist.");
    }

    @Test
    void delHomeRemovesAHome() throws Exception {
        start(null, FAST);
        run("join alice", "alice /sethome base");
        assertPrinted(run("alice /delhome base"), "[alice actionbar] Home base removed!");
        // A second delete of the same name reports it missing, and /home base then says there are
        // no homes at all, not that base is missing.
        assertPrinted(run("alice /delhome base"), "[alice actionbar] The home base does not exist.");
        assertPrinted(run("alice /home base"), "[alice actionbar] You don't have any homes.");
    }

    @Test
    void sharingGrantsAndRevokesAccess() throws Exception {
        start(null, FAST);
        // carol joins and quits so that the server has seen her while she is offline, letting a
        // later invite name an offline player; nobody never joins and is not found.
        run("join carol", "quit carol", "join alice", "join bob", "alice /sethome base");

        // BOB in capitals still matches the online player, and the invitee is told the owner:home
        // form to use.
        List<String> invite = run("alice /home invite BOB base");
        assertPrinted(invite, "[alice actionbar] Shared base with bob.");
        assertPrinted(invite, "[bob] [SetHome] alice shared the home base with you. Use /home alice:base");
        assertPrinted(run("alice /home invite alice base"), "[alice actionbar] You cannot invite yourself.");
        assertPrinted(run("alice /home invite bob base"), "[alice actionbar] bob already has access to base.");
        assertPrinted(run("alice /home invite nobody base"), "[alice actionbar] Player not found.");
        assertPrinted(run("alice /home invite carol base"), "[alice actionbar] Shared base with carol.");
        // invite with no further arguments lists each shared home with its invitees; assertEquals
        // checks the whole output in order.
        assertEquals(List.of("[alice] [SetHome] Homes you share:", "[alice]  - base", "[alice]    -> bob",
                "[alice]    -> carol"), run("alice /home invite"));

        assertPrinted(run("bob /home shared"), "[bob]  - alice's base  (/home alice:base)");
        // The owner quits first, so an owner:home target works while the owner is offline, and the
        // owner part ignores case.
        run("move bob 40 64 40", "quit alice");
        assertPrinted(run("bob /home ALICE:base"), "[bob actionbar] Teleported to base.");
        run("join alice");

        List<String> uninvite = run("alice /home uninvite bob base");
        assertPrinted(uninvite, "[alice actionbar] bob can no longer use base.");
        assertPrinted(uninvite, "[bob] [SetHome] alice stopped sharing base with you.");
        // After uninvite, access is refused rather than the home reported missing.
        assertPrinted(run("bob /home alice:base"), "[bob actionbar] You do not have access to that home.");
        assertPrinted(run("alice /home uninvite bob base"), "[alice actionbar] bob does not have access to base.");

        run("join carol");
        // carol was invited while offline; once she joins, the share appears in her list.
        assertPrinted(run("carol /home shared"), "[carol]  - alice's base  (/home alice:base)");
    }

    @Test
    void reloadFromTheConsoleAndRefusedWithoutPermission() throws Exception {
        start(null, FAST);
        run("join alice");
        assertPrinted(run("alice /sethome reload"), "[alice actionbar] You don't have permission.");
        assertPrinted(run("console /sethome reload"), "[console] [SetHome] Configuration reloaded.");

        // An unusable value is refused and the previous configuration stays in force.
        setConfig("max-name-length", 0);
        // max-name-length 0 fails validation, and the error is logged with its exception. The
        // previous config stays in force, so its length limit still accepts base.
        assertPrinted(run("console /sethome reload"), "[SEVERE] [SetHome] Invalid 'config.yml' config; keeping the"
                + " previous values for it. (java.lang.IllegalArgumentException: max-name-length must be at least 1, not 0)");
        assertPrinted(run("alice /sethome base"), "[alice actionbar] Home base created.");
    }

    @Test
    void tabCompletionOffersHomesSubcommandsAndReceivedShares() throws Exception {
        start(null, FAST);
        run("join alice", "join bob", "alice /sethome base", "alice /sethome barn", "alice /home invite bob base");
        // Suggestions come back sorted, with home names mixed among the subcommand names.
        assertPrinted(run("tab alice /home "), "[alice tab] barn, base, invite, shared, uninvite");
        // For the invitee, a prefix of the owner's name offers the shared homes in owner:home
        // form.
        assertPrinted(run("tab bob /home a"), "[bob tab] alice:base");
        assertPrinted(run("tab alice /delhome ba"), "[alice tab] barn, base");
        // /sethome also offers default, though no home by that name exists.
        assertPrinted(run("tab alice /sethome "), "[alice tab] barn, base, default");
        // uninvite offers the players the home has been shared with.
        assertPrinted(run("tab alice /home uninvite "), "[alice tab] bob");
    }

    /**
     * Copies FAST into a HashMap so that overrides can replace its keys, since a Map.of map cannot
     * be changed.
     */
    private static Map<String, Object> with(Map<String, Object> config) {
        Map<String, Object> merged = new HashMap<>(FAST);
        merged.putAll(config);
        return merged;
    }
}
