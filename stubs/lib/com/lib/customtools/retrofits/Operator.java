// Stand-in for the unavailable com.lib.customtools library: written from the app's call sites only.
package com.lib.customtools.retrofits;

/**
 * An operator (observer/share) link of the account. Plain Gson model: the field names are the
 * JSON keys. Strings are never null through the getters.
 */
public class Operator {

    private String code = "";
    private String name = "";
    private int trackersCount = 0;
    private String start = "";
    private String stop = "";
    private boolean passwordInstalled = false;
    /** 1 = track access. */
    private int notrack = 0;
    /** 0 none, 1 chat, 2 chat and guest access. */
    private int chat = 0;

    public Operator() {
    }

    public String getCode() {
        return code == null ? "" : code;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public int getTrackersCount() {
        return trackersCount;
    }

    public String getStart() {
        return start == null ? "" : start;
    }

    public String getStop() {
        return stop == null ? "" : stop;
    }

    public boolean isPasswordInstalled() {
        return passwordInstalled;
    }

    public int getNotrack() {
        return notrack;
    }

    public int getChat() {
        return chat;
    }
}
