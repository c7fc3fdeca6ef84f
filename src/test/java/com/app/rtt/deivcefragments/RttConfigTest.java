/*
 * Checks RttConfig's default values and the string round trip of its adaptive track presets:
 * adaptiveModesToString must be called before Gson serializes the config, and parseAdaptiveModes
 * must be called after it is read back, for edits to the preset list to survive.
 */
package com.app.rtt.deivcefragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.List;

public class RttConfigTest {

    @Test
    public void defaultsCarryTheFourAdaptivePresets() {
        RttConfig config = new RttConfig().gettDefaultValues();
        List<RttConfig.FullTimeMode.AdaptiveTrack> modes = config.getFullTimeMode().getAdaptiveTrack();
        assertEquals(4, modes.size());
        assertEquals(1, modes.get(0).getId());
        assertEquals(50000, modes.get(3).getDistance());
        // The defaults also set a result of 1000 and start with an empty Wi-Fi list.
        assertEquals(1000, config.getResult());
        assertTrue(config.getWifiList().isEmpty());
    }

    @Test
    public void adaptiveModesSurviveTheStringRoundTrip() {
        RttConfig config = new RttConfig().gettDefaultValues();
        RttConfig.FullTimeMode mode = config.getFullTimeMode();
        // Changing preset 1's distance to 777 and dropping the fourth preset leaves three presets.
        // The copy must show both changes, which proves the list is carried through the string
        // form.
        mode.getAdaptiveTrack().get(1).setDistance(777);
        mode.getAdaptiveTrack().remove(3);
        mode.adaptiveModesToString();

        RttConfig copy = new Gson().fromJson(new Gson().toJson(config), RttConfig.class);
        copy.getFullTimeMode().parseAdaptiveModes();
        List<RttConfig.FullTimeMode.AdaptiveTrack> modes = copy.getFullTimeMode().getAdaptiveTrack();
        assertEquals(3, modes.size());
        assertEquals(777, modes.get(1).getDistance());
        // compareTo returns a boolean match: the untouched first preset matches, and the edited
        // second no longer matches a fresh default.
        assertTrue(modes.get(0).compareTo(mode.getAdaptiveTrack().get(0)));
        assertFalse(modes.get(1).compareTo(new RttConfig().gettDefaultValues().getFullTimeMode().getAdaptiveTrack().get(1)));
    }
}
