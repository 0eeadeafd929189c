package com.example.sethome;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** A warmup is cancelled by moving to another block; a hit from another player blocks teleports. */
class TeleportGuardTest extends PluginFixture {

    @Test
    void movingToAnotherBlockCancelsTheWarmupButTurningInPlaceDoesNot() throws Exception {
        start(null, Map.of("teleport-delay-seconds", 1, "cooldown.enabled", false));
        // The warmup starts at 5.5 64 5.5, inside block 5, 64, 5.
        run("join alice", "alice /sethome base", "move alice 5.5 64 5.5", "alice /home base");
        // 5.9 64 5.1 is still block 5, 64, 5, so this does not cancel.
        assertNotPrinted(run("move alice 5.9 64 5.1"), "[alice actionbar] Teleport cancelled because you moved.");
        // 6.5 is in block 6, so this cancels.
        assertPrinted(run("move alice 6.5 64 5.5"), "[alice actionbar] Teleport cancelled because you moved.");
        // A cancelled warmup never completes.
        assertNotPrinted(run("wait 1.2"), "[alice actionbar] Teleported to base.");
    }

    @Test
    void aHitFromAnotherPlayerTagsBothInCombat() throws Exception {
        start(null, Map.of("teleport-delay-seconds", 1, "cooldown.enabled", false));
        run("join alice", "join bob", "alice /sethome base", "bob /sethome base", "alice /home base");
        // A hit that another plug-in cancels, as in a protected area, is no damage and tags no one.
        run("damage alice bob cancelled");
        assertPrinted(run("wait 1.2"), "[alice actionbar] Teleported to base.");
        // bob was not tagged either, so his warmup starts.
        assertPrinted(run("bob /home base"), "[bob actionbar] Teleporting to base in 1s. Don't move.");
        // bob's warmup finishes before the real hit tags both players.
        run("wait 1.2", "damage alice bob");
        assertPrinted(run("alice /home base"), "[alice actionbar] You cannot teleport while in combat! Wait 10s.");
        assertPrinted(run("bob /home base"), "[bob actionbar] You cannot teleport while in combat! Wait 10s.");
        // Death clears alice's tag, so her next warmup starts.
        run("die alice");
        assertPrinted(run("alice /home base"), "[alice actionbar] Teleporting to base in 1s. Don't move.");
    }
}
