// Stand-in for the Paper API (not the real one): the base of events.
package org.bukkit.event;

/** Something that happened on the server, passed to listeners. */
public abstract class Event {
}
