/*
 * Checks ServerVersion.parse on snapshot, two-part and versionless text, and checks how isAtLeast
 * compares the parts in order.
 */
package com.example.sethome.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Parsing and comparing server versions, which pick the dialog or chat menu and the data pack. */
class ServerVersionTest {

    @Test
    void parsesSnapshotAndTwoPartVersionsAndComparesThem() {
        ServerVersion snapshot = ServerVersion.parse("1.21.4-R0.1-SNAPSHOT");
        assertEquals("1.21.4", snapshot.toString());
        assertEquals("1.21.4-R0.1-SNAPSHOT", snapshot.raw());
        assertTrue(snapshot.isAtLeast(1, 21, 4));
        assertFalse(snapshot.isAtLeast(1, 21, 6));
        // The minor part decides before the patch, so 1.21.4 is at least 1.20.9 even though 4 is
        // less than 9.
        assertTrue(snapshot.isAtLeast(1, 20, 9));

        ServerVersion twoPart = ServerVersion.parse("1.21");
        // A missing patch reads as 0, so 1.21 falls below 1.21.1, while 1.22 beats 1.21.9 on the
        // minor part alone.
        assertEquals(0, twoPart.patch());
        assertFalse(twoPart.isAtLeast(1, 21, 1));
        assertTrue(ServerVersion.parse("1.22").isAtLeast(1, 21, 9));
    }

    @Test
    void textWithoutAVersionIsUnknownAndNeverAtLeast() {
        ServerVersion unknown = ServerVersion.parse("git-Paper-unknown");
        assertFalse(unknown.isKnown());
        assertEquals("git-Paper-unknown", unknown.raw());
        // An unknown version fails even 0.0.0, because isAtLeast returns false before comparing
        // any part.
        assertFalse(unknown.isAtLeast(0, 0, 0));
    }
}
