/*
 * Immutable pair of a server id and a display name; the constructor drops the host, port and
 * description it receives.
 */
package com.app.rtt.deivcefragments;

/**
 * A server of the account's servers list: its id and its name as the dropdown shows it. The
 * reply's address parts are not used by the app.
 */
public class Server {
    private final int serverId;
    private final String name;

    public Server(int serverId, String name, String host, String port, String description) {
        this.serverId = serverId;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getServerId() {
        return serverId;
    }
}
