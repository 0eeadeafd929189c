// Stand-in for the Paper API (not the real one): a simple command.
package io.papermc.paper.command.brigadier;

import java.util.Collection;
import java.util.List;

/** A command that gets its arguments split on spaces. */
@FunctionalInterface
public interface BasicCommand {

    void execute(CommandSourceStack source, String[] args);

    /** Suggestions for the last of {@code args}, which the sender is typing. */
    default Collection<String> suggest(CommandSourceStack source, String[] args) {
        return List.of();
    }
}
