/*
 * Declares only the empty nested Link type; the fragment adds no behaviour.
 */
package com.app.rtt.deivcefragments;

import androidx.fragment.app.Fragment;

/**
 * The links page of a tracker. Only its Link type is used so far: a tracker holds one.
 */
public class TrackerLinkFragment extends Fragment {

    public static class Link {
    }
}
