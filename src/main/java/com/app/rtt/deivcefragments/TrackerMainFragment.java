/*
 * Shows and edits one tracker's main settings: name, phone, model, icon, group, server, SMS
 * command collection and friends. onCreateView picks the tracker from the activity-scoped view
 * model, or else from the device list in preferences by the IMEI argument, and wires a listener on
 * every field. Each listener writes its new value into the host activity's edited tracker and then
 * calls setEnable, which compares that tracker with the activity's loaded copy and enables Save
 * and Cancel only when something differs. Save hands the edited tracker to the activity and, on
 * success, copies it into the loaded copy, making it the new baseline; deletion runs on a
 * DeleteTask thread.
 */
package com.app.rtt.deivcefragments;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.rtt.settings.TarifParams;
import com.app.rtt.viewer.App_Application;
import com.app.rtt.viewer.Commons;
import com.app.rtt.viewer.MarkerFactory;
import com.app.rtt.viewer.R;
import com.app.rtt.viewer.adapters.FriendsAdapter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.constants.Connection;
import com.lib.customtools.CustomTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;

/**
 * Depends on its host being a TrackerEditActivity, which holds both the tracker being edited
 * (getTracker) and the last saved state (getLoadedTracker).
 */
public class TrackerMainFragment extends Fragment
{
    /**
     * Passed as the tag to the network checks and to the delete log line.
     */
    private static final String Tag = "TrackerEdit";
    /**
     * Host activity cast in onCreateView; every listener checks it for null before writing into
     * its trackers.
     */
    private TrackerEditActivity activity;
    private int modelId = 0;
    /**
     * Set back to true when a name upload in uploadName finishes.
     */
    private boolean isUploadName = true;

    private View mView;
    private ImageView iconImage;
    private TextInputEditText nameEdit;
    private TextInputEditText modelEdit;
    private TextInputEditText imeiEdit;
    private TextInputEditText statusEdit;
    private TextInputEditText phoneEdit;
    private AppCompatSpinner groupSpinner;
    private AppCompatSpinner smsSpinner;
    private ProgressBar progressBar;
    private TextInputLayout imeiLayout;
    private FrameLayout frameLayout;
    private Button saveButton;
    private Button cancelButton;
    private ImageView reloadButton;
    /**
     * Read from the fragment arguments; used to find the tracker, to label the delete dialog and
     * as the target of name uploads and deletion.
     */
    private String imei = "";

    /**
     * The same object the view model's tracker LiveData holds, so changes to its friends list made
     * here or by the friends adapter are seen through the view model too.
     */
    private Commons.DeviceInfo tracker;
    private TrackerFriendViewModel mViewModel;
    private Button deleteButton;
    private MaterialAutoCompleteTextView serverSpinner;
    /**
     * Filled from App_Application by setServerAdapter; getSelectedServerId searches it by the name
     * shown in the server field.
     */
    private ArrayList<Server> serverList;
    private ImageView friendButton;
    private RecyclerView friendRecycle;
    private BottomSheetBehavior<CardView> friendSheetBehavior;
    private CardView friendsSheet;
    private BlurView blurView;
    protected SharedPreferences preferences;
    private ArrayList<Commons.DeviceInfo> devices;
    /**
     * Position i in this list is position i in the group spinner, because the spinner's adapter is
     * built directly on it.
     */
    private ArrayList<Group> groupList;
    private MarkerFactory markerFactory;
    private boolean isSpinnerInit = true;
    private TarifParams tarifParams;
    private Timer mTimer;
    private TextInputEditText portEdit;
    /**
     * Spinner index of the SMS collection that holds this tracker when it was loaded or last
     * saved; 0 is the placeholder entry. setEnable compares the current selection against it.
     */
    private int curSmsPosition = 0;
    /**
     * Index 0 is always a placeholder added in onCreateView; it is never written back to
     * preferences.
     */
    private ArrayList<SmsCollection> smsCollections;

    /**
     * Stores the IMEI under the "imei" key, which onCreateView reads back.
     */
    public static TrackerMainFragment newInstance(String imei)
    {
        Bundle data = new Bundle();
        data.putString("imei", imei);
        TrackerMainFragment fragment = new TrackerMainFragment();
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * Order matters here: the tracker must be resolved before any field is filled, and the early
     * return for a missing tracker skips every listener below.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.tracker_main_fragment_layout, container, false);

        tarifParams = new TarifParams(getContext());
        // поля для информации устройства
        iconImage = mView.findViewById(R.id.icon_image);
        nameEdit = mView.findViewById(R.id.name_edit);
        modelEdit = mView.findViewById(R.id.model_edit);
        imeiEdit = mView.findViewById(R.id.imei_edit);
        statusEdit = mView.findViewById(R.id.status_edit);
        phoneEdit = mView.findViewById(R.id.phone_edit);
        groupSpinner = mView.findViewById(R.id.group_spinner);
        smsSpinner = mView.findViewById(R.id.sms_spinner);
        imeiLayout = mView.findViewById(R.id.imei_layout);
        frameLayout = mView.findViewById(R.id.search);
        progressBar = mView.findViewById(com.lgt.updater.R.id.progress);
        saveButton = mView.findViewById(R.id.save_button);
        cancelButton = mView.findViewById(com.lgt.updater.R.id.cancel_button);
        deleteButton = mView.findViewById(R.id.delete_button);
        friendButton = mView.findViewById(R.id.friend_button);
        friendRecycle = mView.findViewById(R.id.friend_recycle);
        reloadButton = mView.findViewById(R.id.reload_button);
        portEdit = mView.findViewById(R.id.port_edit);

        friendsSheet = mView.findViewById(R.id.friends_bottom_sheet);
        friendSheetBehavior = BottomSheetBehavior.from(friendsSheet);
        // Starting hidden matters because the friend button only opens the sheet while it is in
        // STATE_HIDDEN.
        friendSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        serverSpinner = mView.findViewById(R.id.server_spinner);

        // When the sheet is dragged closed instead of closed by a button, this still removes the
        // blur behind it.
        friendSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
        {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState)
            {
                if(newState == BottomSheetBehavior.STATE_HIDDEN && blurView.getVisibility() == View.VISIBLE)
                {
                    blurView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset){}
        });

        Button friendApply = mView.findViewById(R.id.friend_bottom_apply_button);
        friendApply.setOnClickListener(view ->
                                       {
                                           blurView.setVisibility(View.GONE);
                                           friendSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                                       });

        // Setup blur
        blurView = mView.findViewById(R.id.blurView);
        ViewGroup rootView = mView.findViewById(R.id.main_layout);
        Drawable windowBackground = mView.getBackground();
        // Blurs the main layout behind the friends sheet while it is open; the radius of 1 keeps
        // the blur light.
        blurView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(requireContext()))
                .setBlurRadius(1f)
                .setHasFixedTransformationMatrix(true);
        // A tap on the blurred area closes the sheet, the same as the Apply button.
        blurView.setOnClickListener(view ->
                                    {
                                        blurView.setVisibility(View.GONE);
                                        if(friendSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN)
                                        {
                                            friendSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                                        }
                                    });

        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        markerFactory = new MarkerFactory(getContext());
        activity = (TrackerEditActivity) getActivity();
        // Scoped to the activity, not the fragment, so the edited tracker and its saved copy
        // outlive this fragment's view and are the same instance for any fragment of that activity
        // that asks for this view model.
        mViewModel = new ViewModelProvider(requireActivity()).get(TrackerFriendViewModel.class);

        // получение параметров из вызывающего активити
        Bundle data = getArguments();
        if(data != null)
        {
            imei = data.getString("imei");
        }

        try
        {
            // On a parse error devices keeps its previous value, usually null, and no tracker is
            // found by IMEI.
            devices = Commons.ParseDevices(getContext(), preferences.getString("pref_devices_list", ""), true);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

        // If the view model already holds a tracker, for example after the view was recreated, it
        // is reused so that unsaved edits are kept; the list lookup runs only the first time.
        if(mViewModel.getTracker().getValue() != null)
        {
            tracker = mViewModel.getTracker().getValue();
        }
        else
        {
            if(devices != null && devices.size() != 0)
            {
                // Every device is checked and none breaks the loop, so with duplicate IMEIs the
                // last match is used.
                for(Commons.DeviceInfo d : devices)
                {
                    if(d.getImei().equals(imei))
                    {
                        tracker = d;
                    }
                }
            }
            if(tracker != null)
            {
                // The Gson round trip makes a deep copy, so later in-place edits to the tracker's
                // friends list do not reach this baseline; setEnable compares friends against it
                // and Cancel restores from it.
                mViewModel.getDefTracker().setValue(new Gson().fromJson(new Gson().toJson(tracker), Commons.DeviceInfo.class));
                mViewModel.getTracker().setValue(tracker);
            }
        }

        // Without a tracker there is nothing to edit: the activity is closed and the bare view is
        // returned without listeners.
        if(tracker == null)
        {
            getActivity().finish();
            return mView;
        }

        nameEdit.setText(tracker.GetDeviceName());
        modelEdit.setText(tracker.GetModel());
        imeiEdit.setText(tracker.getImei());
        statusEdit.setText(getString(tracker.isEnable() ? R.string.device_enable : R.string.device_disable));
        // The marker icon is chosen by the tracker's hide code, in the green variant.
        iconImage.setImageResource(markerFactory.getIcon(tracker.GetHideCode(), MarkerFactory.TYPE_ICON_GREEN));
        phoneEdit.setText(tracker.getPhone());

        // A tap on the IMEI field copies its text to the clipboard under the label "IMEI: ".
        imeiEdit.setOnClickListener(view ->
                                    {
                                        CustomTools.ShowToast(getActivity(), getString(R.string.imei_copy_text));
                                        if(getActivity() != null)
                                        {
                                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                            ClipData clip = ClipData.newPlainText("IMEI: ", imeiEdit.getText().toString());
                                            clipboard.setPrimaryClip(clip);
                                        }
                                    });

        friendRecycle.setLayoutManager(new LinearLayoutManager(requireContext()));
        friendButton.setOnClickListener(view ->
                                        {
                                            if(friendSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN)
                                            {
                                                // Friends need a phone number, so with an empty
                                                // phone field only a hint is shown and the sheet
                                                // stays closed.
                                                if(phoneEdit.getText().toString().trim().length() != 0)
                                                {
                                                    if(mViewModel != null)
                                                    {
                                                        // The adapter gets a shallow copy of the view
                                                        // model's friends list; with no data it gets an
                                                        // empty list, and then the sheet is not opened at
                                                        // all.
                                                        ArrayList newFriendsList = mViewModel.getFriendsData().getValue() != null ?
                                                                (ArrayList) mViewModel.getFriendsData().getValue().clone() :
                                                                new ArrayList<>();

                                                        if(newFriendsList != null && newFriendsList.size() != 0)
                                                        {
                                                            FriendsAdapter friendsAdapter = new FriendsAdapter(requireContext(), newFriendsList, mViewModel, 2, tracker);
                                                            // Each time an item is checked or unchecked,
                                                            // setEnable runs again, so a friends change turns on
                                                            // Save and Cancel.
                                                            friendsAdapter.setOnItemCheckListener((integer, checked) -> setEnable());
                                                            friendRecycle.setAdapter(friendsAdapter);
                                                            blurView.setVisibility(View.VISIBLE);
                                                            friendSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                                        }
                                                    }
                                                }
                                                else
                                                {
                                                    CustomTools.ShowToast(requireContext(), getString(R.string.sms_enter_phone));
                                                }
                                            }
                                        });
        // The friend button stays visible when no monitoring platform is set; it is hidden only
        // when a platform is set and is not the main domain.
        if(!WebApi.getMonitoringPlatform(requireContext(), "").equals(""))
        {
            if(!WebApi.equalMainDomain(WebApi.getMonitoringPlatform(requireContext(), "")))
            {
                friendButton.setVisibility(View.GONE);
            }
        }

        // Fills the server field and writes the matching server id into the edited tracker.
        setServerAdapter();

        // в зависимости от изменений меняем цвета текстовых полей
        nameEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            // Keeps the edited tracker's name equal to the field. This also runs when Cancel calls
            // setText, so the restore goes through here too.
            @Override
            public void afterTextChanged(Editable s)
            {
                if(activity != null)
                {
                    activity.getTracker().setTrackName(s.toString());
                }
                setEnable();
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Same as the name watcher, for the phone number; setEnable then compares it with
                // the loaded phone.
                if(activity != null)
                {
                    activity.getTracker().setPhone(s.toString());
                }
                setEnable();
            }
        });

        groupList = new ArrayList<>();
        // Group list is built from the device list parsed above, with the default group always
        // first.
        groupList.addAll(getDeviceGroup());
        CustomAdapter groupAdapter =
                new CustomAdapter(getContext(), com.lib.logger.R.layout.support_simple_spinner_dropdown_item, groupList);
        groupSpinner.setAdapter(groupAdapter);
        // Ids not found in the list select position 0, the default group; see getGroupPosition.
        groupSpinner.setSelection(getGroupPosition(tracker.getGroupId()));
        // обработчик нажатия на модель устройства
        modelEdit.setOnClickListener(view ->
                                     {
                                         // Opening the model search needs a network connection;
                                         // the keyboard is hidden and the name field loses focus
                                         // first so the overlay is not covered.
                                         Commons.hideKeyboard(getActivity());
                                         nameEdit.clearFocus();
                                         if(CustomTools.haveNetworkConnection(getActivity(), Tag))
                                         {
                                             frameLayout.setVisibility(View.VISIBLE);
                                             final FragmentManager fm = getChildFragmentManager();
                                             final FragmentTransaction transaction = fm.beginTransaction();
                                             transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                             // The search fragment is shown inside the R.id.search
                                             // frame under the tag "search"; onBack removes it by
                                             // that tag.
                                             final SearchModelFragment searchModelFragment = new SearchModelFragment();
                                             searchModelFragment.addOnSelectItemListener(new SearchModelFragment.OnSelectItem()
                                             {
                                                 @Override
                                                 public void onSelect(SearchModelFragment.TrackerModel trackerModel)
                                                 {
                                                     // Any result closes the overlay; a null model just
                                                     // closes it without changing the edited tracker.
                                                     final FragmentTransaction transaction2 = fm.beginTransaction();
                                                     transaction2.remove(searchModelFragment);
                                                     transaction2.commit();
                                                     frameLayout.setVisibility(View.INVISIBLE);
                                                     if(trackerModel != null && activity != null)
                                                     {
                                                         modelEdit.setText(trackerModel.getName());
                                                         // Both the id and the name go into the edited
                                                         // tracker, but setEnable compares only the model id.
                                                         modelId = trackerModel.getId();
                                                         activity.getTracker().setModelId(trackerModel.getId());
                                                         activity.getTracker().setModel(trackerModel.getName());
                                                     }
                                                     setEnable();
                                                 }
                                             });

                                             transaction.replace(R.id.search, searchModelFragment, "search");
                                             transaction.commit();
                                         }
                                         else
                                         {
                                             CustomTools.ShowToast(getActivity(), getString(R.string.no_internet));
                                         }
                                     });

        // The spinner also reports its first selection after setSelection in onCreateView, so the
        // edited tracker's parent id is always set from the spinner once it is shown.
        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if(activity != null)
                {
                    // The selected item is a Group from groupList, so its id is the group id to
                    // save.
                    activity.getTracker().setParentId(((Group) groupSpinner.getSelectedItem()).getId());
                }
                isSpinnerInit = false;
                setEnable();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // Reloads the account's server list with the stored login and password. Nothing happens
        // when either is empty, and the progress bar is not shown in that case.
        reloadButton.setOnClickListener(view ->
                                        {
                                            if(CustomTools.haveNetworkConnection(requireContext(), Tag))
                                            {
                                                String login = preferences.getString("pref_lgt_login", "");
                                                String password = preferences.getString("pref_lgt_passwd", "");
                                                if(!login.isEmpty() && !password.isEmpty())
                                                {
                                                    progressBar.setVisibility(View.VISIBLE);
                                                    Connection.TaskAccountInfoThread get_account_info = new Connection.TaskAccountInfoThread(requireContext());
                                                    get_account_info.delegate = servers_status ->
                                                    {
                                                        // A null or empty answer is treated as a failed
                                                        // request and only a toast is shown; any other
                                                        // answer replaces the app's server list and default
                                                        // server and is cached under "last_req_" plus the
                                                        // login.
                                                        if(servers_status != null && !servers_status.equals(""))
                                                        {
                                                            // сохранить статус сервера в пареметрах
                                                            App_Application.getInstance().
                                                                    setServers(servers_status);
                                                            App_Application.getInstance().setDefaultServer(servers_status);
                                                            // сохранить сообщение в кэш
                                                            preferences.
                                                                    edit().
                                                                    putString("last_req_" + login, servers_status).
                                                                    commit();
                                                            // Rebuilds the server field from the new list; the
                                                            // selection still follows the loaded tracker's
                                                            // server id.
                                                            setServerAdapter();
                                                        }
                                                        else
                                                        {
                                                            CustomTools.ShowToast(requireContext(), getString(R.string.no_send_data_error));
                                                        }
                                                        if(progressBar != null)
                                                        {
                                                            progressBar.setVisibility(View.GONE);
                                                        }
                                                    };
                                                    // The tracker's IMEI is sent along with the
                                                    // credentials and the current locale.
                                                    get_account_info.setParams(login, password, Commons.getCurrentLocale(requireContext()), tracker.getImei());
                                                    get_account_info.start();
                                                }
                                            }
                                            else
                                            {
                                                CustomTools.ShowToast(requireContext(), getString(R.string.no_internet));
                                            }
                                        });

        // обработчик нажатия на иконку на устройстве
        iconImage.setOnClickListener(v ->
                                     {
                                         // Same overlay frame as the model search, with the icon
                                         // picker stored under the tag "icon".
                                         frameLayout.setVisibility(View.VISIBLE);
                                         final FragmentManager fm = getChildFragmentManager();
                                         final FragmentTransaction transaction = fm.beginTransaction();
                                         transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                         final IconSelectFragment iconSelectFragment = new IconSelectFragment();
                                         iconSelectFragment.addOnSelectItemListener((int icon, int num) ->
                                                                                    {
                                                                                        final FragmentTransaction transaction2 = fm.beginTransaction();
                                                                                        transaction2.remove(iconSelectFragment);
                                                                                        transaction2.commit();
                                                                                        frameLayout.setVisibility(View.INVISIBLE);
                                                                                        // An icon of 0 means nothing was picked, so the
                                                                                        // overlay closes and the tracker is left unchanged.
                                                                                        if(activity != null && icon != 0)
                                                                                        {
                                                                                            iconImage.setImageResource(icon);
                                                                                            // The icon number is set on the tracker object and
                                                                                            // on the edited tracker; setEnable compares the
                                                                                            // edited tracker's icon id with the loaded one.
                                                                                            tracker.setIcon(num);
                                                                                            activity.getTracker().setIconId(num);
                                                                                            setEnable();
                                                                                        }
                                                                                    });

                                         transaction.replace(R.id.search, iconSelectFragment, "icon");
                                         transaction.commit();
                                     });


        // кнопка отмены сохранения данных (отмена внесенных изменений)
        cancelButton.setOnClickListener(view ->
                                        {
                                            // Restores every edited field from the loaded tracker,
                                            // the SMS choice and the friends from their baselines.
                                            // The setText calls also fire the TextWatchers, which
                                            // write the same values back into the edited tracker
                                            // and call setEnable.
                                            if(activity != null && activity.getLoadedTracker() != null)
                                            {
                                                // просто грузим начальные значения
                                                nameEdit.setText(String.valueOf(activity.getLoadedTracker().getTrackName()));
                                                modelEdit.setText(String.valueOf(activity.getLoadedTracker().getModel()));
                                                phoneEdit.setText(String.valueOf(activity.getLoadedTracker().getPhone()));
                                                modelId = activity.getLoadedTracker().getModelId();
                                                groupSpinner.setSelection(getGroupPosition(activity.getLoadedTracker().getParentId()));
                                                smsSpinner.setSelection(curSmsPosition);
                                                // Friends are restored in place, so the friends
                                                // adapter and the view model's tracker see the
                                                // restored list.
                                                tracker.getFriends().clear();
                                                tracker.getFriends().addAll(mViewModel.getDefTracker().getValue().getFriends());
                                                activity.getTracker().setTrackName(activity.getLoadedTracker().getTrackName());
                                                activity.getTracker().setModel(activity.getLoadedTracker().getModel());
                                                activity.getTracker().setModelId(activity.getLoadedTracker().getModelId());
                                                activity.getTracker().setParentId(activity.getLoadedTracker().getParentId());
                                                activity.getTracker().setIconId(activity.getLoadedTracker().getIconId());
                                                // The server id is restored in the edited tracker
                                                // and in this tracker before setServerAdapter runs,
                                                // so the field shows the loaded server again.
                                                activity.getTracker().setServerId(activity.getLoadedTracker().getServerId());
                                                tracker.setServerId(activity.getLoadedTracker().getServerId());
                                                setServerAdapter();
                                                // Redraws the icon from the tracker's hide code,
                                                // which Cancel does not change.
                                                iconImage.setImageResource(markerFactory.getIcon(tracker.GetHideCode(), MarkerFactory.TYPE_ICON_GREEN));
                                                markerFactory.updateDevices();
                                                setEnable();
                                                CustomTools.ShowToast(getContext(), getString(R.string.clear_hint));
                                            }
                                        });

        // кнопка сохранения данных на сервере
        saveButton.setOnClickListener(view -> {
            // Nothing is saved while the fragment is detached from its activity.
            if(activity != null)
            {
                // Friends need a phone number, like the friend button requires, so an empty phone
                // clears the friends before saving.
                if(phoneEdit.getText().toString().trim().length() == 0)
                {
                    tracker.getFriends().clear();
                }

                activity.getTracker().setFriends(tracker.getFriends());

                // Result 0 means the save worked; any other result leaves the baseline as it was,
                // so the changed fields stay marked and Save stays enabled.
                activity.saveData(1, new TrackerEditActivity.OnDataSaveListener()
                {
                    @Override
                    public void onDataSaved(int result)
                    {
                        if(result == 0)
                        {
                            Commons.hideKeyboard(requireActivity());
                            // Copies every edited field into the loaded tracker so that setEnable,
                            // run below, finds no difference and disables Save and Cancel.
                            activity.getLoadedTracker().setTrackName(activity.getTracker().getTrackName());
                            activity.getLoadedTracker().setModelId(activity.getTracker().getModelId());
                            activity.getLoadedTracker().setModel(activity.getTracker().getModel());
                            activity.getLoadedTracker().setIconId(activity.getTracker().getIconId());
                            activity.getLoadedTracker().setParentId(activity.getTracker().getParentId());
                            activity.getLoadedTracker().setPhone(activity.getTracker().getPhone());
                            activity.getLoadedTracker().setServerId(activity.getTracker().getServerId());
                            tracker.setServerId(activity.getTracker().getServerId());
                            // Takes a new deep copy for the friends baseline, as in onCreateView.
                            mViewModel.getDefTracker().setValue(new Gson().fromJson(new Gson().toJson(tracker), Commons.DeviceInfo.class));
                            activity.getLoadedTracker().setFriends(activity.getTracker().getFriends());
                            // The friends page loads the saved friends again.
                            mViewModel.reload();
                            blurView.setVisibility(View.GONE);
                            friendSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                            // The SMS choice is stored only in preferences. Example: with
                            // curSmsPosition 2 and selection 0, the tracker's hide code is removed
                            // from collection 2, added nowhere, and the list without the
                            // placeholder is saved.
                            if(curSmsPosition != smsSpinner.getSelectedItemPosition())
                            {
                                smsCollections.get(curSmsPosition).removeTracker(tracker.GetHideCode());

                                if(smsSpinner.getSelectedItemPosition() != 0)
                                {
                                    smsCollections.get(smsSpinner.getSelectedItemPosition()).addTracker(tracker.GetHideCode());
                                }

                                ArrayList<SmsCollection> data = new ArrayList<>();
                                data.addAll(smsCollections);
                                // Removes the placeholder from the copy only; smsCollections keeps
                                // it, so spinner positions stay the same.
                                data.remove(0);
                                // Saved under "sms_collection_" plus the login, the same key
                                // onCreateView reads.
                                preferences.edit().putString("sms_collection_" + preferences.getString("pref_lgt_login", ""), new Gson().toJson(data)).commit();
                                // The saved selection becomes the new baseline for setEnable.
                                curSmsPosition = smsSpinner.getSelectedItemPosition();
                            }
                            setEnable();
                            markerFactory.updateDevices();
                            CustomTools.ShowToast(getContext(), getString(R.string.save_data_ok));
                        }
                    }
                });
            }
        });

        deleteButton.setOnClickListener(view ->
                                        {
                                            // Deleting needs a network connection; without one
                                            // only the no-internet dialog is shown.
                                            if(CustomTools.haveNetworkConnection(requireContext(), Tag))
                                            {
                                                // With a pin code that is not 0 in the tariff
                                                // parameters, deletion is refused with an alert and
                                                // no dialog is opened.
                                                if(tarifParams != null && tarifParams.getPinCode() != 0)
                                                {
                                                    Commons.showAlertDialog(getActivity(), getString(R.string.option_not_available1));
                                                }
                                                else
                                                {
                                                    deleteTrackerDialog();
                                                }


                                            }
                                            else
                                            {
                                                showNoInternetDialog();
                                            }

                                        });

        // SMS collections are stored per login as a JSON list; a missing entry gives an empty
        // string and leaves the list to the null check below.
        String sms_commands = preferences.getString("sms_collection_" + preferences.getString("pref_lgt_login", ""), "");
        if(sms_commands != null && sms_commands.length() != 0)
        {
            smsCollections = new Gson().fromJson(sms_commands, new TypeToken<ArrayList<SmsCollection>>() { }.getType());
        }

        if(smsCollections == null)
        {
            smsCollections = new ArrayList<>();
        }

        // The placeholder reads "no commands" when no collection is saved, otherwise "not
        // selected".
        SmsCollection noCommand = new SmsCollection();
        if(smsCollections.size() == 0)
        {
            noCommand.setName(getString(R.string.sms_no_commands));
        }
        else
        {
            noCommand.setName(getString(R.string.sms_unselect_commands));
        }

        // Inserted at index 0, so the saved collection at index j is shown at spinner position j +
        // 1.
        smsCollections.add(0, noCommand);

        if(smsCollections != null && smsCollections.size() != 0)
        {
            // Finds the first collection holding this tracker's hide code; when none does,
            // curSmsPosition stays 0, the placeholder.
            for(int i = 0; i < smsCollections.size(); i++)
            {
                if(smsCollections.get(i).getAssignedTrackers().contains(tracker.GetHideCode()))
                {
                    curSmsPosition = i;
                    break;
                }
            }
        }

        SmsAdapter adapter = new SmsAdapter(getContext(), com.lib.logger.R.layout.support_simple_spinner_dropdown_item, smsCollections);
        smsSpinner.setAdapter(adapter);
        smsSpinner.setSelection(curSmsPosition);

        smsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                setEnable();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // The server id is looked up by the name shown in the field, not by the clicked index.
        serverSpinner.setOnItemClickListener((adapterView, view, i, l) ->
                                             {
                                                 activity.getTracker().setServerId(getSelectedServerId());
                                                 setEnable();
                                             });

        // A port of 0 is shown as "no data"; a null value leaves the field as it is but still
        // hides the progress bar.
        mViewModel.getPortData().observe(this, integer ->
                {
                    if(integer != null)
                    {
                        if(integer == 0)
                        {
                            portEdit.setText(getString(R.string.no_data));
                        }
                        else
                        {
                            portEdit.setText(String.valueOf(integer));
                        }
                    }
                    if(progressBar != null)
                    {
                        progressBar.setVisibility(View.GONE);
                    }
                }
        );

        // Shown before the port request starts; the port observer above hides it when data
        // arrives.
        progressBar.setVisibility(View.VISIBLE);
        mViewModel.loadPortData(requireContext(), preferences, tracker);

        return mView;
    }

    /**
     * Builds the server field from the app's server list and selects the loaded tracker's server,
     * or the first server when none matches. Example: servers A (id 3) and B (id 7) with a loaded
     * id of 7 give the names [A, B], show B and write 7 into the edited tracker. With a null or
     * empty list nothing changes.
     */
    private void setServerAdapter()
    {
        // серверы
        serverList = App_Application.getInstance().getServers();

        if(serverList != null && serverList.size() != 0)
        {
            String[] serverNames = new String[serverList.size()];
            int i = 0;
            int selected = 0;
            for(Server s : serverList)
            {
                serverNames[i] = s.getName();
                // Compared with the loaded tracker, not the edited one, so rebuilding the field
                // always drops an unsaved server choice.
                if(s.getServerId() == activity.getLoadedTracker().getServerId())
                {
                    selected = i;
                }
                i++;
            }

            serverSpinner.setSimpleItems(serverNames);
            serverSpinner.setText(serverNames[selected], false);
            activity.getTracker().setServerId(getSelectedServerId());
            setEnable();
        }
    }

    /**
     * Returns the id of the first server whose name equals the field's text, or 0 when the list is
     * null or no name matches.
     */
    private int getSelectedServerId()
    {
        if(serverList != null)
        {
            for(Server s : serverList)
            {
                if(s.getName().equals(serverSpinner.getText().toString()))
                {
                    return s.getServerId();
                }
            }
        }

        return 0;
    }

    // установка текста изменен/на сохранен
    private void setEnable()
    {
        // Compares the edited tracker with the loaded one field by field; friends are compared
        // with the view model's saved copy and the SMS choice with curSmsPosition. Changed fields
        // are drawn in the changed color, Save and Cancel are enabled only if something changed,
        // and the result is passed to the activity.
        if(activity != null)
        {
            boolean isChanges = false;

            if(activity.getTracker().getServerId() != activity.getLoadedTracker().getServerId())
            {
                isChanges = true;
                serverSpinner.setTextColor(getResources().getColor(R.color.colorChanged));
            }
            else
            {
                serverSpinner.setTextColor(getResources().getColor(R.color.color_text));
            }

            // друзья
            if(tracker != null && mViewModel.getDefTracker() != null)
            {
                // Compared with equals, so the friends list counts as changed when it differs in
                // content or order from the copy taken at load or save time.
                if(!tracker.getFriends().equals(mViewModel.getDefTracker().getValue().getFriends()))
                {
                    isChanges = true;
                }
            }

            if(!activity.getTracker().getPhone().equals(activity.getLoadedTracker().getPhone()))
            {
                isChanges = true;
                phoneEdit.setTextColor(getResources().getColor(R.color.colorChanged));
            }
            else
            {
                phoneEdit.setTextColor(getResources().getColor(R.color.color_text));
            }

            // --------------- Изменение имени устройства----------------------------
            if(!activity.getTracker().getTrackName().equals(activity.getLoadedTracker().getTrackName()))
            {
                isChanges = true;
                nameEdit.setTextColor(getResources().getColor(R.color.colorChanged));
            }
            else
            {
                nameEdit.setTextColor(getResources().getColor(R.color.color_text));
            }

            // --------------- Изменение модели устройства----------------------------
            if(activity.getTracker().getModelId() != activity.getLoadedTracker().getModelId())
            {
                isChanges = true;
                modelEdit.setTextColor(getResources().getColor(R.color.colorChanged));
            }
            else
            {
                modelEdit.setTextColor(getResources().getColor(R.color.color_text));
            }
//--------------- Изменение группы устройства----------------------------
            if(activity.getTracker().getParentId() != activity.getLoadedTracker().getParentId())
            {
                // The selected view can be null before the spinner has laid out; then only the
                // color is skipped and the change still counts.
                if(groupSpinner.getSelectedView() != null)
                {
                    ((TextView) groupSpinner.getSelectedView()).setTextColor(getResources().getColor(R.color.colorChanged));
                }
                isChanges = true;
            }
            else
            {
                if(groupSpinner.getSelectedView() != null)
                {
                    ((TextView) groupSpinner.getSelectedView()).setTextColor(getResources().getColor(R.color.color_text));
                }
            }

            if(curSmsPosition != smsSpinner.getSelectedItemPosition())
            {
                if(smsSpinner.getSelectedView() != null)
                {
                    ((TextView) smsSpinner.getSelectedView()).setTextColor(getResources().getColor(R.color.colorChanged));
                }
                isChanges = true;
            }
            else
            {
                if(smsSpinner.getSelectedView() != null)
                {
                    ((TextView) smsSpinner.getSelectedView()).setTextColor(getResources().getColor(R.color.color_text));
                }
            }

            //--------------Изменение иконки устройства----------
            if(activity.getTracker().getIconId() != activity.getLoadedTracker().getIconId())
            {
                isChanges = true;
            }

            if(isChanges)
            {
                saveButton.setEnabled(true);
                cancelButton.setEnabled(true);
            }
            else
            {
                saveButton.setEnabled(false);
                cancelButton.setEnabled(false);
            }
            // The activity gets the same flag that controls Save and Cancel.
            activity.setUpdated(0, isChanges);
        }
    }

    /**
     * Uploads the current name text as "param_set_name" for this IMEI; the progress bar is shown
     * on the UI thread and hidden when the request completes. Without a network connection only a
     * toast is shown.
     */
    private void uploadName()
    {
        if(CustomTools.haveNetworkConnection(getContext(), Tag))
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });

            TrackerEditActivity.SetDeviceParamTask task = new TrackerEditActivity.SetDeviceParamTask(getContext(), imei, "param_set_name",
                                                                                                       nameEdit.getText().toString(), Commons.getCurrentLocale(requireContext()), new
                                                                                                               TrackerEditActivity.OnRequestComplete()
                                                                                                               {
                                                                                                                   @Override
                                                                                                                   public void onComplete(String result)
                                                                                                                   {
                                                                                                                       isUploadName = true;
                                                                                                                       if(progressBar != null)
                                                                                                                       {
                                                                                                                           progressBar.setVisibility(View.INVISIBLE);
                                                                                                                       }
                                                                                                                   }
                                                                                                               });
            task.start();
        }
        else
        {
            CustomTools.ShowToast(getContext(), getString(R.string.model_param_load_error));
        }

    }

    /**
     * Returns true only when neither the friends sheet nor an overlay picker was open; otherwise
     * it closes whichever one is open and returns false.
     */
    public boolean onBack()
    {
        if(friendSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN)
        {
            blurView.setVisibility(View.GONE);
            friendSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        else
        {
            // обработка случая, когда нажата кнопка назад и также открыто окно поиска/выбора модели
            if(frameLayout != null && frameLayout.getVisibility() == View.VISIBLE)
            {
                // The overlay can hold either the model search or the icon picker, so both tags
                // are looked up and the one that is found is removed.
                final FragmentManager fm = getChildFragmentManager();
                final FragmentTransaction transaction = fm.beginTransaction();
                SearchModelFragment fr = (SearchModelFragment) fm.findFragmentByTag("search");
                if(fr != null)
                {
                    transaction.remove(fr);
                    transaction.commit();
                }

                IconSelectFragment fr2 = (IconSelectFragment) fm.findFragmentByTag("icon");
                if(fr2 != null)
                {
                    transaction.remove(fr2);
                    transaction.commit();
                }

                frameLayout.setVisibility(View.INVISIBLE);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Класс для отображения информации об группе в spinner
     */
    public static class Group
    {
        private int id;
        private String name;

        public Group(int id, String name)
        {
            this.id = id;
            this.name = name;
        }

        public int getId()
        {
            return id;
        }

        public String getName()
        {
            return name;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    /**
     * Inflates the given layout for each row and casts it to a TextView, so the layout's root must
     * be a TextView. Only getView is overridden, so the drop-down rows use ArrayAdapter's default,
     * which shows each Group's toString, the name.
     */
    public static class CustomAdapter extends ArrayAdapter
    {
        private int textViewResourceId;
        private ArrayList<Group> objects;
        private Context context;

        public CustomAdapter(Context context, int textViewResourceId, ArrayList<Group> objects)
        {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.textViewResourceId = textViewResourceId;
            this.objects = objects;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent)
        {
            View view = null;

            if(convertView == null)
            {
                view = View.inflate(context, textViewResourceId, null);
            }
            else
            {
                view = convertView;
            }

            ((TextView) view).setText(objects.get(position).name);
            return view;
        }
    }

    /**
     * Builds the group choices from the user's own devices, those whose username matches the
     * mydevice string. The LinkedHashMap drops repeated ids and keeps the order they were first
     * seen in. Example: groups 5 "Cars", 2 "" and 5 "Cars" give [default (0), 5 "Cars", 2 "2"],
     * since an empty name is replaced by the id.
     */
    private ArrayList<Group> getDeviceGroup()
    {
        Map<Integer, String> groups = new LinkedHashMap<>();
        ArrayList<Group> data = new ArrayList<>();
        // добавить первую строку
        data.add(new Group(0, getString(R.string.device_default_group)));

        for(Commons.DeviceInfo devinfo : devices)
        {
            if(devinfo.GetUsername().equals(getString(R.string.mydevice)))
            {
                // Group id 0 is skipped because the default group already fills position 0.
                if(devinfo.getGroupId() != 0)
                {
                    groups.put(devinfo.getGroupId(), devinfo.getGroupName().length() != 0 ? devinfo.getGroupName() : String.valueOf(devinfo.getGroupId()));
                }
            }
        }

        for(int i : groups.keySet())
        {
            data.add(new Group(i, groups.get(i)));
        }

        return data;
    }

    /**
     * Returns 0, the default group, for id 0. Otherwise it returns the index of the group with
     * the given id, or 0 if no group has that id.
     */
    private int getGroupPosition(int id)
    {
        if(id == 0)
        {
            return 0;
        }
        else
        {
            // The index in groupList is the spinner position, since the spinner's adapter is built
            // from this list.
            for(int i = 0; i < groupList.size(); i++)
            {
                if(groupList.get(i).getId() == id)
                {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Informs the user that deletion needs internet; the OK button only closes the dialog.
     */
    private void showNoInternetDialog()
    {
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(requireActivity());
        dialog.setTitle(R.string.error);
        dialog.setIcon(com.lgt.updater.R.drawable.ic_warning_dialog_material);
        dialog.setMessage(getString(R.string.del_tacker_no_internet));
        dialog.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
        });
        dialog.show();
    }

    /**
     * Asks to confirm deletion of this tracker, showing its name and IMEI. The Delete button stays
     * disabled until the terms checkbox is ticked, and confirming starts a DeleteTask.
     */
    private void deleteTrackerDialog()
    {
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(requireActivity());
        dialog.setMessage(getString(R.string.del_tacker_message, nameEdit.getText().toString() + " (" + imei + ")"));
        dialog.setTitle(R.string.delete_tracker_title);
        dialog.setPositiveButton(getString(R.string.delete), (dialogInterface, i) ->
        {
            // The callback runs on the main thread. A result containing "1000" counts as success
            // and closes the activity with RESULT_OK; any other result shows an error and hides
            // the progress bar.
            DeleteTask task = new DeleteTask(requireContext(), progressBar, imei, s ->
            {
                if(s.contains("1000"))
                {
                    CustomTools.ShowToast(getContext(), getString(R.string.del_tacker_success));
                    if(activity != null)
                    {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                }
                else
                {
                    CustomTools.ShowToast(getContext(), getString(R.string.del_tacker_error));
                    progressBar.setVisibility(View.GONE);
                }
            });
            task.start();
        });
        dialog.setNegativeButton(getString(com.lgt.updater.R.string.cancel), (dialogInterface, i) ->
        {
        });

        CheckBox check = new CheckBox(requireActivity());
        check.setText(Html.fromHtml(getString(R.string.del_tacker_check)));

        RelativeLayout container = new RelativeLayout(requireActivity());
        LinearLayout.LayoutParams params_rl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params_rl);

        ClickableSpan clickableSpan = new ClickableSpan()
        {
            @Override
            public void onClick(@NonNull View view)
            {
                // Opens the "paid" terms page in a browser; if no activity can handle the intent,
                // the exception is caught and nothing happens.
                String url = WebApi.getTermsPath(requireContext(), "paid");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                try
                {
                    startActivity(browserIntent);
                }
                catch(Exception e)
                {

                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds)
            {
                super.updateDrawState(ds);
            }
        };
        SpannableString spanStr = new SpannableString(getString(R.string.del_tacker_link));
        // The span covers the whole link text, so any tap on it opens the terms page.
        spanStr.setSpan(clickableSpan, 0, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // TextUtils.expandTemplate puts the clickable link in place of the ^1 marker in the
        // checkbox text.
        check.setText(TextUtils.expandTemplate(getString(R.string.del_tacker_check), spanStr));
        // Without LinkMovementMethod, taps on the span would not reach its onClick.
        check.setMovementMethod(LinkMovementMethod.getInstance());

        LinearLayout.LayoutParams check_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not dp.
        check_param.setMargins(50, 30, 4, 4);
        check.setLayoutParams(check_param);
        container.addView(check);

        dialog.setView(container);
        AlertDialog dia = dialog.create();
        // The positive button is disabled when the dialog is shown, and the checkbox listener then
        // switches it on or off as the box is ticked or cleared.
        dia.setOnShowListener(dialogInterface ->
                              {
                                  Button deleteButton = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                                  deleteButton.setEnabled(false);
                                  check.setOnCheckedChangeListener((compoundButton, b) ->
                                  {
                                      if(b)
                                      {
                                          deleteButton.setEnabled(true);
                                      }
                                      else
                                      {
                                          deleteButton.setEnabled(false);
                                      }
                                  });
                              }
        );

        dia.show();
    }

    /**
     * Same row handling as CustomAdapter, but shows each collection's name through getItem.
     */
    public static class SmsAdapter extends ArrayAdapter<SmsCollection>
    {
        private Context context;
        private int textViewResourceId;
        private ArrayList<SmsCollection> objects;

        public SmsAdapter(Context context, int textViewResourceId, ArrayList<SmsCollection> objects)
        {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.textViewResourceId = textViewResourceId;
            this.objects = objects;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent)
        {
            View view = null;

            if(convertView == null)
            {
                view = View.inflate(context, textViewResourceId, null);
            }
            else
            {
                view = convertView;
            }
            SmsCollection collection = getItem(position);
            ((TextView) view).setText(collection.getName());
            return view;
        }
    }

    /**
     * Runs the delete request off the main thread. The progress bar change and the listener call
     * are posted to the main looper, because views may only be changed on the main thread.
     */
    public static class DeleteTask extends Thread
    {
        private String result = "";
        private ProgressBar progressBar;
        private Context context;
        private String imei;
        private OnDeleteTrackerListener listener;

        public DeleteTask(Context context, ProgressBar progressBar, String imei, OnDeleteTrackerListener listener)
        {
            this.progressBar = progressBar;
            this.context = context;
            this.imei = imei;
            this.listener = listener;
        }

        @Override
        public void run()
        {
            super.run();

            new Handler(Looper.getMainLooper()).post(() ->
                                                     {
                                                         if(progressBar != null)
                                                         {
                                                             progressBar.setVisibility(View.VISIBLE);
                                                         }
                                                     });

            // Blocking request on this worker thread; its raw result is logged and passed
            // unchanged to the listener.
            result = Commons.deleteTracker(context, imei);
            Logger.v(Tag, "Delete tracker result: " + result, false);
            new Handler(Looper.getMainLooper()).post(() ->
                                                     {
                                                         if(listener != null)
                                                         {
                                                             listener.onComlete(result);
                                                         }
                                                     });
        }
    }

    /**
     * Receives the raw result string of the delete request on the main thread.
     */
    public interface OnDeleteTrackerListener
    {
        void onComlete(String result);
    }
}
