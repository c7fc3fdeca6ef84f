/*
 * Hosts a RecyclerView in a bare AppCompatActivity, so adapter tests can bind and inspect rows.
 * show() sets the adapter and calls settle(). settle() runs pending main-thread work, then
 * measures and lays the list out at a fixed 1080x4000, so rows get view holders. view, cardColor
 * and shows then read those bound rows. popupItems inspects the popup menu a row opened.
 */
package com.app.rtt.viewer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Test helper: a RecyclerView in an activity, driven the way a screen drives its list. */
public final class ListScreen {
    public final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    public final RecyclerView list = new RecyclerView(activity);

    public ListScreen() {
        list.setLayoutManager(new LinearLayoutManager(activity));
        // With no animator, changes apply at once, and holders sit in their final place as soon as
        // settle() returns.
        list.setItemAnimator(null);
        activity.setContentView(list);
    }

    public ListScreen show(RecyclerView.Adapter<?> adapter) {
        list.setAdapter(adapter);
        settle();
        return this;
    }

    /** Runs the main looper and lays the list out, as the next frame would. */
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        // The tall fixed height lets many rows bind at once. A row below 4000 px gets no holder,
        // so view() cannot reach it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    public <T extends View> T view(int position, int id) {
        // The position must be bound after the last settle(), or there is no holder to read.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    public int cardColor(int position, int id) {
        // Returns the card's default colour, ignoring any state-specific colours.
        return this.<CardView>view(position, id).getCardBackgroundColor().getDefaultColor();
    }

    public int color(int colorRes) {
        return activity.getColor(colorRes);
    }

    public static boolean shows(ImageView image, int drawableRes) {
        // False when the image has no drawable, or when its drawable was not loaded from
        // drawableRes.
        return image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == drawableRes;
    }

    /** The items of the popup menu shown last; clicks the one at index (none when index is -1). */
    public static List<MenuItem> popupItems(int index) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        // The popup's content is either the menu ListView itself or a container whose first child
        // is that list.
        ListView menu = (ListView) (content instanceof ListView ? content : ((ViewGroup) content).getChildAt(0));
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) items.add((MenuItem) menu.getAdapter().getItem(i));
        // The click passes a null view and uses index as both the position and the id.
        if (index >= 0) menu.performItemClick(null, index, index);
        return items;
    }
}
