/*
 * Backs a RecyclerView list of Tile rows that mixes group headers and items. Tapping a group
 * header collapses it by removing its item rows from the shown list, or expands it by re-inserting
 * them from a snapshot taken at construction. The adapter runs in two modes. In dialog mode, the
 * row whose id matches the stored map setting is highlighted and may show a clear button.
 * Otherwise, long presses start a multi-select mode tracked by position in selectedItems. Plain
 * taps outside select mode, and clear-button taps, go to listeners the caller registers.
 */
package com.app.rtt.deivcefragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.rtt.viewer.Commons;
import com.app.rtt.viewer.R;
import com.google.android.material.checkbox.MaterialCheckBox;

import java.util.ArrayList;

public class TileRecycleAdapter extends RecyclerView.Adapter<TileRecycleAdapter.TileListViewHolder> {

    /**
     * View type codes returned by getItemViewType; any value other than GROUP_HOLDER is inflated
     * as an item row.
     */
    private final static int ITEM_HOLDER = 1;
    private final static int GROUP_HOLDER = 2;

    private RecyclerView recyclerView;
    /**
     * The list currently shown is the caller's own list, so group collapse and expand add and
     * remove entries in that list in place.
     */
    private ArrayList<Tile> tiles;
    /**
     * Copy of the constructor's list including child items, used as the source when a group is
     * expanded; setTiles does not refresh it.
     */
    private ArrayList<Tile> allTiles;
    private Context context;
    /**
     * Adapter positions selected in select mode, mapped to true; entries are deleted rather than
     * set to false, so size() counts the selected rows.
     */
    private SparseBooleanArray selectedItems;
    private OnItemClickListener listener;
    private OnClearClickListener clearListener;
    private SharedPreferences preferences;
    /**
     * Id of the tile highlighted in dialog mode, compared with Tile.getId in onBindViewHolder.
     */
    private int selectedTile = 0;
    private boolean isDialog;
    private boolean isSelectMode = false;

    public TileRecycleAdapter(Context context, ArrayList<Tile> tiles,
                              RecyclerView recyclerView, boolean isDialog) {
        this.context = context;
        this.tiles = tiles;
        this.recyclerView = recyclerView;
        this.isDialog = isDialog;
        allTiles = new ArrayList<>();
        allTiles.addAll(tiles);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The day and night map choices are stored under separate keys, both defaulting to 1, and
        // the key is picked by Commons.isNightMode here at construction only.
        selectedTile = (!Commons.isNightMode(context))?
                preferences.getInt("map_param", 1):
                preferences.getInt("map_param_night", 1);
        selectedItems = new SparseBooleanArray();

    }

    /**
     * Same as the other constructor but reads the selected tile from the given preferences instead
     * of the default shared preferences.
     */
    public TileRecycleAdapter(Context context, ArrayList<Tile> tiles,
                              RecyclerView recyclerView, boolean isDialog, SharedPreferences preferences) {
        this.context = context;
        this.tiles = tiles;
        this.recyclerView = recyclerView;
        this.isDialog = isDialog;
        allTiles = new ArrayList<>();
        allTiles.addAll(tiles);
        this.preferences = preferences;
        selectedTile = (!Commons.isNightMode(context))?
                preferences.getInt("map_param", 1):
                preferences.getInt("map_param_night", 1);
        selectedItems = new SparseBooleanArray();

    }


    /**
     * Replaces the shown list and redraws every row; allTiles keeps the constructor snapshot, so
     * later expansions still insert children from it.
     */
    public void setTiles(ArrayList<Tile> tiles) {

        this.tiles = tiles;
        notifyDataSetChanged();

    }

    @Override
    public TileListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        if (viewType != GROUP_HOLDER) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tile_item, parent, false);
            return new TileListViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.device_group_item, parent, false);
            return new TileListViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final TileListViewHolder holder, int position) {

        // Group rows show only the caption and an arrow matching the expanded state; the settings
        // button and checkbox in the group layout are always hidden here.
        if (getItemViewType(position) == GROUP_HOLDER) {
            holder.groupCaption.setText(tiles.get(position).getName());
            holder.dropImage.setImageResource(tiles.get(position).isExpanded() ? R.drawable.ic_arrow_drop_up : R.drawable.ic_arrow_drop_down);
            holder.settingsButton.setVisibility(View.GONE);
            holder.groupShowCheck.setVisibility(View.GONE);
        } else {
            holder.nameText.setText(tiles.get(position).getName());
            holder.modelText.setText(tiles.get(position).getDescription());

            // In dialog mode, highlighting follows the stored tile id rather than selectedItems,
            // and only the highlighted row can show the clear button.
            if (isDialog) {
                if (tiles.get(position).getId() == selectedTile) {
                    holder.itemCard.setCardBackgroundColor(context.getResources()
                            .getColor(R.color.md_theme_primaryContainer));
                    // Ids 12 and 13 keep the clear button hidden even when their row is
                    // highlighted.
                    if (tiles.get(position).getId() >= 12 && tiles.get(position).getId() < 14) {
                        holder.clearButton.setVisibility(View.GONE);
                    } else {
                        holder.clearButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.itemCard.setCardBackgroundColor(context.getResources().getColor(R.color.colorNavCards));
                    holder.clearButton.setVisibility(View.GONE);
                }
            } else {
                // Outside dialog mode the background is rebound from selectedItems by position, so
                // a recycled view does not keep another row's highlight.
                holder.itemCard.setCardBackgroundColor(context.getResources().getColor(selectedItems.get(position) ? R.color.md_theme_primaryContainer : R.color.colorNavCards));
            }
            if (!isDialog) {
                holder.icon.setImageResource(R.drawable.ic_map);
                holder.clearButton.setVisibility(View.GONE);
            } else {
                // The listener reads the holder's position at click time rather than the bound
                // position, so a row moved by a later expand or collapse reports its current
                // index.
                holder.clearButton.setOnClickListener(v -> {
                    if (clearListener != null) {
                        clearListener.OnClick(tiles.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return tiles.size();
    }

    @Override
    public int getItemViewType(int position) {

        return (tiles.get(position).getType() == Tile.ItemType.ITEM) ? ITEM_HOLDER : GROUP_HOLDER;
    }

    /**
     * Returns the live selection map, not a copy, so changes made by the caller affect
     * highlighting on the next bind.
     */
    public SparseBooleanArray getSelectedItems() {
        return selectedItems;
    }

    public ArrayList<Tile> getTiles() {
        return tiles;
    }

    /**
     * Affects only binds that happen afterwards; whether a holder gets the long-press listener is
     * decided when the holder is created.
     */
    public void setDialog(boolean isDialog) {
        this.isDialog = isDialog;
    }

    public void setOnClearClickListener(OnClearClickListener listener) {

        this.clearListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void OnClick(Tile tile, int position);
    }

    public interface OnClearClickListener {
        void OnClick(Tile tile, int position);
    }

    /**
     * Lets the caller start or end select mode; the click handlers also switch it off once the
     * selection becomes empty.
     */
    public void setSelectMode(boolean isSelectMode) {

        this.isSelectMode = isSelectMode;
    }


    public class TileListViewHolder extends RecyclerView.ViewHolder {

        private TextView modelText;
        private ImageView icon;
        private ImageView clearButton;
        private CardView itemCard;
        private ImageView settingsButton;

        private TextView groupCaption;
        private MaterialCheckBox groupShowCheck;
        private TextView nameText;
        ImageView dropImage;
        private CardView groupLayout;

        /**
         * Looks up every view id from both layouts; ids missing from the inflated layout come back
         * null, which is why listeners are attached only when groupLayout or itemCard exists.
         */
        public TileListViewHolder(View view) {
            super(view);

            groupLayout = view.findViewById(R.id.group_title_card);
            dropImage = view.findViewById(R.id.dropdown_button);

            settingsButton = view.findViewById(R.id.settings_button);

            groupCaption = view.findViewById(R.id.group_name_text);
            groupShowCheck = view.findViewById(R.id.show_group_checkbox);
            nameText = view.findViewById(R.id.name_text);
            modelText = view.findViewById(R.id.model_text);
            itemCard = view.findViewById(R.id.tracker_recycle);
            icon = view.findViewById(R.id.icon_image);
            clearButton = view.findViewById(R.id.clear_button);

            if (groupLayout != null) {
                groupLayout.setOnClickListener(v -> {

                    // Expanded group: remove its child items from the visible list
                    if (tiles.get(getAdapterPosition()).isExpanded()) {
                        // Walks backward so that removing index i does not shift entries not yet
                        // checked; each removal is reported on its own so it animates.
                        for (int i = tiles.size() - 1; i >= 0; i--) {
                            if (tiles.get(i).getType() == Tile.ItemType.ITEM) {
                                if (tiles.get(i).getParentId() ==
                                        tiles.get(getAdapterPosition()).getId()) {
                                    tiles.remove(i);
                                    notifyItemRemoved(i);
                                }
                            }
                        }

                        tiles.get(getAdapterPosition()).setExpanded(false);
                        dropImage.setImageResource(R.drawable.ic_arrow_drop_down);
                    } else {
                        // Collapsed group: insert its child items right after the group row
                        tiles.get(getAdapterPosition()).setExpanded(true);
                        dropImage.setImageResource(R.drawable.ic_arrow_drop_up);
                        // Taken before inserting: if the group was the last row, its new children
                        // would land below the visible end, so the list is scrolled to the new
                        // last row.
                        boolean goScroll = (getAdapterPosition() == (getItemCount() - 1));

                        // Children go directly after the group in allTiles order; with the group
                        // at 3 and two children, the pre-increment places them at 4 and 5.
                        int insertPosition = getAdapterPosition();
                        for (Tile tile : allTiles) {
                            if (tile.getParentId() ==
                                    tiles.get(getAdapterPosition()).getId()) {
                                if (tile.getType() == Tile.ItemType.ITEM) {
                                    tiles.add(++insertPosition, tile);
                                    notifyItemInserted(insertPosition);
                                }
                            }
                        }

                        if (goScroll) {
                            recyclerView.scrollToPosition(getItemCount() - 1);
                        }
                    }

                });
            }

            if (itemCard != null) {
                itemCard.setOnClickListener(v -> {
                    if (listener != null) {
                        final int position = getAdapterPosition();
                        // NO_POSITION means the holder has no current adapter position, so the tap
                        // is ignored.
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        } else {
                            if (isSelectMode) {
                                // A second tap on a selected row clears it: the plain card colour and
                                // removal from selectedItems. Once the selection is empty, select
                                // mode ends.
                                if (selectedItems.get(position)) {
                                    itemCard.setCardBackgroundColor(context.getResources().getColor(R.color.colorNavCards));
                                    selectedItems.delete(position);
                                } else {
                                    itemCard.setCardBackgroundColor(context.getResources().getColor(R.color.md_theme_primaryContainer));
                                    selectedItems.append(position, true);
                                }
                                if (selectedItems.size() == 0) {
                                    isSelectMode = false;
                                }
                            } else {
                                // Outside select mode, a tap goes to the item listener with the
                                // row and its position; the whole handler does nothing when no
                                // listener is set, even in select mode.
                                listener.OnClick(tiles.get(position), position);
                            }
                        }
                    }
                });

                // Long press is wired only for holders created while isDialog is false.
                if (!isDialog) {
                    itemCard.setOnLongClickListener(v -> {

                        final int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return true;
                        } else {
                            // The first long press enters select mode and selects the pressed row;
                            // later long presses toggle rows just as taps do.
                            if (!isSelectMode) {
                                isSelectMode = true;
                                itemCard.setCardBackgroundColor(context.getResources().getColor(R.color.md_theme_primaryContainer));
                                selectedItems.append(position, true);
                            } else {
                                if (selectedItems.get(position)) {
                                    itemCard.setCardBackgroundColor(context.getResources().getColor(R.color.colorNavCards));
                                    selectedItems.delete(position);
                                } else {
                                    itemCard.setCardBackgroundColor(context.getResources().getColor(R.color.md_theme_primaryContainer));
                                    selectedItems.append(position, true);
                                }
                            }
                            if (selectedItems.size() == 0) {
                                isSelectMode = false;
                            }
                            // Returning true consumes the long press so a click is not also
                            // delivered.
                            return true;
                        }

                    });
                }
            }
        }
    }
}
