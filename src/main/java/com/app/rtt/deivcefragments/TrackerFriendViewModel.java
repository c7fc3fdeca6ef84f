/*
 * Loads a tracker's friends on a background thread and publishes them through LiveData for
 * TrackerFriendFragment. Each load asks the server and caches a successful answer in shared
 * preferences under the IMEI. When the answer is missing or invalid, it falls back to that cache
 * and marks the result as buffer-read. parseFriends fills two lists with separate but equal Friend
 * objects: one is posted as the editable requested list and one as the baseline. loadPortData
 * separately looks up a device's port in stored model data.
 */
package com.app.rtt.deivcefragments;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.app.rtt.viewer.Commons;
import com.app.rtt.viewer.DeviceModel;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackerFriendViewModel extends AndroidViewModel {
	public static final int RESULT_OK = 0;
	public static final int RESULT_ERROR = 1;
	public static final int RESULT_EMPTY = 2;
	public static final int RESULT_NO_CONNECTION = 3;
	public static final int RESULT_BUFFER_READ = 4;
	private final String Tag = "TrackerFriendViewModel";
	private MutableLiveData<ArrayList<TrackerFriendFragment.Friend>> friendRequestData;
	private MutableLiveData<ArrayList<TrackerFriendFragment.Friend>> friendLoadedData;
	private MutableLiveData<Commons.DeviceInfo> tracker;
	private MutableLiveData<Commons.DeviceInfo> defTracker;
	private MutableLiveData<Integer> portData;
	private String imei;
	/**
	 * Written by the load thread and read by the fragment's observer; each load resets it to
	 * RESULT_OK first.
	 */
	private int result = RESULT_OK;

	public TrackerFriendViewModel(Application application) {
		super(application);
		friendRequestData = new MutableLiveData<>();
		friendLoadedData = new MutableLiveData<>();
		tracker = new MutableLiveData<>();
		defTracker = new MutableLiveData<>();
		portData = new MutableLiveData<>();
	}

	/**
	 * Each call starts a new load thread; reload repeats it with the IMEI stored here.
	 */
	public void setImei(String imei) {
		this.imei = imei;
		loadData();
	}

	private void loadData() {
		new GetFriendTask().start();
	}

	public void reload() {
		loadData();
	}

	private class GetFriendTask extends Thread {
		private SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());

		public GetFriendTask() {
		}

		@Override
		public void run() {
			super.run();
			result = RESULT_OK;
			ArrayList<TrackerFriendFragment.Friend> requestedList = new ArrayList<>();
			ArrayList<TrackerFriendFragment.Friend> loadedList = new ArrayList<>();
			Logger.i(Tag, "Get friends task started", true);
			String jString;
			if (CustomTools.haveNetworkConnection(getApplication().getApplicationContext(), Tag)) {
				jString = Commons.getFriendByTrack(getApplication().getApplicationContext(), imei, Commons.getCurrentLocale(getApplication().getApplicationContext()));
				Logger.i(Tag, "Get friends task complete. Result: " + jString, true);
				// No answer at all means the server was not reached, not that the tracker has no friends.
				result = jString.length() == 0 ? RESULT_NO_CONNECTION : parseFriends(jString, loadedList, requestedList, Tag);
			}
			else {
				result = RESULT_NO_CONNECTION;
				jString = "";
			}

			// Fall back to the cached response when the server data is unavailable
			if (result != TrackerFriendViewModel.RESULT_OK) {
				// Read only when the server result is not OK. A successful cache parse becomes
				// RESULT_BUFFER_READ, a failed one keeps its parse error, and an empty cache keeps
				// the server-side result.
				String dataString = preferences.getString(imei + "_friends", "");
				if (dataString.length() != 0) {
					int parseResult = parseFriends(dataString, loadedList, requestedList, Tag);
					result = parseResult == RESULT_OK ? RESULT_BUFFER_READ : parseResult;
				}
			}
			else {
				// Only a response that parsed as OK is cached; commit writes synchronously, which
				// this background thread can wait for.
				preferences.edit().putString(imei + "_friends", jString).commit();
			}

			// The baseline is posted first so that it is already set on the main thread when the
			// requested-list observer compares against it.
			friendLoadedData.postValue(loadedList);
			friendRequestData.postValue(requestedList);
		}
	}

	/**
	 * Expects a JSON array whose first element has an integer result and a data field, and 1000 is
	 * the only result code accepted. Data maps friend names to 1 for visible, so {"Ann":1,"Bob":0}
	 * yields Ann visible and Bob hidden, while data written as [] yields no friends. A null or
	 * empty string returns RESULT_EMPTY; any other code or bad JSON returns RESULT_ERROR.
	 */
	public static int parseFriends(String friendsData, ArrayList<TrackerFriendFragment.Friend> loadedData, ArrayList<TrackerFriendFragment.Friend> requestedData, String Tag) {
		ArrayList<TrackerFriendFragment.Friend> friends = new ArrayList<>();
		int errorNum = RESULT_OK;
		if (friendsData != null && friendsData.length() != 0) {
			try {
				JSONObject mainObject = new JSONArray(friendsData).getJSONObject(0);
				int reqResult = mainObject.getInt("result");
				if (reqResult == 1000) {
					JSONArray jsonArray = mainObject.get("data").toString().equals("[]") ? null : mainObject.getJSONObject("data").names();

					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							friends.add(new TrackerFriendFragment.Friend(jsonArray.getString(i), mainObject.getJSONObject("data").getInt(jsonArray.getString(i)) == 1));
							// A second, separate object for each name, so edits to the requested
							// list leave the baseline untouched.
							loadedData.add(new TrackerFriendFragment.Friend(jsonArray.getString(i), mainObject.getJSONObject("data").getInt(jsonArray.getString(i)) == 1));
						}
					}
				}
				else {
					Logger.i(Tag, "Get friends task error loading. request code: " + reqResult, true);
					errorNum = RESULT_ERROR;
				}
			} catch (JSONException e) {
				Logger.e(Tag, "Json error: " + e.getMessage(), true);
				e.printStackTrace();
				errorNum = RESULT_ERROR;
			}
		}
		else {
			errorNum = RESULT_EMPTY;
		}
		// Added after parsing, so on a JSON error the entries read before it still reach both
		// lists.
		requestedData.addAll(friends);
		return errorNum;
	}

	public MutableLiveData<ArrayList<TrackerFriendFragment.Friend>> getFriendsData() {
		return friendRequestData;
	}

	public MutableLiveData<ArrayList<TrackerFriendFragment.Friend>> getFriendLoadedData() {
		return friendLoadedData;
	}

	public MutableLiveData<Commons.DeviceInfo> getTracker() {
		return tracker;
	}

	public MutableLiveData<Commons.DeviceInfo> getDefTracker() {
		return defTracker;
	}

	public MutableLiveData<Integer> getPortData() {
		return portData;
	}

	/**
	 * Posts exactly one value: the port of the first model whose code matches the device's hide
	 * code. It posts 0 when no stored models exist, when none match, or when the matching model's
	 * port is 0.
	 */
	public void loadPortData(Context context, SharedPreferences preferences, Commons.DeviceInfo deviceInfo) {
		new Thread(() -> {
			String modDataJson = preferences.getString("multiple_device_position", "");
			ArrayList<DeviceModel> deviceModels = new ArrayList<>();
			if (modDataJson.length() != 0) {
				deviceModels.addAll(DeviceModel.fromJson(context, modDataJson));
				if (deviceModels.size() != 0) {
					for (DeviceModel model : deviceModels) {
						if (model.getCode().equals(deviceInfo.GetHideCode())) {
							if (model.getPort() != 0) {
								portData.postValue(model.getPort());
								return;
							}
							break;
						}
					}
				}

			}
			portData.postValue(0);
		}).start();
	}

	public int getResult() {
		return result;
	}
}
