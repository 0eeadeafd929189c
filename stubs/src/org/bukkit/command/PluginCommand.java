// Stand-in for the Paper API (not the real one): a plugin.yml command.
package org.bukkit.command;

/**
 * A command declared in a plugin.yml. Paper plug-ins have none, so the
 * stand-in never creates one: {@code JavaPlugin#getCommand} throws.
 */
public final class PluginCommand extends Command {

    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    PluginCommand(String name) {
        super(name);
    }

    /**
     * Only stored; this stub never runs it.
     */
    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }
}
