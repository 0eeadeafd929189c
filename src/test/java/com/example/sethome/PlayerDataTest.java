/*
 * Checks that player data is written to disk and read back. A restart keeps homes, shares and menu
 * settings. A player file that cannot be parsed fails loading for that player until a later
 * command finds it readable again.
 */
package com.example.sethome;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Homes, shares and tooltip settings survive a restart; an unreadable player file is retried. */
class PlayerDataTest extends PluginFixture {

    @Test
    void homesSharesAndPreferencesComeBackAfterARestart() throws Exception {
        start(null, FAST);
        // Toggling coordinates off is checked after the restart by a tooltip that shows only the
        // dimension.
        run("join alice", "join bob", "move alice 7.5 64 7.5", "alice /sethome base",
                "alice /home invite bob base", "alice /homes tooltip toggle coordinates", "quit bob");

        restart();
        // Moving away from base first makes the later teleport a real one.
        run("join alice", "join bob", "move alice 0 64 0");
        assertPrinted(run("alice /home base"), "[alice actionbar] Teleported to base.");
        assertPrinted(run("alice /home invite"), "[alice]    -> bob");
        assertPrinted(run("bob /home shared"), "[bob]  - alice's base  (/home alice:base)");
        // The whole dialog is compared as text. Its base button's tooltip has only the dimension
        // line, proving the coordinates setting came back from disk.
        assertPrinted(run("alice /homes"), "[alice dialog] " + "{type:\"minecraft:multi_action\",title:{\"color\":"
                + "\"gold\",\"text\":\"SetHome\"},can_close_with_escape:true,columns:6,body:[{type:\"minecraft:"
                + "plain_message\",contents:[{text:\"■ \",color:\"green\"},{text:\"= Overworld\",color:\"green\"},"
                + "{text:\"     |     \",color:\"gray\"},{text:\"■ \",color:\"red\"},{text:\"= Nether\",color:\"red\"},"
                + "{text:\"     |     \",color:\"gray\"},{text:\"■ \",color:\"white\"},{text:\"= End\",color:"
                + "\"white\"}]}],actions:[{label:[{text:\"■ \",color:\"green\"},{text:\"base\"}],width:90,"
                + "tooltip:\"Dimension: Overworld\",action:{type:\"run_command\",command:\"homes menu base\"}}],"
                + "exit_action:{label:\"Tooltip Settings\",width:150,action:{type:\"run_command\","
                + "command:\"homes tooltip\"}}}");
    }

    @Test
    void anUnreadableFileFailsTheLoadAndARetryLoadsItOnceMended() throws Exception {
        start(null, FAST);
        run("join alice", "alice /sethome base", "quit alice");
        // The player file is named by the player's UUID under homes, and its saved text is kept so
        // the file can be mended later.
        Path file = folder.resolve("plugins/SetHome/homes/" + uuid("alice") + ".yml");
        String saved = Files.readString(file);
        // Unclosed YAML so that parsing the file fails.
        Files.writeString(file, "homes: [not closed");

        run("join alice");
        List<String> failed = run("alice /home base");
        // The failed load is reported on the next command together with the promise of a retry.
        assertPrinted(failed, "[alice] [SetHome] Your homes could not be loaded."
                + " Retrying - if this keeps happening, tell an admin.");

        Files.writeString(file, saved);
        // Only the command after the first one that follows the mend is asserted.
        run("alice /home base");
        assertPrinted(run("alice /home base"), "[alice actionbar] Teleported to base.");
    }

    /**
     * Bukkit's offline-mode UUID, built from the text OfflinePlayer: followed by the name, which
     * matches the id the test server gives a joined player.
     */
    private static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
