package com.app.rtt.deivcefragments;

/**
 * Holds the Link type that Tracker keeps; nothing else of the link tab is used yet.
 */
public class TrackerLinkFragment {

    public static class Link {
    }
}
