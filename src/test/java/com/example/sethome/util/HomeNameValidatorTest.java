/*
 * Checks HomeNameValidator.normalize against the default config, whose length limit accepts 16
 * characters and refuses 17.
 */
package com.example.sethome.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.sethome.config.PluginConfig;

import java.util.Optional;

import org.junit.jupiter.api.Test;

/** Which home names are accepted, and how they are normalized. */
class HomeNameValidatorTest {

    private final PluginConfig config = PluginConfig.defaults();

    @Test
    void acceptsTrimmedLowerCasedNamesAndRefusesTheRest() {
        assertEquals(Optional.of("my_home-2"), HomeNameValidator.normalize("  My_Home-2 ", config));
        assertEquals(Optional.of("a".repeat(16)), HomeNameValidator.normalize("a".repeat(16), config));

        // Refused are null, empty, blank (empty once trimmed), too long, and names holding a
        // character other than a letter, digit, _ or -.
        for (String refused : new String[]{null, "", "   ", "a".repeat(17), "bad!name", "two words", "a:b", "a.b"}) {
            assertEquals(Optional.empty(), HomeNameValidator.normalize(refused, config), refused);
        }
    }
}
