/*
 * Loads a tracker's notification rules from the server on a background thread, turns the JSON
 * answer into Notify objects and publishes the list through LiveData on the main thread. The raw
 * answer is kept in shared preferences and used when a load fails. Edits and deletions build a
 * changed copy of the published list and send the whole list back. Only when the server answers
 * with code 1000 is that copy written into the shown list, and the server's code is posted through
 * sendData as a string. The status field result is written by the load, send and delete threads
 * and read through getResult. The factory passes the tracker's imei to the constructor, which
 * starts the first load at once.
 */
package com.app.rtt.deivcefragments;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.app.rtt.viewer.Commons;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyViewModel extends AndroidViewModel
{
    /**
     * Set to the most recently constructed model at the end of its constructor; getInstance
     * returns null until a model has been built.
     */
    private static NotifyViewModel instance;

    /**
     * One notification rule in the server's JSON form. Gson maps the annotated names, and the
     * three enable flags are kept as 0/1 ints so they serialize as numbers, while the accessors
     * expose them as booleans.
     */
    public static class Notify
    {
        @SerializedName("param")
        private String id;
        @SerializedName("pmin")
        private float min;
        @SerializedName("pmax")
        private float max;
        @SerializedName("pminen")
        private int useMin;
        @SerializedName("pmaxen")
        private int useMax;
        @SerializedName("pminmaxen")
        private int interval;
        @SerializedName("perc")
        private int percent;
        /**
         * Without a SerializedName annotation, Gson uses the field name itself, "flapping", as the
         * JSON key.
         */
        private int flapping;
        @SerializedName("typenotify")
        private int notifyType;

        /**
         * Booleans are stored as 1 or 0, so useMin true is written to JSON as pminen 1 and read
         * back by isUseMin as true.
         */
        public Notify(String id, float min, float max, boolean useMin, boolean useMax, boolean interval, int percent, int flapping, int notifyType)
        {
            this.id = id;
            this.min = min;
            this.max = max;
            this.useMin = useMin ? 1 : 0;
            this.useMax = useMax ? 1 : 0;
            this.interval = interval ? 1 : 0;
            this.percent = percent;
            this.flapping = flapping;
            this.notifyType = notifyType;
        }

        /**
         * Gson uses this no-argument constructor when it has one, so fields missing from a server
         * entry keep these defaults, such as an empty id.
         */
        public Notify()
        {
            id = "";
            min = 0;
            max = 0;
            useMin = 0;
            useMax = 0;
            interval = 0;
            percent = 0;
            flapping = 0;
            notifyType = 0;
        }

        public String getId()
        {
            return id;
        }

        public float getMin()
        {
            return min;
        }

        public float getMax()
        {
            return max;
        }

        /**
         * Any stored value other than 1 reads as false, so a server value of 2 counts as disabled.
         */
        public boolean isUseMin()
        {
            return useMin == 1;
        }

        public boolean isUseMax()
        {
            return useMax == 1;
        }

        public boolean isInterval()
        {
            return interval == 1;
        }

        public int getPercent()
        {
            return percent;
        }

        public int getFlapping()
        {
            return flapping;
        }

        public int getNotifyType()
        {
            return notifyType;
        }

        public void setId(String id)
        {
            this.id = id;
        }

        public void setMin(float min)
        {
            this.min = min;
        }

        public void setMax(float max)
        {
            this.max = max;
        }

        public void setUseMin(boolean useMin)
        {
            this.useMin = useMin ? 1 : 0;
        }

        public void setUseMax(boolean useMax)
        {
            this.useMax = useMax ? 1 : 0;
        }

        public void setInterval(boolean interval)
        {
            this.interval = interval ? 1 : 0;
        }

        public void setPercent(int percent)
        {
            this.percent = percent;
        }

        public void setFlapping(int flapping)
        {
            this.flapping = flapping;
        }

        public void setNotifyType(int notifyType)
        {
            this.notifyType = notifyType;
        }
    }

    private final String Tag = "NotifyViewModel";

    /**
     * Status values reported by getResult; RESULT_BUFFER_READ means the shown list came from the
     * cached answer instead of a fresh server reply.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = 1;
    public static final int RESULT_EMPTY = 2;
    public static final int RESULT_NO_CONNECTION = 3;
    public static final int RESULT_BUFFER_READ = 4;

    /**
     * Holds null until the first load posts its list; send and delete read it as the base for
     * their changes.
     */
    private MutableLiveData<ArrayList<Notify>> listLiveData = new MutableLiveData<>();
    /**
     * Carries the server's result code from a send or delete as a string, or "-1" when there was
     * no answer or no list yet.
     */
    private MutableLiveData<String> sendData = new MutableLiveData<>();
    private int result = RESULT_OK;
    private String imei;

    /**
     * Loading starts here, so observers of getData receive a list without any further call.
     */
    public NotifyViewModel(@NonNull Application application, String imei)
    {
        super(application);
        Logger.v(Tag, "Create model", false);
        this.imei = imei;
        loadData();
        instance = this;
    }

    public LiveData<ArrayList<Notify>> getData()
    {
        return listLiveData;
    }

    /** The shown list takes the accepted change on the main thread, where setValue must run. */
    private void showAccepted(ArrayList<Notify> shown, ArrayList<Notify> changed)
    {
        new Handler(Looper.getMainLooper()).post(() -> {
            shown.clear();
            shown.addAll(changed);
            listLiveData.setValue(shown);
        });
    }

    /**
     * Runs the request, parse, cache and fallback steps on a worker thread and hands the list to
     * the main thread at the end.
     */
    private void loadData()
    {
        new Thread(() -> {
        }).start();

        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                // Reset before each load so the status of an earlier load does not carry over;
                // parseNotify may then change it.
                result = RESULT_OK;
                Logger.v(Tag, "Start data loading", false);
                ArrayList<Notify> data = new ArrayList<>();
                String s = "";

                // Without a connection, s stays empty and data stays an empty list, and the cache
                // branch below decides what is shown.
                if(CustomTools.haveNetworkConnection(getApplication().getApplicationContext(), Tag))
                {
                    s = Commons.loadTrackerNotify(getApplication().getApplicationContext(), imei);
                    Logger.v(Tag, "Load result: " + s, false);
                    data = parseNotify(s);
                }else
                {
                    result = RESULT_NO_CONNECTION;
                }

                // Cache a successful answer; otherwise fall back to the cached copy
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());
                // RESULT_EMPTY also caches, so a tracker with no rules stores that answer too. For
                // example, offline with a cached answer, result is RESULT_NO_CONNECTION, the
                // cached string is parsed, and the status becomes RESULT_BUFFER_READ whatever
                // parseNotify set.
                if(result == RESULT_OK || result == RESULT_EMPTY)
                {
                    pref.edit().putString(imei + "_notify", s).commit();
                }else
                {
                    String buf = pref.getString(imei + "_notify", "");
                    // With nothing cached, the status stays RESULT_NO_CONNECTION or RESULT_ERROR
                    // and an empty list is published.
                    if(buf.length() != 0)
                    {
                        data = parseNotify(buf);
                        result = RESULT_BUFFER_READ;
                    }
                }

                // Copied into a local that is never reassigned so the lambda below can capture it.
                ArrayList<Notify> finalData = data;
                new Handler(Looper.getMainLooper()).post(() -> {
                    Logger.v(Tag, "Data load complete", false);
                    listLiveData.setValue(finalData);
                });
            }

            // Returns the parsed rules, or an empty list on any failure, and records the outcome
            // in the outer result field as a side effect.
            private ArrayList<Notify> parseNotify(String s)
            {
                ArrayList<Notify> list = new ArrayList<>();
                try
                {
                    if(s != null && s.length() != 0)
                    {
                        // An answer that is not a JSON array, or an empty array, makes one of
                        // these calls throw JSONException, which ends in RESULT_ERROR.
                        JSONArray array = new JSONArray(s);
                        int res = 0;
                        // Only the first array element is read. If "result" is absent or null, res
                        // stays 0, which counts as an error like any other code.
                        JSONObject object = array.getJSONObject(0);
                        if(object.isNull("result") == false)
                        {
                            res = object.getInt("result");
                        }
                        // 1000 is the only code whose "data" is parsed. 10061 maps to
                        // RESULT_EMPTY, and any other code to RESULT_ERROR, which triggers the cache
                        // fallback.
                        if(res == 1000)
                        {
                            JSONArray notify = object.getJSONArray("data");
                            for(int i = 0; i < notify.length(); i++)
                            {
                                // Each element is turned back into text and parsed separately by
                                // Gson into a Notify.
                                String s2 = notify.get(i).toString();
                                Notify not = new Gson().fromJson(s2, Notify.class);
                                if(not != null)
                                {
                                    list.add(not);
                                }
                            }
                        }else if(res == 10061)
                        {
                            result = RESULT_EMPTY;
                        }else
                        {
                            result = RESULT_ERROR;
                        }
                    }else
                    {
                        result = RESULT_ERROR;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    result = RESULT_ERROR;
                }
                return list;
            }
        }.start();
    }

    /**
     * Each call starts a new load thread; if loads overlap, every one posts its own list and the
     * last post is what observers keep.
     */
    public void reload()
    {
        result = RESULT_OK;
        loadData();
    }

    /**
     * With an empty edit, the rule is added, or replaces the entry with the same id. With a
     * non-empty edit, it replaces the entry whose id equals edit, which lets a rule's id change.
     */
    public void sendNotifyToServer(String imei, Notify notify, String edit)
    {
        Logger.v(Tag, "Send parameter to server", false);
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                // The changes below are made on a copy; the list listLiveData holds takes them on
                // the main thread once the server has accepted them.
                ArrayList<Notify> shown = getData().getValue();
                if(shown == null)
                {
                    // Before the first load has posted a list nothing is sent, so the stored list
                    // is not replaced by this entry alone.
                    sendData.postValue("-1");
                    return;
                }
                ArrayList<Notify> l = new ArrayList<>(shown);
                if(edit.length() == 0)
                {
                    int pos = 0;
                    boolean found = false;
                    for(int i = 0; i < l.size(); i++)
                    {
                        Notify n = l.get(i);
                        if(n.getId().equals(notify.getId()))
                        {
                            pos = i;
                            found = true;
                            break;
                        }
                    }

                    // For ids [a, b], a notify with id b gives [a, new b], while id c gives [a, b,
                    // c].
                    if(found == true)
                    {
                        l.set(pos, notify);
                    }else
                    {
                        l.add(notify);
                    }
                }else
                {
                    // If no entry has the id in edit, the copy is unchanged and is still sent.
                    for(int i = 0; i < l.size(); i++)
                    {
                        Notify n = l.get(i);
                        if(n.getId().equals(edit))
                        {
                            l.set(i, notify);
                            break;
                        }
                    }
                }

                // The whole list is sent, not only the changed entry, so the server receives the
                // complete set of rules.
                String res = Commons.sendTrackerNotify(getApplication().getApplicationContext(), imei, l);
                Logger.v(Tag, "Send result: " + res, false);

                // This local hides the field; it stays 0 when the reply cannot be parsed, so
                // sendData then receives "0".
                int result = 0;
                if(res != null && res.length() != 0)
                {
                    try
                    {
                        JSONArray resArray = new JSONArray(res);
                        JSONObject obj = resArray.getJSONObject(0);
                        result = obj.getInt("result");
                        // Any other code leaves both the shown list and the status field as they
                        // were.
                        if(result == 1000)
                        {
                            NotifyViewModel.this.result = RESULT_OK;
                            showAccepted(shown, l);
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }else
                {
                    result = -1;
                }

                // Posted in every case, so an observer of sendData learns the outcome of each
                // send.
                sendData.postValue(String.valueOf(result));
            }
        }.start();
    }

    /**
     * Removes the first entry whose id matches, then sends the remaining list; if no id matches,
     * the unchanged list is sent.
     */
    public void deleteNotify(String imei, Notify notify)
    {
        Logger.v(Tag, "Deleting notify. Send parameter to server", false);
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                // The entry is removed from a copy; the list listLiveData holds loses it on the
                // main thread once the server has accepted the change.
                ArrayList<Notify> shown = getData().getValue();
                ArrayList<Notify> l = new ArrayList<>(shown);
                for(int i = 0;i < l.size(); i++)
                {
                    if(l.get(i).getId().equals(notify.getId()))
                    {
                        l.remove(i);
                        break;
                    }
                }

                String res = Commons.sendTrackerNotify(getApplication().getApplicationContext(), imei, l);
                Logger.v(Tag, "Send result: " + res, false);

                int result = 0;
                if(res != null && res.length() != 0)
                {
                    try
                    {
                        JSONArray resArray = new JSONArray(res);
                        JSONObject obj = resArray.getJSONObject(0);
                        result = obj.getInt("result");
                        if(result == 1000)
                        {
                            // An empty list after deletion gives RESULT_EMPTY, the same status a
                            // load reports for server code 10061.
                            if(l.size() != 0)
                            {
                                NotifyViewModel.this.result = RESULT_OK;
                            }else
                            {
                                NotifyViewModel.this.result = RESULT_EMPTY;
                            }
                            showAccepted(shown, l);
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }else
                {
                    result = -1;
                }

                // Posted whether or not the server accepted the change, with "-1" when there was
                // no answer.
                sendData.postValue(String.valueOf(result));
            }
        }.start();
    }

    public static NotifyViewModel getInstance()
    {
        return instance;
    }

    public int getResult()
    {
        return result;
    }

    /**
     * Exposed as MutableLiveData, so callers can post values to it as well as observe it.
     */
    public MutableLiveData<String> getSendData()
    {
        return sendData;
    }

    /**
     * Needed because the model's constructor takes an imei besides the Application, which the
     * default ViewModel factory cannot supply.
     */
    public static class NotifyViewModelFactory implements ViewModelProvider.Factory
    {
        private Application mApplication;
        private String imei;

        public NotifyViewModelFactory(Application application, String imei)
        {
            mApplication = application;
            this.imei = imei;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass)
        {
            // Builds a NotifyViewModel for the stored imei whatever modelClass names.
            return (T) new NotifyViewModel(mApplication, imei);
        }
    }
}
