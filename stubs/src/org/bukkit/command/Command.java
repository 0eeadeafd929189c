// Stand-in for the Paper API (not the real one): a named command.
package org.bukkit.command;

/** A command known by its name. */
public abstract class Command {

    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
