/*
 * Shows a tracker's friends in a list and lets the user save or discard changes to them. The view
 * model is shared at activity scope and runs a load that delivers two lists. The requested list is
 * copied into friendList for the adapter, and the loaded list is kept as the baseline. After each
 * load and each check event, friendList is compared item by item with the baseline. Save and
 * Cancel are enabled only when the two differ, and the same flag is reported to
 * TrackerEditActivity. Cancel rebuilds the list from clones of the baseline, and a successful save
 * makes the edited list the new baseline.
 */
package com.app.rtt.deivcefragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.rtt.viewer.Commons;
import com.app.rtt.viewer.R;
import com.app.rtt.viewer.adapters.FriendsAdapter;
import com.lib.customtools.CustomTools;

import java.util.ArrayList;

public class TrackerFriendFragment extends Fragment {
	private final String Tag = "FriendFragment";
	private FriendsAdapter friendsAdapter;
	private TrackerFriendViewModel mViewModel;
	private ArrayList<Friend> friendList;
	private RecyclerView recyclerView;
	private Button refreshButton;
	private Button saveButton;
	private TextView noparamsText;
	private TextView noDataText;
	private Button cancelButton;
	private ProgressBar progressBar;
	private View mView;
	/**
	 * Read from the arguments that newInstance sets; it stays null when the fragment was created
	 * without arguments.
	 */
	private String imei;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(com.app.rtt.viewer.R.layout.tracker_friend_fragment_layout, container, false);
		Bundle bundle = getArguments();
		if (bundle != null) {
			imei = bundle.getString("imei");
		}
		recyclerView = mView.findViewById(R.id.recycler_view);
		progressBar = mView.findViewById(R.id.progress);
		noDataText = mView.findViewById(R.id.no_friend_text);
		noparamsText = mView.findViewById(R.id.no_params_text);
		refreshButton = mView.findViewById(R.id.refresh_button);
		saveButton = mView.findViewById(R.id.save_button);
		cancelButton = mView.findViewById(R.id.cancel_button);
		friendList = new ArrayList<>();
		// The view model is scoped to the activity, so this fragment gets the same instance as
		// anything else that asks with that activity, and its data outlive this fragment's view.
		mViewModel = new ViewModelProvider(requireActivity()).get(TrackerFriendViewModel.class);
		friendsAdapter = new FriendsAdapter(requireContext(), friendList, mViewModel, 1, null);
		// Runs for each check change the adapter reports; a position of -1 is ignored.
		friendsAdapter.setOnItemCheckListener((position, enable) -> {
			if (position != -1) {
				boolean friendsChanged = false;
				// Friends are compared with Friend.equals, by name and visibility, position by
				// position. For example, with a baseline of [Ann visible, Bob hidden], switching
				// Bob on gives a mismatch at index 1, so Save and Cancel turn on. Switching Bob
				// back off makes every pair equal again, and both turn off.
				for (int i = 0; i < friendList.size(); i++) {
					if (!friendList.get(i).equals(mViewModel.getFriendLoadedData().getValue().get(i))) {
						friendsChanged = true;
						break;
					}
				}

				if (friendsChanged) {
					saveButton.setEnabled(true);
					cancelButton.setEnabled(true);
				}
				else {
					saveButton.setEnabled(false);
					cancelButton.setEnabled(false);
				}
				if (getActivity() != null) {
					((TrackerEditActivity)getActivity()).setUpdated(2, friendsChanged);
				}
			}
		});

		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setAdapter(friendsAdapter);
		// The data observer hides the spinner again once the new result is posted.
		refreshButton.setOnClickListener(view -> {
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
			mViewModel.reload();
		});
		cancelButton.setOnClickListener(view -> {
			friendList.clear();
			// The list is rebuilt from clones rather than the baseline objects themselves, so
			// later edits to the shown items cannot alter the baseline.
			for (Friend fr: mViewModel.getFriendLoadedData().getValue()) {
				friendList.add(fr.clone());
			}
			friendsAdapter.notifyDataSetChanged();
			saveButton.setEnabled(false);
			cancelButton.setEnabled(false);
			((TrackerEditActivity) requireActivity()).setUpdated(2, false);
			CustomTools.ShowToast(getContext(), getString(R.string.clear_hint));
		});
		saveButton.setOnClickListener(view -> {
			if (getActivity() != null) {
				((TrackerEditActivity) getActivity()).saveData(3, result -> {
					if (result == 0) {
						saveButton.setEnabled(false);
						cancelButton.setEnabled(false);
						if (getActivity() != null) {
							((TrackerEditActivity) getActivity()).setUpdated(2, false);
						}
						// The snapshot becomes a copy of what was just saved, so later comparisons
						// measure against the saved state. The main page's friends set and its
						// baseline become the saved visible friends too.
						mViewModel.getFriendLoadedData().getValue().clear();
						mViewModel.getTracker().getValue().getFriends().clear();
						for (Friend fr: friendList) {
							mViewModel.getFriendLoadedData().getValue().add(fr.clone());
							if (fr.isVisible()) {
								mViewModel.getTracker().getValue().getFriends().add(fr.getName());
							}
						}
						// The default tracker's set receives copies of the names into its own
						// collection, so the two sets are separate afterwards.
						mViewModel.getDefTracker().getValue().getFriends().clear();
						mViewModel.getDefTracker().getValue().getFriends().addAll(mViewModel.getTracker().getValue().getFriends());
						friendsAdapter.notifyDataSetChanged();
						CustomTools.ShowToast(getContext(), getString(R.string.save_data_ok));
					}
				});
			}
		});
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Stays visible until the first result reaches the observer below, whose last step hides
		// it.
		progressBar.setVisibility(View.VISIBLE);
		mViewModel.getFriendsData().observe(getViewLifecycleOwner(), friends -> {
			// The task sets the result before posting the lists, so the branch chosen here follows
			// the load that produced friends.
			if (mViewModel.getResult() == TrackerFriendViewModel.RESULT_OK) {
				refreshButton.setVisibility(View.GONE);
				noparamsText.setVisibility(View.GONE);
				friendList.clear();
				if (friends.size() != 0) {
					// These are the posted Friend objects themselves, not copies; the baseline
					// holds separate objects built by parseFriends, so changes here do not reach
					// it.
					friendList.addAll(friends);
				}
				friendsAdapter.notifyDataSetChanged();
				if (friendList.size() != 0) {
					if (noDataText != null) {
						noDataText.setVisibility(View.GONE);
					}
				}
				else {
					if (noDataText != null) {
						noDataText.setVisibility(View.VISIBLE);
					}
				}
				boolean friendsChanged = false;

				for (int i = 0; i < friendList.size(); i++) {
					if (!friendList.get(i).equals(mViewModel.getFriendLoadedData().getValue().get(i))) {
						friendsChanged = true;
						break;
					}
				}
				if (friendsChanged) {
					saveButton.setEnabled(true);
					cancelButton.setEnabled(true);
				}
				else {
					saveButton.setEnabled(false);
					cancelButton.setEnabled(false);
				}
				if (getActivity() != null) {
					((TrackerEditActivity)getActivity()).setUpdated(2, friendsChanged);
				}
			}
			else if (mViewModel.getResult() == TrackerFriendViewModel.RESULT_ERROR || mViewModel.getResult() == TrackerFriendViewModel.RESULT_NO_CONNECTION) {
				// Both error kinds show the same message, which joins the load-error and
				// no-internet texts, and both show a refresh button.
				refreshButton.setVisibility(View.VISIBLE);
				noparamsText.setVisibility(View.VISIBLE);
				noparamsText.setText(getString(R.string.model_list_load_error) + " " + getString(R.string.no_internet));
			}
			else if (mViewModel.getResult() == TrackerFriendViewModel.RESULT_EMPTY) {
				if (noDataText != null) {
					noDataText.setVisibility(View.VISIBLE);
				}
				refreshButton.setVisibility(View.GONE);
				noparamsText.setVisibility(View.GONE);
			}
			else if (mViewModel.getResult() == TrackerFriendViewModel.RESULT_BUFFER_READ) {
				// Cached data are shown and compared exactly as in the OK branch, and then a snack
				// bar offers to fetch fresh data.
				refreshButton.setVisibility(View.GONE);
				noparamsText.setVisibility(View.GONE);
				friendList.clear();
				if (friends.size() != 0) {
					friendList.addAll(friends);
				}
				friendsAdapter.notifyDataSetChanged();
				if (friendList.size() != 0) {
					if (noDataText != null) {
						noDataText.setVisibility(View.GONE);
					}
				}
				else {
					if (noDataText != null) {
						noDataText.setVisibility(View.VISIBLE);
					}
				}
				boolean friendsChanged = false;

				for (int i = 0; i < friendList.size(); i++) {
					if (!friendList.get(i).equals(mViewModel.getFriendLoadedData().getValue().get(i))) {
						friendsChanged = true;
						break;
					}
				}
				if (friendsChanged) {
					saveButton.setEnabled(true);
					cancelButton.setEnabled(true);
				}
				else {
					saveButton.setEnabled(false);
					cancelButton.setEnabled(false);
				}
				if (getActivity() != null) {
					((TrackerEditActivity)getActivity()).setUpdated(2, friendsChanged);
				}

				Commons.showSnackBar(mView, getString(R.string.data_buffer_read), getString(R.string.objs_update_text), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The retry reloads only when a network connection exists; otherwise the
						// snack bar stays and a toast explains why.
						if (CustomTools.haveNetworkConnection(getContext(), Tag)) {
							progressBar.setVisibility(View.VISIBLE);
							mViewModel.reload();
							Commons.hideSnackBar(mView);
						}
						else {
							CustomTools.ShowToast(getContext(), getString(R.string.no_internet));
						}
					}
				});
			}
			// Runs after every branch, including unknown result codes, so the spinner is off after
			// each delivery.
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Stores the IMEI under the key that onCreateView reads back.
	 */
	public static TrackerFriendFragment newInstance(String IMEI) {
		Bundle bundle = new Bundle();
		bundle.putString("imei", IMEI);
		TrackerFriendFragment friendFragment = new TrackerFriendFragment();
		friendFragment.setArguments(bundle);
		return friendFragment;
	}

	/**
	 * Returns the working list itself, not a copy, so callers see its current state.
	 */
	public ArrayList<Friend> getFriends() {
		return friendList;
	}

	/**
	 * A name and visibility pair; equality and cloning both use exactly these two fields, which
	 * the change check and the baseline copies depend on.
	 */
	public static class Friend {
		private String name;
		private boolean visible;

		public Friend(String name, boolean visible) {
			this.name = name;
			this.visible = visible;
		}

		public String getName() {
			return name;
		}

		public boolean isVisible() {
			return visible;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		@Override
		public boolean equals(Object obj) {
			Friend friend = (Friend)obj;
			// True only when both name and visibility match.
			return !(!name.equals(friend.name) || visible != friend.visible);
		}

		@Override
		protected Friend clone() {
			return new Friend(this.name, this.visible);
		}
	}

}
