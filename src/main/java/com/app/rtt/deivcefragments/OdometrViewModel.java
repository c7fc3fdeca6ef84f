/*
 * Loads, caches and edits the three odometers of one tracker, named by imei, and the events
 * attached to each. Every public operation starts a new background thread that calls a Commons
 * network helper. The helper's answer is a JSON array whose first object carries a "result" code,
 * where 1000 means success. Each thread stores an outcome in the shared result field, then posts
 * to one of three LiveData streams. setEvent and deleteEvent edit the list that loading placed in
 * odmLiveData in place and post it again, so a load must have posted before they run.
 */
package com.app.rtt.deivcefragments;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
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

public class OdometrViewModel extends AndroidViewModel {
    private final String Tag="OdometerViewModel";

    /**
     * Outcome codes kept in result; RESULT_BUFFER_READ means the list came from the cached copy
     * after a failed or offline load.
     */
    public static final int RESULT_OK=0;
    public static final int RESULT_ERROR=1;
    public static final int RESULT_EMPTY=2;
    public static final int RESULT_NO_CONNECTION=3;
    public static final int RESULT_BUFFER_READ=4;

    private String imei;
    /**
     * Shared by every background operation, so it holds whatever the last finished thread wrote;
     * read it after the LiveData post of the operation being checked.
     */
    private int result=RESULT_OK;


    /**
     * Holds the odometers in id order, so odometer id N sits at index N-1, which the event code
     * relies on.
     */
    private MutableLiveData<ArrayList<Odometer>> odmLiveData;
    /**
     * Receives the id, as a string, of the odometer whose value was sent.
     */
    private MutableLiveData<String> setOdmData;
    /**
     * Receives the server result code, as a string, from setEvent and deleteEvent.
     */
    private MutableLiveData<String> setEvent;

    /**
     * Points to the most recently constructed model; null until the first one is built.
     */
    private static OdometrViewModel instance=null;

    /**
     * The first load starts here, so its post may come before any observer attaches; LiveData
     * hands the latest value to observers that attach later.
     */
    public OdometrViewModel(@NonNull Application application, String imei) {
        super(application);
        odmLiveData=new MutableLiveData<>();
        setOdmData=new MutableLiveData<>();
        setEvent=new MutableLiveData<>();
        this.imei=imei;
        loadData();
        instance=this;
    }

    public static OdometrViewModel getInstance() {
       return instance;
    }

    public MutableLiveData<ArrayList<Odometer>> getData() {
        return odmLiveData;
    }

    public MutableLiveData<String> getEvent() {
        return setEvent;
    }

    public int getResult() {
        return result;
    }

    public MutableLiveData<String> getSetOdmData() {
        return setOdmData;
    }

    private void loadData() {
        new Thread() {
            @Override
            public void run() {
                super.run();

                Logger.v(Tag,"Start data loading",false);

                // Starting at RESULT_EMPTY means an answer whose code is not 1000 ends as empty,
                // not as an error; only a missing answer or a JSON failure sets RESULT_ERROR.
                result=RESULT_EMPTY;

                ArrayList<Odometer> data=new ArrayList<>();

                String answer="";
                // Offline, answer stays empty and nothing is parsed, so the cache branch below
                // runs.
                if (CustomTools.haveNetworkConnection(getApplication().getApplicationContext(),Tag)) {
                    answer = Commons.loadTrackerOdometers(getApplication().getApplicationContext(), imei);
                    Logger.v(Tag,"Load result: "+answer,false);
                    data =parseOdometers(answer);
                } else {
                    result=RESULT_NO_CONNECTION;
                }

                SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());

                // Successful or empty answers are cached; otherwise the cached copy is used
                if (result==RESULT_OK || result==RESULT_EMPTY) {
                  // commit writes synchronously on this background thread; one cache per tracker
                  // under imei plus "_odm", and a non-1000 answer is cached too.
                  sp.edit().putString(imei+"_odm",answer).commit();
                } else {
                    // Reached on RESULT_ERROR or RESULT_NO_CONNECTION; with an empty cache data
                    // and the failure code stay, otherwise result becomes RESULT_BUFFER_READ
                    // whatever parsing the copy set.
                    String buffer=sp.getString(imei+"_odm","");
                    if (buffer.length()!=0) {
                        data=parseOdometers(buffer);
                        result=RESULT_BUFFER_READ;
                    }
                }

                Logger.v(Tag,"Data load complete",false);

                // Posted even when empty, so observers always hear that loading ended.
                odmLiveData.postValue(data);

            }

            // Expects [{"result":1000,"data":[...]}] where data[0] holds odometr1..odometr3 and
            // cntval and later entries are events. Example: data
            // [{"odometr1":12.5,"odometr2":0,"odometr3":3,"cntval":1},{"odi":7,"odometr":2,...}]
            // gives Odometers 1, 2 and 3 and attaches event 7 to the second. Sets result only to
            // RESULT_ERROR or RESULT_OK; other codes leave the value set before the call.
            private ArrayList<Odometer> parseOdometers(String answer) {
                ArrayList<Odometer> ret = new ArrayList<>();
                try {
                    if (answer==null || answer.length()==0) {
                        result=RESULT_ERROR;
                    }
                    else {
                        JSONArray array = new JSONArray(answer);
                        JSONObject mainObject = array.getJSONObject(0);
                        if (!mainObject.isNull("result")) {
                            int resultCode = mainObject.getInt("result");
                            if (resultCode == 1000) {
                                int eventCount = -1;
                                JSONArray data = mainObject.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    if (i == 0) {
                                        JSONObject obj = mainObject.getJSONArray("data").getJSONObject(i);
                                        Odometer odm1 = new Odometer(1, (float)obj.getDouble("odometr1"));
                                        Odometer odm2 = new Odometer(2, (float)obj.getDouble("odometr2"));
                                        Odometer odm3 = new Odometer(3, (float)obj.getDouble("odometr3"));
                                        ret.add(odm1);
                                        ret.add(odm2);
                                        ret.add(odm3);
                                        // Later entries are read only when cntval is present and
                                        // above zero; otherwise eventCount stays -1 and they are
                                        // ignored.
                                        if (!obj.isNull("cntval"))
                                            eventCount = obj.getInt("cntval");
                                    } else if (i > 0 && eventCount>0) {
                                        String buffer = mainObject.getJSONArray("data").get(i).toString();
                                        // Gson maps the short JSON keys through the SerializedName
                                        // annotations on EventOdm.
                                        EventOdm odm=new Gson().fromJson(buffer,EventOdm.class);
                                        if (odm!=null) {
                                            // odometerId is used as a 1-based index into the three
                                            // odometers, so it must be 1, 2 or 3.
                                            Odometer currentodm=ret.get(odm.getOdometerId()-1);
                                            currentodm.addEvent(odm);
                                        }
                                    }

                                }
                                // A 1000 answer with an empty data array adds nothing, so result
                                // stays as it was.
                                if (ret.size()!=0) OdometrViewModel.this.result=RESULT_OK;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result=RESULT_ERROR;
                }
                return ret;
            }
        }.start();
    }


    /**
     * Each call starts its own thread, so overlapping loads can post in either order.
     */
    public void reload() {
        loadData();
    }

    /**
     * Reports only the outcome: the new value is not written into odmLiveData, so observers reload
     * to see it, and result is RESULT_OK only when the first object's result is 1000.
     */
    public void setOdometerValue(int id,float value) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Logger.v(Tag,"Set new odometer value to server",false);
                if (CustomTools.haveNetworkConnection(getApplication().getApplicationContext(),Tag)) {
                    String answer=Commons.sendOdometerValue(getApplication().getApplicationContext(),imei,id,value);
                    Logger.v(Tag,"Request result: "+answer,false);
                    if (answer!=null && answer.length()!=0) {
                        try {
                            JSONArray array=new JSONArray(answer);
                            JSONObject bufferObject=array.getJSONObject(0);
                            if (!bufferObject.isNull("result") && bufferObject.getInt("result")==1000) result=RESULT_OK;
                            else result=RESULT_ERROR;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            result=RESULT_ERROR;
                        }
                    } else result=RESULT_ERROR;
                } else {
                    result=RESULT_NO_CONNECTION;
                }
                Logger.v(Tag,"Set new odometer value to server finished",false);
                // Posts the id whatever the outcome, so observers read getResult to tell success
                // from failure.
                setOdmData.postValue(String.valueOf(id));
            }
        }.start();
    }

    /**
     * Uses the imei passed in, not the field, and sends without the connection check the other
     * operations make; getData().getValue() must already hold the list and the event's odometerId
     * must be 1 to 3.
     */
    public void deleteEvent(String imei,EventOdm event) {
        Logger.v(Tag,"Deleting odometer event. Send parameter to server",false);
        new Thread() {
            @Override
            public void run() {
                super.run();
                ArrayList<Odometer> data=getData().getValue();

                // Finds the event in the list the LiveData already holds. It is removed, and
                // observers re-notified, only when the server answers 1000.
                ArrayList<EventOdm> events=data.get(event.getOdometerId()-1).getEvents();
                EventOdm found=null;
                for (int i=0;i<events.size();i++) {
                    if (event.getId()==events.get(i).getId()) {
                        found=events.get(i);
                        break;
                    }
                }

                // This local shadows the result field and carries the code posted to setEvent: the
                // server code, -1 for an empty answer, 0 if the answer could not be read as JSON.
                int result=0;

                String answer=Commons.deleteOdometerEvent(getApplication().getApplicationContext(),imei,event.id);
                Logger.v(Tag,"Send result: "+answer,false);
                if (answer!=null && answer.length()!=0) {
                    try {
                        JSONArray array=new JSONArray(answer);
                        result=array.getJSONObject(0).getInt("result");
                        if (result==1000) {
                            // found is null when the event was not in the local list; success is
                            // still reported and the list reposted unchanged.
                            if (found!=null) events.remove(found);
                            // data counts odometers, not events, so after a normal load it has
                            // three entries and this gives RESULT_OK.
                            if (data.size()!=0) OdometrViewModel.this.result=RESULT_OK;
                            else OdometrViewModel.this.result=RESULT_EMPTY;
                            OdometrViewModel.this.odmLiveData.postValue(data);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else result=-1;
                OdometrViewModel.this.setEvent.postValue(String.valueOf(result));
            }
        }.start();
    }

    /**
     * Sends a new or edited event and, on code 1000, applies it to the list in odmLiveData; posts
     * the server code, 0 when the answer has no "result", or -1 with no answer or no connection.
     */
    public void setEvent(EventOdm event) {
        new Thread() {
            @Override
            public void run() {
                super.run();

                int resultCode=0;
                int id=0;

                Logger.v(Tag,"Set new odometer event to server",false);
                if (CustomTools.haveNetworkConnection(getApplication().getApplicationContext(),Tag)) {
                    String answer=Commons.sendOdometerEvent(getApplication().getApplicationContext(),imei,event);
                    Logger.v(Tag,"Request result: "+answer,false);
                    if (answer!=null && answer.length()!=0) {
                        try {
                            JSONArray array=new JSONArray(answer);
                            JSONObject bufferObject=array.getJSONObject(0);
                            if (!bufferObject.isNull("result")) { resultCode=bufferObject.getInt("result"); }
                            else resultCode=0;
                            // ido is the server-assigned id, used only when the event was new.
                            if (!bufferObject.isNull("ido")) id=bufferObject.getInt("ido");
                            else id=0;
                            if (resultCode==1000) result=RESULT_OK;
                            else result=RESULT_ERROR;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            result=RESULT_ERROR;
                        }
                    } else {
                        result=RESULT_ERROR;
                        resultCode=-1;
                    }
                } else {
                    result=RESULT_NO_CONNECTION;
                    resultCode=-1;
                }
                Logger.v(Tag,"Set new odometer value to server finished",false);
                if (result == RESULT_OK) {
                    // A load must have posted a list here, otherwise getValue returns null.
                    ArrayList<Odometer> data=getData().getValue();
                    Odometer current=data.get(event.getOdometerId()-1);
                    ArrayList<EventOdm> events=current.getEvents();
                    // An id of -1 marks a new event; otherwise the existing one is replaced
                    if (event.getId()!=-1) {
                        // An edited event whose id is not in the local list is left out of it,
                        // though the server accepted it.
                        for (int i=0;i<events.size();i++) {
                            if (event.getId()==events.get(i).getId()) {
                                events.set(i,event);
                                break;
                            }
                        }
                    } else {
                        // The new event takes ido, or 0 if the answer had none, so later edits and
                        // deletes can match it by id.
                        event.setId(id);
                        events.add(event);
                    }
                    OdometrViewModel.this.odmLiveData.postValue(data);
                }
                OdometrViewModel.this.setEvent.postValue(String.valueOf(resultCode));
            }
        }.start();

    }


    /**
     * One odometer, with id 1 to 3, its value and its events; the model changes the events list in
     * place and reposts the same list object.
     */
    public static class Odometer {
        private int id;
        private float value;
        private ArrayList<EventOdm> events;

        public void addEvent(EventOdm event) {
            events.add(event);
        }

        public ArrayList<EventOdm> getEvents() {
            return events;
        }

        /**
         * Keeps the passed list itself; setEvents does the same.
         */
        public Odometer(int id, float value, ArrayList<EventOdm> events) {
            this.id = id;
            this.value = value;
            this.events = events;
        }

        public Odometer(int id, float value) {
            this.id = id;
            this.value = value;
            this.events=new ArrayList<>();
        }

        public Odometer() {
            this.id = 0;
            this.value = 0;
            this.events=new ArrayList<>();
        }

        public int getId() {
            return id;
        }

        public float getValue() {
            return value;
        }

        public void setEvents(ArrayList<EventOdm> events) {
            this.events = events;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setValue(float value) {
            this.value = value;
        }
    }

    /**
     * Event record exchanged with the server through Gson's short SerializedName keys; repeat is
     * held as 1 or 0 so it serialises as a number, and isRepeat is true only for 1.
     */
    public static class EventOdm {
        @SerializedName("odi")  private int id;
        @SerializedName("odometr")   private int odometerId;
        @SerializedName("tpe") private int eventType;
        @SerializedName("tpn")  private int logType;
        @SerializedName("val") private int eventValue;
        @SerializedName("dsc")  private String descrition;
        @SerializedName("d")  private String date;
        @SerializedName("rInp") private int repeatValue;
        @SerializedName("rCh")  private int repeat;

        public EventOdm(int id, int odometerId, int eventType, int logType, int eventValue, String descrition, String date, boolean repeat, int repeatValue) {
            this.id = id;
            this.odometerId = odometerId;
            this.eventType = eventType;
            this.logType = logType;
            this.eventValue = eventValue;
            this.descrition = descrition;
            this.date = date;
            this.repeatValue=repeatValue;
            this.repeat=repeat ? 1 : 0;
        }

        /**
         * The default id is 0, not -1, so setEvent treats an event built here as existing unless
         * setId(-1) is called first.
         */
        public EventOdm() {
            this.id = 0;
            this.odometerId = 0;
            this.eventType = 1;
            this.logType = 2;
            this.eventValue = 0;
            this.descrition = "";
            this.date = "";
            this.repeatValue=0;
            this.repeat=0;
        }

        public int getId() {
            return id;
        }

        public int getOdometerId() {
            return odometerId;
        }

        public int getEventType() {
            return eventType;
        }

        public int getLogType() {
            return logType;
        }

        public int getEventValue() {
            return eventValue;
        }

        public String getDescrition() {
            return descrition;
        }

        public String getDate() {
            return date;
        }

        public int getRepeatValue() {
            return repeatValue;
        }

        public boolean isRepeat() {
            return repeat==1;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setEventType(int eventType) {
            this.eventType = eventType;
        }

        public void setOdometerId(int odometerId) {
            this.odometerId = odometerId;
        }

        public void setLogType(int logType) {
            this.logType = logType;
        }

        public void setEventValue(int eventValue) {
            this.eventValue = eventValue;
        }

        public void setDescrition(String descrition) {
            this.descrition = descrition;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setRepeatValue(int repeatValue) {
            this.repeatValue = repeatValue;
        }

        public void setRepeat(boolean repeat) {
            this.repeat = repeat ? 1 : 0;
        }

    }

    /**
     * Ignores modelClass and always builds an OdometrViewModel from the stored application and
     * imei, so it must only be asked for that class; the cast is unchecked.
     */
    public static class OdometrViewModelFactory implements ViewModelProvider.Factory {
        private String imei;
        private android.app.Application mApplication;
        public OdometrViewModelFactory(android.app.Application application,String imei ) {
            this.mApplication=application;
            this.imei=imei;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T)new OdometrViewModel(mApplication,imei);
        }
    }

}
