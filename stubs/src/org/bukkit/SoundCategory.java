// Stand-in for the Paper API (not the real one): sound categories.
package org.bukkit;

/** The volume slider a sound plays under. */
public enum SoundCategory {
    PLAYERS
}
