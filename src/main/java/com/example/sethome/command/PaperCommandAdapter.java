/*
 * Bridges Paper's BasicCommand to the plug-in's executor and completer. Both calls take the sender
 * out of the CommandSourceStack and pass the registered name as the label.
 */
package com.example.sethome.command;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.Collection;
import java.util.List;

/** Registers a command with Paper's command API, handing it to the plug-in's executor and completer. */
public final class PaperCommandAdapter implements BasicCommand {

    private final String name;
    private final AbstractPlayerCommand executor;
    private final HomeTabCompleter completer;

    public PaperCommandAdapter(String name, AbstractPlayerCommand executor, HomeTabCompleter completer) {
        this.name = name;
        this.executor = executor;
        this.completer = completer;
    }

    @Override
    public void execute(CommandSourceStack source, String[] args) {
        // No Command object exists here, so null is passed. The label is always the registered
        // name, never an alias the sender typed.
        executor.onCommand(source.getSender(), null, name, args);
    }

    @Override
    public Collection<String> suggest(CommandSourceStack source, String[] args) {
        // A command registered without a completer suggests nothing.
        return completer == null ? List.of() : completer.suggest(source.getSender(), name, args);
    }
}
