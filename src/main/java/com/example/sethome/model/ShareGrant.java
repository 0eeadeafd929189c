/*
 * Points at one home of another player by owner UUID and home name, both required non-null.
 */
package com.example.sethome.model;

import java.util.Objects;
import java.util.UUID;

public record ShareGrant(UUID owner, String home) {

    public ShareGrant {
        Objects.requireNonNull(owner, "owner");
        Objects.requireNonNull(home, "home");
    }
}
