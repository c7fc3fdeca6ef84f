/*
 * Downloads the whole models catalogue once on a background thread and keeps it in models. It
 * filters that catalogue into shown each time the search text changes. The list rows are built
 * from shown, so a tapped row's position maps straight to the model handed to the listener.
 * Filtering and list updates all run on the main thread, because the network reply is posted back
 * through a main-looper Handler before models is touched.
 */
package com.app.rtt.deivcefragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.app.rtt.viewer.Commons;
import com.app.rtt.viewer.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Picks a tracker model from the server's models catalogue, searched by name. The listener gets
 * the chosen model, or null when the picker is closed without a choice.
 */
public class SearchModelFragment extends Fragment {

    private OnSelectItem listener;
    /**
     * The full catalogue, filled once by loadModels. shown is the filtered subset in the same
     * order, and its indexes match the list rows one to one.
     */
    private final ArrayList<TrackerModel> models = new ArrayList<>();
    private final ArrayList<TrackerModel> shown = new ArrayList<>();
    private ListView modelList;
    private EditText searchEdit;
    private ProgressBar progressBar;

    public void addOnSelectItemListener(OnSelectItem listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_model_fragment_layout, container, false);
        modelList = view.findViewById(R.id.model_list);
        searchEdit = view.findViewById(R.id.model_search_edit);
        progressBar = view.findViewById(R.id.model_progress);
        view.findViewById(R.id.model_close_button).setOnClickListener(v -> select(null));
        modelList.setOnItemClickListener((parent, v, position, id) -> select(shown.get(position)));
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showModels();
            }
        });
        // Started only after the views are found, because the posted result touches progressBar
        // and the list.
        loadModels();
        return view;
    }

    private void select(TrackerModel model) {
        if (listener != null) {
            listener.onSelect(model);
        }
    }

    /** Fetches the catalogue: [{"result":1000,"data":[{"id":..,"name":..},..]}]. */
    private void loadModels() {
        Handler handler = new Handler(Looper.getMainLooper());
        // Taken on the main thread before the worker starts. The thread uses only this application
        // context and never reaches back into the fragment for one.
        Context context = requireContext().getApplicationContext();
        Map<String, String> params = Commons.accountParams(context, "");
        new Thread(() -> {
            String reply = HttpTools.get_https_post_response(context, WebApi.getPhpPath(context, "models"), params);
            ArrayList<TrackerModel> loaded = null;
            try {
                JSONObject answer = new JSONArray(reply).getJSONObject(0);
                // 1000 is the success code. Any other result, or a reply without that JSON shape,
                // leaves loaded null and ends in the error toast.
                if (answer.getInt("result") == 1000) {
                    loaded = new Gson().fromJson(answer.getJSONArray("data").toString(), new TypeToken<ArrayList<TrackerModel>>() { }.getType());
                }
            } catch (JSONException e) {
                loaded = null;
            }
            // The lambda posted below needs an effectively final copy.
            ArrayList<TrackerModel> result = loaded;
            handler.post(() -> {
                progressBar.setVisibility(View.GONE);
                if (result == null) {
                    CustomTools.ShowToast(context, context.getString(R.string.model_list_load_error));
                    return;
                }
                // Models are appended once and never cleared here, so the filter always works on
                // the loaded catalogue.
                models.addAll(result);
                showModels();
            });
        }).start();
    }

    /** Lists the models whose name contains the search text, in any case. */
    private void showModels() {
        // Blank search text trims to "", which every name contains, so the whole catalogue is
        // listed. Both sides are lowercased in the root locale, so "ab" matches "Xab1" and "AB"
        // alike.
        String text = searchEdit.getText().toString().trim().toLowerCase(Locale.ROOT);
        shown.clear();
        ArrayList<String> names = new ArrayList<>();
        for (TrackerModel model : models) {
            if (model.getName().toLowerCase(Locale.ROOT).contains(text)) {
                shown.add(model);
                names.add(model.getName());
            }
        }
        // Each call sets a new adapter that replaces the previous rows. Before the catalogue
        // arrives, models is empty and the list shows nothing.
        modelList.setAdapter(new ArrayAdapter<>(modelList.getContext(), android.R.layout.simple_list_item_1, names));
    }

    /**
     * Filled only by Gson from the catalogue's id and name keys; it has no setters.
     */
    public static class TrackerModel {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public interface OnSelectItem {
        void onSelect(TrackerModel trackerModel);
    }
}
