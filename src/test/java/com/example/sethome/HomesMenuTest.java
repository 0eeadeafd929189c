/*
 * Checks the /homes menu by the text the test server prints for it. With the default version it is
 * a dialog whose buttons run homes subcommands. With version 1.21.5 it is a chat list with hover
 * and click actions. The file also checks the pause-menu server link, which is added only for an
 * absolute URL.
 */
package com.example.sethome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The /homes dialog menu, its buttons' commands, the chat list on older servers, and the pause-menu server link. */
class HomesMenuTest extends PluginFixture {

    @Test
    void theGridHasAColouredButtonPerHomeAndFollowsTheTooltipSettings() throws Exception {
        start(null, FAST);
        // tp to the nether puts the second home in another dimension, giving it a red button
        // beside the overworld's green one.
        run("join alice", "alice /sethome base", "tp alice world_nether 10 70 -3", "alice /sethome forge");
        String grid = run("alice /homes").get(0);
        // Label, tooltip and click command are matched as one substring, so a change to any part
        // of the button format fails here; coordinates print as whole blocks.
        assertTrue(grid.contains("{label:[{text:\"■ \",color:\"green\"},{text:\"base\"}],width:90,tooltip:\"Dimension:"
                + " Overworld\\nCoordinates: 0, 64, 0\",action:{type:\"run_command\",command:\"homes menu base\"}}"), grid);
        assertTrue(grid.contains("{label:[{text:\"■ \",color:\"red\"},{text:\"forge\"}],width:90,tooltip:\"Dimension:"
                + " Nether\\nCoordinates: 10, 70, -3\",action:{type:\"run_command\",command:\"homes menu forge\"}}"), grid);

        // Toggling show-tooltip returns the settings dialog with that option marked off, and the
        // grid then leaves out tooltips entirely.
        String settings = run("alice /homes tooltip toggle show-tooltip").get(0);
        assertTrue(settings.contains("{label:[{text:\"✗ \",color:\"red\"},{text:\"Show Tooltip\"}]"), settings);
        assertTrue(!run("alice /homes").get(0).contains("tooltip:"));
    }

    @Test
    void renameFromTheMenuKeepsTheSharesAndDeleteRemovesTheHome() throws Exception {
        start(null, FAST);
        run("join alice", "join bob", "alice /sethome base", "alice /home invite bob base");
        // The prompt's template feeds the typed name into the rename command through $(new_name).
        assertTrue(run("alice /homes rename-prompt base").get(0).contains("template:\"homes rename base $(new_name)\""));

        String manage = run("alice /homes rename base house").get(0);
        assertTrue(manage.contains("command:\"homes delete house\""), manage);
        // The share follows the rename, so the invitee reaches the home under its new name.
        assertPrinted(run("bob /home alice:house"), "[bob actionbar] Teleported to house.");
        assertPrinted(run("alice /homes menu base"), "[alice actionbar] The home base no longer exists.");

        List<String> deleted = run("alice /homes delete house");
        assertPrinted(deleted, "[alice actionbar] Home house removed!");
        // The second printed line is the menu shown again after the delete, now with no homes.
        assertTrue(deleted.get(1).contains("You don't have any homes yet."), deleted.get(1));
        // Deleting also removes the home from the invitee's shared list.
        assertPrinted(run("bob /home shared"), "[bob] (none)");
    }

    @Test
    void olderServersGetTheHomesInChat() throws Exception {
        // With 1.21.5, /homes falls back to a chat list: one clickable line per home under a
        // header with the count over the limit.
        start("1.21.5", FAST);
        run("join alice", "alice /sethome base", "alice /sethome mine");
        assertEquals(List.of("[alice] [SetHome] Your homes (2/3):",
                "[alice] - base (hover: Click to teleport to base) (click: run_command /home base)",
                "[alice] - mine (hover: Click to teleport to mine) (click: run_command /home mine)"),
                run("alice /homes"));
    }

    @Test
    void anAbsoluteUrlAddsThePauseMenuServerLinkAndOneWithoutASchemeDoesNot() throws Exception {
        // With the link enabled and an absolute URL, the server reports the link at start.
        start(null, Map.of("client-integration.server-link.enabled", true,
                "client-integration.server-link.url", "https://example.org/homes"));
        assertPrinted(server().output(), "[server] server link: SetHome -> https://example.org/homes");

        // A URL without a scheme is not absolute. After a restart it is logged as a warning and no
        // server link is added.
        setConfig("client-integration.server-link.url", "example.org/homes");
        restart();
        List<String> out = server().output();
        assertPrinted(out, "[WARNING] [SetHome] client-integration.server-link.url is not a valid absolute URL: example.org/homes");
        assertTrue(out.stream().noneMatch(line -> line.startsWith("[server] server link:")), String.join("\n", out));
    }
}
