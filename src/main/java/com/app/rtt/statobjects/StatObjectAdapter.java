/*
 * Shows a list of static map objects in a RecyclerView, one card per object, taken from the shared
 * StatObjectsData. Each card gets an image loaded over the network, a name, coordinates, and
 * optional type and usage lines resolved against the device and operator lists. Two selection
 * states share the card colour: a set of multiselected ids toggled by long and plain clicks, and a
 * single highlighted id kept in selected. Every setter that changes displayed state calls
 * notifyDataSetChanged so that all rows rebind with the new colours and visibility.
 */
package com.app.rtt.statobjects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.app.rtt.viewer.Commons;
import com.app.rtt.viewer.R;
import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.lib.customtools.CustomTools;
import com.lib.customtools.WebApi;
import com.lib.customtools.retrofits.Operator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StatObjectAdapter extends RecyclerView.Adapter<StatObjectAdapter.StatViewHolder> {
    /**
     * Class-name tag passed to the network check before loading images.
     */
    private final String Tag = this.getClass().getName();
    private final Context context;
    /**
     * Replaceable through setStatObjectsData; when it or its list is null, getItemCount reports 0
     * and no row is bound.
     */
    private StatObjectsViewModel.StatObjectsData statObjectsData;
    /**
     * Searched by hide code to turn a tracker object's code into a readable device name.
     */
    private ArrayList<Commons.DeviceInfo> devices;
    /**
     * Starts empty so getTypeStr can loop over it before setOperators supplies the real list.
     */
    private List<Operator> operators;
    /**
     * Only changes which views are visible; click handling depends on selectedItems being
     * non-empty, not on this flag.
     */
    private boolean isSelectMode = false;
    /**
     * Ids of multiselected objects; the same set instance is handed out by getSelectedItems.
     */
    private Set<Long> selectedItems;
    /**
     * Id of the single highlighted object, with 0 meaning no highlight.
     */
    private int selected = 0;
    private OnItemClickListener listener;
    private OnPopupMenuItemClickListener onPopupMenuItemClickListener;


    public StatObjectAdapter(final Context context,
                             StatObjectsViewModel.StatObjectsData statObjectsData,
                             ArrayList<Commons.DeviceInfo> devices) {
        this.statObjectsData = statObjectsData;
        this.context = context;
        this.devices = devices;
        operators = new ArrayList<>();
        selectedItems = new HashSet<>();
    }

    /**
     * Rebinding every row is what clears the tertiary colour from the previously highlighted card.
     */
    public void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public StatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.stat_object_item, parent, false);
        return new StatViewHolder(listItem);
    }

    /**
     * Rebinds so operator-type rows pick up names from the new list.
     */
    public void setOperators(List<Operator> operators) {
        this.operators = operators;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull StatViewHolder holder, int position) {
        StatObjectsViewModel.StatObject statObject = null;
        if (statObjectsData.getStatObjects() != null)
            statObject = statObjectsData.getStatObjects().get(position);

        if (statObject != null) {
            // Image
            Glide.with(context).clear(holder.icon);
            // The holder's pending Glide load is cleared first, so a recycled card never shows the
            // previous object's picture; the default image stays when there is no image path or no
            // network.
            holder.icon.setImageResource(R.drawable.stat_obj_default);
            if (statObject.getImage() != null && !statObject.getImage().isEmpty()) {
                // The stored image value is a relative path, joined to the HTTPS domain with a
                // slash.
                if(CustomTools.haveNetworkConnection(context, Tag)) {
                    Glide.with(context)
                            .load(WebApi.getHttpsDomainPath(context) + "/" + statObject.getImage())
                            .fitCenter()
                            .into(holder.icon);
                }
            }

            // Name
            holder.title.setText(statObject.getName());

            // Coordinates
            holder.coords.setText(context.getString(R.string.viewer_coordinates) + " " + statObject.getLatitude() + "; " + statObject.getLongitude());

            // Type
            String type = getTypeStr(statObject);
            // An unknown type constant yields an empty string, and the whole type line is hidden.
            if (!type.isEmpty()) {
                holder.type.setText(context.getString(R.string.type_title) + " " + type);
                holder.type.setVisibility(View.VISIBLE);
            } else {
                holder.type.setVisibility(View.GONE);
            }

            // Destination
            String use = getUseStr(statObject.getToUse());
            // As with the type line, a usage value outside the three known constants hides this
            // line.
            if (!use.isEmpty()) {
                holder.dest.setText(context.getString(R.string.use_title) + ": " + use);
                holder.dest.setVisibility(View.VISIBLE);
            } else {
                holder.dest.setVisibility(View.GONE);
            }

            // Menu item ids 0 and 1 (zone view, delete) let the callback tell the two actions
            // apart; the position is the one captured at bind time.
            holder.moreButton.setOnClickListener(view -> {
                PopupMenu popupMenu = new PopupMenu(context, view);
                // Create the menu items
                MenuItem popupItem = popupMenu.getMenu().add(Menu.NONE, 0, 0, context.getString(R.string.zone_view));
                Commons.setPopupImage(context, popupItem, R.drawable.ic_map, context.getResources().getColor(R.color.colorPrimaryGreen));

                popupItem = popupMenu.getMenu().add(Menu.NONE, 1, 0, context.getString(R.string.delete));
                Commons.setPopupImage(context, popupItem, R.drawable.ic_delete_black_24dp, context.getResources().getColor(R.color.colorPrimaryGreen));

                Commons.showPopupWithIcons(popupMenu);
                popupMenu.setOnMenuItemClickListener(menuItem -> {
                    if (onPopupMenuItemClickListener != null)
                        onPopupMenuItemClickListener.onClick(menuItem, position);
                    // Returning true marks the menu click as handled.
                    return true;
                });
            });

            // Layout color
            if(!selectedItems.contains(statObjectsData.getStatObjects().get(position).getId())) {
                // Base colour: the primary container for multiselected ids and the normal card
                // colour otherwise; the block at the end of this method may replace it with the
                // highlight colour.
                holder.cv.setCardBackgroundColor(context.getResources().getColor(R.color.colorNavCards));
            } else {
                holder.cv.setCardBackgroundColor(context.getResources().getColor(R.color.md_theme_primaryContainer));
            }

            // Events
            StatObjectsViewModel.StatObject finalStatObject = statObject;
            // While no id is multiselected, a click opens the object through the listener. Once
            // any id is in the set, clicks toggle membership instead and recolour only this card,
            // without a rebind.
            holder.cv.setOnClickListener((v) -> {
                if(!isSelectedMode()) {
                    // Single item selection
                    if (listener != null) {
                        listener.onClick(statObjectsData.getStatObjects().get(position), position);
                    }
                } else {
                    // Multiselect mode
                    if(selectedItems.contains(statObjectsData.getStatObjects().get(position).getId())) {
                        selectedItems.remove(statObjectsData.getStatObjects().get(position).getId());
                        // Установить стандартный цвет
                        if(selected != 0) {
                            // On deselection, the card falls back to the highlight colour if it is
                            // the single selected object. For example, with selected 7 and this id
                            // 7 it turns tertiary; otherwise it gets the normal colour.
                            if(finalStatObject.getId() == selected)
                                holder.cv.setCardBackgroundColor(context.getResources().getColor(R.color.md_theme_tertiaryContainer));
                            else
                                holder.cv.setCardBackgroundColor(context.getResources().getColor(R.color.colorNavCards));
                        } else {
                            holder.cv.setCardBackgroundColor(context.getResources().getColor(R.color.colorNavCards));
                        }
                    } else {
                        selectedItems.add(statObjectsData.getStatObjects().get(position).getId());
                        holder.cv.setCardBackgroundColor(context.getResources().getColor(R.color.md_theme_primaryContainer));
                    }
                }
            });

            // A long click toggles membership whatever the current state, so it is the way into
            // multiselect. After the first id is added, plain clicks also toggle, and removing the
            // last id returns plain clicks to opening objects.
            holder.cv.setOnLongClickListener((v) -> {
                // Toggle select
                if (selectedItems.contains(statObjectsData.getStatObjects().get(position).getId())) {
                    selectedItems.remove(statObjectsData.getStatObjects().get(position).getId());
                    // Установить стандартный цвет
                    if(selected != 0) {
                        if (finalStatObject.getId() == selected)
                            holder.cv.setCardBackgroundColor(context.getResources().getColor(R.color.md_theme_tertiaryContainer));
                        else
                            holder.cv.setCardBackgroundColor(context.getResources().getColor(R.color.colorNavCards));
                    } else {
                        holder.cv.setCardBackgroundColor(context.getResources().getColor(R.color.colorNavCards));
                    }
                } else {
                    selectedItems.add(statObjectsData.getStatObjects().get(position).getId());
                    holder.cv.setCardBackgroundColor(context.getResources().getColor(R.color.md_theme_primaryContainer));
                }
                // Consuming the long click keeps the plain click listener from also firing and
                // toggling the same id back.
                return true;
            });

            // This runs after the type and usage lines were shown above, so in select mode it
            // hides them regardless of their content.
            holder.moreButton.setVisibility(isSelectMode ? View.GONE : View.VISIBLE);
            if (isSelectMode) {
                holder.type.setVisibility(View.GONE);
                holder.dest.setVisibility(View.GONE);
            }

            // Set selected object
            if(selected != 0) {
                // The single highlight wins over multiselection: with selected 5, object 5 turns
                // tertiary even if it is in selectedItems. Other multiselected cards keep the
                // primary container colour, and the rest are reset.
                if(statObject.getId() == selected)
                    holder.cv.setCardBackgroundColor(context.getResources().getColor(R.color.md_theme_tertiaryContainer));
                else if(!selectedItems.contains(statObject.getId()))
                    holder.cv.setCardBackgroundColor(context.getResources().getColor(R.color.colorNavCards));
            }
        }
    }

    /**
     * Selected ids survive the replacement, so cards whose ids reappear stay coloured after the
     * rebind.
     */
    public void setStatObjectsData(StatObjectsViewModel.StatObjectsData statObjectsData) {
        this.statObjectsData = statObjectsData;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        //returns the number of elements the RecyclerView will display
        if(statObjectsData != null && statObjectsData.getStatObjects() != null) {
            return statObjectsData.getStatObjects().size();
        } else {
            return 0;
        }
    }


    /**
     * Maps the three usage constants to their messages; any other value returns an empty string,
     * which hides the line.
     */
    private String getUseStr(int toUse) {
        if(toUse == StatObjectsViewModel.USE_TYPE_ALL) {
            return context.getString(R.string.use_objs_alldev_type);
        } else if(toUse == StatObjectsViewModel.USE_TYPE_GEOZONE) {
            return context.getString(R.string.use_type_geozone_message);
        } else if(toUse == StatObjectsViewModel.USE_TYPE_MAP) {
            return context.getString(R.string.use_type_map_message);
        }

        return "";
    }


    /**
     * The always-shown type gives fixed text, and the other types return a formatted message. For
     * the tracker type, the name of the device whose hide code equals the object's code is used,
     * else the object's ident, else "-". For the operator type, the name of the operator whose
     * code equals the ident is used. Any other type returns an empty string.
     */
    private String getTypeStr(StatObjectsViewModel.StatObject statObject) {
        int type = statObject.getType();
        if (type == StatObjectsViewModel.STAT_OBJECT_SHOW_ALWAYS) {
            return context.getString(R.string.objs_alldev_type);
        } else if (type == StatObjectsViewModel.STAT_OBJECT_SHOW_FOR_TRACKER) {
            String type_txt = "";
            String dev_code = statObject.getCode();
            if (devices != null && !dev_code.isEmpty()) {
                for (Commons.DeviceInfo di : devices) {
                    if (di.GetHideCode().equals(dev_code)) {
                        type_txt = di.GetDeviceName();
                        break;
                    }
                }
            }
            if (type_txt.isEmpty()) {
                if (!statObject.getIdent().isEmpty()) {
                    type_txt = statObject.getIdent();
                } else {
                    type_txt = "-";
                }
            }
            return context.getString(R.string.type_tracker_message, type_txt);

        } else if (type == StatObjectsViewModel.STAT_OBJECT_SHOW_FOR_OPERATOR) {
            String type_txt = "";
            String oper_code = statObject.getIdent();
            if (operators != null && !oper_code.isEmpty()) {
                for (Operator oper : operators) {
                    if (oper.getCode().equals(oper_code)) {
                        type_txt = oper.getName();
                        break;
                    }
                }
            }
            // If no operator code matches, an empty name is formatted in, and the line stays
            // visible because the result is not empty.
            return context.getString(R.string.type_oper_message, type_txt);
        }

        return "";
    }

    public boolean isSelectedMode() {
        // True whenever at least one id is multiselected; this is separate from the isSelectMode
        // visibility flag.
        return selectedItems.size() != 0;
    }

    public void resetSelectedMode() {
        // Clearing alone would leave cards coloured, so a full rebind follows.
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean selectMode) {
        isSelectMode = selectMode;
        notifyDataSetChanged();
    }

    //getters and setters
    public List<Operator> getOperators() {
        return operators;
    }

    public int getSelected() {
        return selected;
    }

    /**
     * Returns the live set, so changes made by the caller show up in card colours at the next
     * bind.
     */
    public Set<Long> getSelectedItems() {
        return selectedItems;
    }

    public StatObjectsViewModel.StatObjectsData getStatObjectsData() {
        return statObjectsData;
    }

    public boolean isSelectMode() {
        return isSelectMode;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnPopupMenuItemClickListener(OnPopupMenuItemClickListener onPopupMenuItemClickListener) {
        this.onPopupMenuItemClickListener = onPopupMenuItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * Receives the object and its position when a card is clicked outside multiselect.
         */
        void onClick(StatObjectsViewModel.StatObject item, int position);
    }

    public interface OnPopupMenuItemClickListener {
        /**
         * Receives the chosen popup item, whose id is 0 or 1, with the card's position.
         */
        void onClick(MenuItem menuItem, int position);
    }

    ///////////////////////////////////////////// ViewHolder ///////////////////////////////////////////////
    public class StatViewHolder extends RecyclerView.ViewHolder {
        private MaterialCardView cv;
        private ImageView icon;
        private TextView title;
        private TextView coords;
        private TextView type;
        private TextView dest;
        private ImageView moreButton;

        /**
         * Looks up the row's child views once per inflated item, so each bind reuses them without
         * searching again.
         */
        public StatViewHolder(@NonNull View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.tracker_recycle);
            icon = itemView.findViewById(R.id.icon_image);
            title = itemView.findViewById(R.id.name_text);
            coords = itemView.findViewById(R.id.coord_text);
            type = itemView.findViewById(R.id.type_text);
            dest = itemView.findViewById(R.id.dest_text);
            moreButton = itemView.findViewById(R.id.more_button);
        }
    }
}
