/*
 * Shows operator entries in a RecyclerView, each card with a title, a built page link and a
 * summary of its settings. Cards support multi-select: a long press toggles a card, and while any
 * card is selected a plain tap toggles too, otherwise the tap goes to OnItemClickListener. A more
 * button opens a popup of four actions, and the chosen item goes to OnPopupItemClickListener with
 * the card position. Selection is kept as a set of adapter positions that binding and both
 * listeners share.
 */
package com.app.rtt.deivcefragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.app.rtt.viewer.R;
import com.google.android.material.card.MaterialCardView;
import com.lib.customtools.WebApi;
import com.lib.customtools.retrofits.Operator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OperatorAdapter extends RecyclerView.Adapter<OperatorAdapter.OperViewHolder> {
    private List<Operator> operatorList;
    private Context context;
    private OnItemClickListener onItemClickListener;
    private OnPopupItemClickListener popupListener;

    /**
     * Holds adapter positions, not operators; onBindViewHolder checks it to choose the checked or
     * normal icon.
     */
    private Set<Integer> selectedItems;

    /**
     * The list is kept by reference; getItemCount treats a null list as empty.
     */
    public OperatorAdapter(Context context, List<Operator> operatorList) {
        this.operatorList = operatorList;
        this.context=context;
        selectedItems=new HashSet<>();
    }

    @NonNull
    @Override
    public OperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.operator_item, parent, false);
        return new OperViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull OperViewHolder holder, int position) {
        Operator op = operatorList.get(position);

        // The platform base plus "/op_", the code and ".html"; for code abc this gives
        // base/op_abc.html.
        String link=WebApi.getHttpsMonitoringPlatform(context)+"/op_"+op.getCode()+".html";

        String params=context.getString(R.string.calc_tracker)+": "+op.getTrackersCount();
        // Start and stop dates are added only when they do not contain 0000-00-00.
        if (!op.getStart().contains("0000-00-00")) params+="\n"+context.getString(R.string.start_date)+": "+op.getStart();
        if (!op.getStop().contains("0000-00-00")) params+="\n"+context.getString(R.string.date_end)+": "+op.getStop();

        if (op.isPasswordInstalled())
            params+="\n"+context.getString(R.string.pass_installed);
        if (op.getNotrack()==1)
            params+="\n"+context.getString(R.string.track_access);
        // Chat level 1 adds the chat line; level 2 adds it and appends the guest note on that same
        // line after " / ".
        if (op.getChat()>=1) {
            params+="\n"+context.getString(R.string.chat_access);
        }
        if (op.getChat()==2) {
            params+=" / "+context.getString(R.string.guest_access);
        }

        // Falls back to the code when the name is empty.
        holder.title.setText(!op.getName().isEmpty() ? op.getName() : op.getCode());
        holder.link.setText(link);
        holder.params.setText(params);

        // Recycled holders are reset here, so the icon matches the selection set on every bind.
        if (selectedItems.contains(position)) {
            holder.icon.setImageResource(R.drawable.ic_checked);
        } else {
            holder.icon.setImageResource(R.drawable.ic_operator);
        }

        // The listeners capture position as it was at bind time.
        holder.cv.setOnLongClickListener(
                v -> {
                    selectItem(holder,position);
                    return true;
                }
        );
        holder.cv.setOnClickListener(
                v -> {
                    // Once anything is selected, taps grow or shrink the selection instead of
                    // opening the item.
                    if (selectedItems.size()!=0) {
                        selectItem(holder,position);
                    } else {
                        if (onItemClickListener != null) {
                            onItemClickListener.OnClick(position);
                        }
                    }
                }
        );
        holder.moreButton.setOnClickListener(
                v -> {

                    PopupMenu popup = new PopupMenu(context,holder.moreButton);

                    if (position!=-1) {
                        // Item ids 0 to 3 are share, copy, delete and QR; the popup listener tells
                        // them apart by getItemId.
                        MenuItem item1=popup.getMenu().add(0,0,0,context.getString(R.string.popup_link_share));
                        setPopupImage(item1,R.drawable.ic_share_black_24dp);
                        item1.getIcon().setColorFilter(context.getResources().getColor(R.color.colorPrimaryGreen), PorterDuff.Mode.SRC_ATOP);

                        MenuItem item2=popup.getMenu().add(0,1,0,context.getString(R.string.popup_link_copy));
                        setPopupImage(item2,R.drawable.ic_content_copy_black_24dp);
                        item2.getIcon().setColorFilter(context.getResources().getColor(R.color.colorPrimaryGreen), PorterDuff.Mode.SRC_ATOP);

                        MenuItem item3=popup.getMenu().add(0,2,0,context.getString(R.string.popup_link_delete));
                        setPopupImage(item3,R.drawable.ic_delete_black_24dp);
                        item3.getIcon().setColorFilter(context.getResources().getColor(R.color.colorPrimaryGreen), PorterDuff.Mode.SRC_ATOP);

                        MenuItem item4=popup.getMenu().add(0,3,0,context.getString(R.string.popup_link_qr));
                        setPopupImage(item4,R.drawable.ic_qr_code);
                        item4.getIcon().setColorFilter(context.getResources().getColor(R.color.colorPrimaryGreen), PorterDuff.Mode.SRC_ATOP);

                        // Force the popup to show item icons via its internal helper
                        try {
                            // If the mPopup field or its setForceShowIcon method is missing, the
                            // exception is printed and the menu still shows, perhaps without
                            // icons.
                            Field[] fields = popup.getClass().getDeclaredFields();
                            for (Field field : fields) {
                                if ("mPopup".equals(field.getName())) {
                                    field.setAccessible(true);
                                    Object menuPopupHelper = field.get(popup);
                                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                            .getClass().getName());
                                    Method setForceIcons = classPopupHelper.getMethod(
                                            "setForceShowIcon", boolean.class);
                                    setForceIcons.invoke(menuPopupHelper, true);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        popup.show();
                        // Set right after show in the same call, so it is in place before the user
                        // can pick an item.
                        popup.setOnMenuItemClickListener(item -> {
                            if (popupListener!=null) popupListener.onClick(position,item);
                            return true;
                        });
                    }
                }
        );
    }

    /**
     * Tints the icon black and asks for it to show with its text; the caller then puts a green
     * color filter on the same icon.
     */
    private void setPopupImage(MenuItem item, int id) {
        int color=Color.parseColor("#000000");
        Drawable drawable=context.getResources().getDrawable(id);
        drawable.setTint(color);
        item.setIcon(drawable);
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    /**
     * notifyDataSetChanged rebinds every card, which resets all icons to the unselected one.
     */
    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Toggles one position and swaps the icon on the holder directly, without a rebind; on a
     * Set<Integer>, remove(position) removes the boxed value.
     */
    private void selectItem(OperViewHolder holder, int position) {
        if (!selectedItems.contains(position)) {
            holder.icon.setImageResource(R.drawable.ic_checked);
            selectedItems.add(position);
        } else {
            holder.icon.setImageResource(R.drawable.ic_operator);
            selectedItems.remove(position);
        }
    }

    @Override
    public int getItemCount() {
        return operatorList!=null ? operatorList.size() : 0;
    }

    /**
     * Returns the set itself, so a caller's changes alter the adapter's selection.
     */
    public Set<Integer> getSelectedItems() {
        return selectedItems;
    }

    public class OperViewHolder extends RecyclerView.ViewHolder {
       private MaterialCardView cv;
       private TextView title;
       private TextView link;
       private TextView params;
       private ImageView icon;
       private ImageView moreButton;

        /**
         * Title and icon are found by ids from androidx.media.R, so operator_item must declare
         * views with those id names.
         */
        public OperViewHolder(@NonNull View itemView) {
            super(itemView);
            cv=itemView.findViewById(R.id.oper_card);
            title=itemView.findViewById(androidx.media.R.id.title);
            link=itemView.findViewById(R.id.link);
            params=itemView.findViewById(R.id.params);
            icon=itemView.findViewById(androidx.media.R.id.icon);
            moreButton=itemView.findViewById(R.id.more_button);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
          onItemClickListener=listener;
    }

    public void setPopupListener(OnPopupItemClickListener popupListener) {
        this.popupListener =popupListener;
    }

    public interface OnItemClickListener {
        void OnClick(int position);
    }

    public interface OnPopupItemClickListener {
        void onClick(int position, MenuItem item);
    }



}
