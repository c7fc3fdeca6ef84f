/*
 * Shows every drawable of MarkerFactory.ICONS as a tappable grid and reports the tapped one
 * through the single listener set by addOnSelectItemListener. The icon's position in the array is
 * also its number, so a tap on the third cell reports ICONS[2] and 2. The close button reports 0
 * and 0 instead.
 */
package com.app.rtt.deivcefragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.app.rtt.viewer.MarkerFactory;
import com.app.rtt.viewer.R;

/**
 * Picks one of the numbered tracker icons. The listener gets the icon's drawable and number, or
 * 0 and 0 when the picker is closed without a choice.
 */
public class IconSelectFragment extends Fragment {

    /**
     * Only one listener is kept. Adding another replaces it, and with none set, select drops the
     * choice.
     */
    private OnSelectItemListener listener;

    public void addOnSelectItemListener(OnSelectItemListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.icon_select_fragment_layout, container, false);
        GridView grid = view.findViewById(R.id.icon_grid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return MarkerFactory.ICONS.length;
            }

            @Override
            public Object getItem(int position) {
                return MarkerFactory.ICONS[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are always ImageViews made here, so the cast holds. Each cell
                // only needs the drawable for its position set again.
                ImageView image = convertView != null ? (ImageView) convertView : new ImageView(parent.getContext());
                image.setImageResource(MarkerFactory.ICONS[position]);
                return image;
            }
        });
        // The grid position indexes ICONS directly, matching getItem and getItemId.
        grid.setOnItemClickListener((parent, v, position, id) -> select(MarkerFactory.ICONS[position], position));
        view.findViewById(R.id.icon_close_button).setOnClickListener(v -> select(0, 0));
        return view;
    }

    private void select(int icon, int num) {
        if (listener != null) {
            listener.onSelect(icon, num);
        }
    }

    public interface OnSelectItemListener {
        void onSelect(int icon, int num);
    }
}
