// Stand-in for the Paper API (not the real one): an event another plug-in may cancel.
package org.bukkit.event;

/** An event whose outcome a handler can cancel. */
public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancelled);
}
