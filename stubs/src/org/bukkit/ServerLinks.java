// Stand-in for the Paper API (not the real one): the pause-menu server links.
package org.bukkit;

import java.net.URI;
import java.util.List;

import net.kyori.adventure.text.Component;

/** The links the server offers players in the pause menu. */
public interface ServerLinks {

    List<ServerLink> getLinks();

    /** Adds a link and returns it. */
    ServerLink addLink(Component displayName, URI url);

    /** One labelled link. */
    interface ServerLink {

        URI getUrl();
    }
}
