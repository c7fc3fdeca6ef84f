/*
 * Shows each friend as a check box and writes a click straight back into the data: in mode 1 into
 * the Friend object, otherwise into the tracker's friends set. The list and the tracker are the
 * caller's own objects, held by reference, so the caller sees these changes. The optional listener
 * is then told the row and its new state.
 */
package com.app.rtt.viewer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.rtt.deivcefragments.TrackerFriendFragment;
import com.app.rtt.deivcefragments.TrackerFriendViewModel;
import com.app.rtt.viewer.Commons;
import com.app.rtt.viewer.R;

import java.util.ArrayList;

/**
 * The friends of a tracker as a list of check boxes. In mode 1 a box is the friend's own
 * visibility; in mode 2 it is whether the friend's name is in the tracker's friends set.
 */
public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<TrackerFriendFragment.Friend> friends;
    private final int mode;
    private final Commons.DeviceInfo tracker;
    private OnItemCheckListener listener;

    public FriendsAdapter(Context context, ArrayList<TrackerFriendFragment.Friend> friends, TrackerFriendViewModel viewModel, int mode, Commons.DeviceInfo tracker) {
        this.context = context;
        this.friends = friends;
        this.mode = mode;
        this.tracker = tracker;
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.friend_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TrackerFriendFragment.Friend friend = friends.get(position);
        holder.check.setText(friend.getName());
        // Any mode other than 1 acts as mode 2 here, checking membership by the friend's name.
        holder.check.setChecked(mode == 1 ? friend.isVisible() : tracker.getFriends().contains(friend.getName()));
        // Each bind sets a new listener, replacing the one left by the row's previous friend.
        holder.check.setOnClickListener(view -> {
            // The position is read at click time rather than taken from bind, so a row that has
            // moved since binding still changes the right friend.
            int pos = holder.getAdapterPosition();
            boolean checked = holder.check.isChecked();
            // Data changes only for a live position; the listener below is called either way.
            if (pos != RecyclerView.NO_POSITION) {
                if (mode == 1) {
                    friends.get(pos).setVisible(checked);
                } else if (checked) {
                    tracker.getFriends().add(friends.get(pos).getName());
                } else {
                    tracker.getFriends().remove(friends.get(pos).getName());
                }
            }
            if (listener != null) {
                listener.onCheck(pos, checked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    public interface OnItemCheckListener {
        /** position is -1 when the row is no longer in the list. */
        void onCheck(int position, boolean checked);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox check;

        ViewHolder(View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.friend_check);
        }
    }
}
