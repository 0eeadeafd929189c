// Stand-in for the Paper API (not the real one): the stand-in server's links.
package org.bukkit.standin;

import java.net.URI;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;

import org.bukkit.ServerLinks;

/** The server links, printed as they are added. */
final class Links implements ServerLinks {

    private final Output output;
    private final List<ServerLink> links = new CopyOnWriteArrayList<>();

    Links(Output output) {
        this.output = output;
    }

    @Override
    public List<ServerLink> getLinks() {
        return List.copyOf(links);
    }

    @Override
    public ServerLink addLink(Component displayName, URI url) {
        Objects.requireNonNull(displayName, "displayName");
        Link link = new Link(Objects.requireNonNull(url, "url"));
        links.add(link);
        output.print("[server] server link: " + Output.plain(displayName) + " -> " + url);
        return link;
    }

    /** One link. */
    private record Link(URI url) implements ServerLink {

        @Override
        public URI getUrl() {
            return url;
        }
    }
}
