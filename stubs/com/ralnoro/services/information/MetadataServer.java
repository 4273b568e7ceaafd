// Stand-in for the metadata server, which cannot be had here: it holds server contexts in memory.
package com.ralnoro.services.information;

import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Stand-in: a metadata server whose search finds the server contexts it was given, by name. */
public class MetadataServer implements MetadataServerInterface {

    private static final Pattern SERVER_SEARCH = Pattern.compile("ServerContext\\[@Name='([^']*)'\\]");

    private final List<ServerContext> _serverContexts = new ArrayList<ServerContext>();

    public void addServerContext(ServerContext context) {
        _serverContexts.add(context);
    }

    /** Answers the server contexts named by the template's ServerContext search, none when none has that name. */
    public List<MetadataInterface> search(Filter filter) throws ServiceException {
        final Matcher m = SERVER_SEARCH.matcher(String.valueOf(filter.getOMRTemplate()));
        if (!m.find()) {
            throw new ServiceException("The template has no ServerContext search: " + filter.getOMRTemplate());
        }
        final List<MetadataInterface> found = new ArrayList<MetadataInterface>();
        for (final ServerContext context : _serverContexts) {
            if (context.getName().equals(m.group(1))) {
                found.add(() -> context);
            }
        }
        return found;
    }
}
