/*
 * Runs under Robolectric and checks each listed binding class against the compiled layout it
 * binds. The first test inflates every binding three ways: without a parent, attached to a shared
 * parent, and with that parent but not attached. After each inflation it compares the public view
 * fields with the android:id attributes parsed from the layout, then rebinds the first root and
 * expects the same view objects. The second test clears one view id at a time and expects bind()
 * to either leave an OPTIONAL field null or throw a NullPointerException naming the missing id.
 * All calls go through reflection, and call() unwraps InvocationTargetException so the binding's
 * own exception reaches the test.
 */
package com.app.rtt.viewer.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.app.rtt.viewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The sixteen checked-in view bindings against their layouts in res/layout. The classes are looked
 * up by name so that this file compiles while pom.xml still excludes them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ViewBindingsTest {

    /**
     * Simple names without the "Binding" suffix. binding() appends the suffix, and layoutIds()
     * derives the layout from the name, so "AddTrackerLayout" means class AddTrackerLayoutBinding
     * and layout add_tracker_layout.
     */
    private static final String[] BINDINGS = {
            "AddTrackerLayout", "AlerttypeListTitle", "AppBar", "ChartDialogLayout",
            "ChartPagerLayout", "ChartRecycleItem", "CheckboxPodmenu", "CheckboxRadio",
            "Checkboxpref", "CheckedListRowHint", "ColorParamsLayout", "CommandItemLayout",
            "TrackerMainFragmentLayout", "TrackerSettingsFragmentLayout",
            "TracksBottomDialogLayout", "TracksHelp"};

    /** The only fields that bind() may leave null (binding.field). */
    private static final Set<String> OPTIONAL = Set.of("CheckboxPodmenu.checkbox",
            "CheckboxPodmenu.checkbox1", "CheckboxPodmenu.title", "CheckboxPodmenu.title1");

    /**
     * Message prefix of the NullPointerException that bind() throws; the tests compare the whole
     * message, prefix plus full resource name.
     */
    private static final String MISSING = "Missing required view with ID: ";
    /**
     * Namespace under which the compiled layout parser exposes the android:id attribute.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * Inflation goes through this themed context, so theme attributes that the layouts reference
     * resolve against AppTheme.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            R.style.AppTheme);
    private final LayoutInflater inflater = LayoutInflater.from(context);
    private final Resources res = context.getResources();

    @Test
    public void everyBindingHoldsTheViewsOfItsLayout() throws Throwable {
        // Shared by all iterations: each attached inflate adds one child, while the unattached
        // inflate only borrows it for layout params.
        FrameLayout parent = new FrameLayout(context);
        for (String name : BINDINGS) {
            Class<?> type = binding(name);
            ViewBinding plain = (ViewBinding) call(type.getMethod("inflate", LayoutInflater.class),
                    inflater);
            // The one-argument inflate must return a root that has no parent.
            assertNull(name, plain.getRoot().getParent());
            checkViews(name, plain);

            ViewBinding attached = (ViewBinding) call(type.getMethod("inflate",
                    LayoutInflater.class, ViewGroup.class, boolean.class), inflater, parent, true);
            assertSame(name, parent, attached.getRoot().getParent());
            checkViews(name, attached);

            ViewBinding loose = (ViewBinding) call(type.getMethod("inflate",
                    LayoutInflater.class, ViewGroup.class, boolean.class), inflater, parent, false);
            assertNull(name, loose.getRoot().getParent());
            checkViews(name, loose);

            // bind() on an already inflated root must find the very same view instances, field by
            // field, as inflate stored.
            ViewBinding rebound = bind(type, plain.getRoot());
            for (Field f : type.getFields()) {
                assertSame(name + "." + f.getName(), f.get(plain), f.get(rebound));
            }
        }
        // Exactly one child per binding, from the attached variant only, so an unattached inflate
        // that did attach would raise this count.
        assertEquals(BINDINGS.length, parent.getChildCount());
    }

    @Test
    public void bindNamesTheFirstMissingRequiredView() throws Throwable {
        for (String name : BINDINGS) {
            Class<?> type = binding(name);
            // A fresh inflate for every field, so an id cleared in an earlier round never leaks
            // into the next one.
            for (Field f : type.getFields()) {
                ViewBinding b = (ViewBinding) call(type.getMethod("inflate", LayoutInflater.class),
                        inflater);
                View view = (View) f.get(b);
                // The root is handed to bind() as its argument, so only views below it are made
                // missing.
                if (view == b.getRoot()) {
                    continue;
                }
                // The id is kept before it is cleared, because the expected message is built from
                // its resource name.
                int id = view.getId();
                view.setId(View.NO_ID);
                String field = name + "." + f.getName();
                // Exactly one view is missing per round, so a throw must name that one view.
                // Success is allowed only for OPTIONAL fields and must leave that field null. An
                // AssertionError raised here is not caught by the NullPointerException clause, so
                // it fails the test.
                try {
                    ViewBinding partial = bind(type, b.getRoot());
                    assertTrue(field + " is required", OPTIONAL.contains(field));
                    assertNull(field, f.get(partial));
                } catch (NullPointerException e) {
                    assertFalse(field + " is optional", OPTIONAL.contains(field));
                    assertEquals(field, MISSING + res.getResourceName(id), e.getMessage());
                }
            }
        }
        // The names are full resource names, from the app or from the framework.
        View card = ((ViewBinding) call(binding("AddTrackerLayout").getMethod("inflate",
                LayoutInflater.class), inflater)).getRoot();
        // Clears the app id tracker_card; the message must carry the package-qualified name
        // "com.app.rtt.viewer:id/tracker_card".
        card.findViewById(R.id.tracker_card).setId(View.NO_ID);
        expectMissing("AddTrackerLayout", card, "com.app.rtt.viewer:id/tracker_card");
        // An empty LinearLayout holds none of CheckboxPodmenu's views, so the expected message
        // names the framework id android:id/summary as the first required view bind() looks up.
        expectMissing("CheckboxPodmenu", new android.widget.LinearLayout(context),
                "android:id/summary");
    }

    /**
     * Checks that the binding's fields are exactly the views with ids in its layout file, each of
     * the class the layout names and found under that id, and that the root has the binding's type.
     */
    private void checkViews(String name, ViewBinding b) throws Exception {
        View root = b.getRoot();
        // assertSame on Class objects demands the exact declared type, so a subclass of
        // getRoot()'s return type fails.
        assertSame(name, b.getClass().getMethod("getRoot").getReturnType(), root.getClass());
        Map<Integer, String> layoutIds = layoutIds(name);
        Map<Integer, String> fieldIds = new HashMap<>();
        for (Field f : b.getClass().getFields()) {
            String field = name + "." + f.getName();
            View view = (View) f.get(b);
            // The runtime class must equal the declared field type exactly, which is also the
            // class layoutIds() reads from the tag.
            assertSame(field, f.getType(), view.getClass());
            int id = view.getId();
            // The root is matched by its own id. Any other view must be what findViewById returns
            // for its id, so an earlier view carrying the same id would fail here.
            assertTrue(field, view == root ? root.getId() == id : root.findViewById(id) == view);
            String entry = res.getResourceEntryName(id);
            String camel = camel(entry);
            // Field names follow the id entry in camel case, with a trailing "1" allowed. For
            // example, entry "tracker_card" gives field trackerCard, and entry "title" allows
            // field title or title1.
            assertTrue(field + " has id " + entry,
                    f.getName().equals(camel) || f.getName().equals(camel + "1"));
            // Keyed by id, so fields sharing an id collapse into one entry before the comparison.
            fieldIds.put(id, view.getClass().getName());
        }
        // Map equality means every id in the layout needs a field of the right class, and every
        // field needs an id in the layout.
        assertEquals(name, layoutIds, fieldIds);
    }

    /** The ids of the binding's layout file, each with the class of its tag. */
    private Map<Integer, String> layoutIds(String name) throws Exception {
        // The regex puts "_" before each capital that follows a lowercase letter or digit, so
        // "TrackerMainFragmentLayout" becomes "tracker_main_fragment_layout" and "Checkboxpref"
        // stays "checkboxpref". getIdentifier returns 0 when no such layout exists, which the next
        // line rejects.
        int layout = res.getIdentifier(name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(),
                "layout", context.getPackageName());
        assertNotEquals(name, 0, layout);
        Map<Integer, String> ids = new HashMap<>();
        try (XmlResourceParser parser = res.getLayout(layout)) {
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT;
                    event = parser.next()) {
                // Only start tags carry attributes; a tag without android:id yields the default 0
                // and is skipped.
                int id = event == XmlResourceParser.START_TAG
                        ? parser.getAttributeResourceValue(ANDROID_NS, "id", 0) : 0;
                if (id != 0) {
                    String tag = parser.getName();
                    // Dotted tags are already full class names. "View" maps to android.view.View,
                    // and any other bare tag maps to android.widget, so "TextView" gives
                    // "android.widget.TextView". When a layout repeats an id, the last tag wins.
                    ids.put(id, tag.contains(".") ? tag
                            : (tag.equals("View") ? "android.view." : "android.widget.") + tag);
                }
            }
        }
        return ids;
    }

    /**
     * fail() throws an AssertionError, which the NullPointerException clause does not catch, so a
     * bind that succeeds fails the test.
     */
    private void expectMissing(String name, View root, String id) throws Throwable {
        try {
            bind(binding(name), root);
            fail(name + " bound without " + id);
        } catch (NullPointerException e) {
            assertEquals(MISSING + id, e.getMessage());
        }
    }

    /**
     * The first part is kept as is and each later part gets a capital initial, so "tracker_card"
     * gives "trackerCard".
     */
    private static String camel(String snake) {
        StringBuilder out = new StringBuilder();
        for (String part : snake.split("_")) {
            out.append(out.length() == 0 ? part
                    : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        }
        return out.toString();
    }

    /**
     * An unknown name throws ClassNotFoundException, which fails the calling test.
     */
    private static Class<?> binding(String name) throws ClassNotFoundException {
        return Class.forName("com.app.rtt.viewer.databinding." + name + "Binding");
    }

    private static ViewBinding bind(Class<?> type, View root) throws Throwable {
        return (ViewBinding) call(type.getMethod("bind", View.class), root);
    }

    /**
     * Invokes a static method with a null receiver. Rethrowing the cause lets the catch clauses
     * above see the binding's own NullPointerException rather than the reflection wrapper.
     */
    private static Object call(Method method, Object... args) throws Throwable {
        try {
            return method.invoke(null, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
