/*
 * Holds the app's whole settings tree as one Gson-mapped object graph. Each nested static class
 * matches a JSON object, and @SerializedName links snake_case keys to Java fields. Defaults come
 * from two places: field initializers, which apply to any instance built by a no-argument
 * constructor, and the DEFAULT_VALUES JSON, which gettDefaultValues parses so that every key it
 * lists overwrites the matching initializer. FullTimeMode keeps the adaptive presets both as a
 * JSON string and as a parsed list. parseAdaptiveModes must run after loading, and
 * adaptiveModesToString before saving, to keep the two in step.
 */
package com.app.rtt.deivcefragments;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Cloneable so that clone can use Object.clone. That copy is shallow, so a clone and
 * its original share every nested settings object and the Wi-Fi list.
 */
public class RttConfig implements Cloneable {



    /**
     * Default settings as one JSON object, read by gettDefaultValues. Many numbers and booleans
     * are quoted, for example "language":"2" and server2 "enable":"false"; Gson's built-in
     * adapters turn such strings into the Integer, Float and Boolean fields. Keys absent here,
     * such as wifi_schedule, keep their field initializers after parsing. The empty
     * "adaptive_track" string makes parseAdaptiveModes fall back to ADAPTIVE_MODES. The
     * screens_array lists six screens, with "first" set to 1 only on the first entry.
     */
    public static String DEFAULT_VALUES = "{\"language\":\"2\"," +
            "\"job_schedule\": false," +
            "\"stop_button\": true," +
            "\"sos_mode\":{\"number1\":\"\",\"number2\":\"\",\"number3\":\"\",\"sos_sms\": {\"save_outcome\":false," +
            "\"coordinate\":false,\"map_link\":true,\"map\": \"2\",\"custom_text_state\":false,\"custom_text_text\":\"\",\"custom_text_possition\":\"0\"}}," +
            "\"sms_control\":{\"state\":false,\"number1\":\"\",\"number2\":\"\",\"number3\":\"\"}," +
            "\"update_po\": {" + "\"indicator\": true," + "\"check_updates\": true" + "}," +
            "\"widgets\": \"111\"," +
            "\"indicator\": true," +
            "\"imei\": \"\"," +
            "\"server1\": {" + "\"address\": \"0\"," + "\"port\": \"3349\"," + "\"protocol\": \"0\"" + "}," +
            "\"imei2\": \"\"," +
            "\"server2\": {" + "\"enable\": \"false\"," + "\"address\": \"\"," + "\"port\": \"\"," + "\"protocol\": \"0\"," + "\"version\": \"1\"," + "\"password\": \"\"" + "}," +
            "\"authorization\": {" + "\"password\": \"\"," + "\"server\": \"\"," + "\"login\": \"\"," + "\"coded\": false" + "}," +
            "\"eco_mode\": {" + "\"sbor_time\": \"310\"," + "\"sbor_type\": \"1\"," + "\"accuracy\": \"1\"," + "\"wait_time\": \"180\"" + "}," +
            "\"log\": false," +
            "\"write_file_mode\": {" + "\"lbs_data\": false," + "\"state\": false," + "\"offline_mode\": false," + "\"create_file\": \"1\"," + "\"file_format\": \"0\"" + "}," +
            "\"full_time_mode\": {" + "\"foreground_mode\": false," + "\"sbor_time\": \"10\"," + "\"sbor_and_send_time\": \"10\"," + "\"sbor_type\": \"1\"," + "\"sbor_and_send\": false," + "\"sbor_type_mode\": \"0\"," + "\"adaptive_track\": \"\"" + "}," +
            "\"gps_off_alert\": false," +
            "\"schedule\": {}," +
            "\"settings_password\": {" + "\"password\": \"\"," + "\"coded\": false" + "}," +
            "\"charge\": {" + "\"chargeon\": \"0\"," + "\"chargeoff\": 0" + "}," +
            "\"admin_mode\": false," +
            "\"start_after_reboot\": \"1\"," +
            "\"remote\":{\"remote_control\":false,\"update_time\":\"86400\"}," +
            "\"accelerometr\":{\"sense\":\"1.0\",\"time\":\"60\",\"acc_mode\":\"0\",\"acc_shake\":\"0\",\"acc_sleep\":\"0\",\"screen_on_state\": false}," +
            "\"a6settings\":{\"wakeup\":false,\"brightness\":\"0.1\",\"screen_on_time\":\"0.5\",\"modes\":\"0\"}," +
            "\"events\":{\"event_start\":true,\"event_stop\":true,\"event_change_mode\":true,\"event_charge_on\":false,\"event_charge_off\":false," +
            "\"event_settings_change\":false,\"event_screen_on\":false,\"event_screen_off\":false,\"event_internet_on\":false,\"event_internet_off\":false,\"event_gps_off\":false,\"event_gps_on\":false,\"event_gps_lost\":false,\"event_gps_accuire\":false}," +
            "\"screens\":{\"screens_array\":[{\"name\":\"odometr\",\"available\":1,\"first\":1},{\"name\":\"parameters\",\"available\":1,\"first\":0},{\"name\":\"map\",\"available\":1,\"first\":0},{\"name\":\"sos\",\"available\":1,\"first\":0},{\"name\":\"check_state\",\"available\":0,\"first\":0},{\"name\":\"empty\",\"available\":0,\"first\":0}]}," +
            "\"check_state\":{\"time_wait\": 10,\"time_before\":0,\"sound\":\"\",\"vibro\":false}" +
            "}";

    private Integer language;

    @SerializedName("job_schedule")
    private Boolean jobSchedule;

    @SerializedName("stop_button")
    private Boolean stopButton;
    private Boolean indicator;
    @SerializedName("admin_mode")
    private Boolean adminMode;
    /**
     * imei and imei2 are empty strings in DEFAULT_VALUES but null on a constructed instance, since
     * neither has an initializer.
     */
    private String imei;
    private String imei2;

    @SerializedName("start_after_reboot")
    private Integer startAfterReboot;

    @SerializedName("gps_off_alert")
    private Boolean gpsOffAlert;
    private Boolean log;
    private String widgets;

    /**
     * Nested groups are created eagerly, so their getters return non-null on a constructed
     * instance; Gson then fills them from JSON. An explicit JSON null for a key still sets the
     * field to null.
     */
    @SerializedName("sos_mode")
    private Sos sosMode = new Sos();

    @SerializedName("sms_control")
    private SmsControl smsControl = new SmsControl();

    @SerializedName("update_po")
    private UpdatePO updatePO = new UpdatePO();

    private Server1 server1 = new Server1();
    private Server2 server2 = new Server2();
    @SerializedName("eco_mode")
    private Ecomode ecomode = new Ecomode();
    @SerializedName("write_file_mode")
    private WriteMode writeMode = new WriteMode();

    @SerializedName("full_time_mode")
    private FullTimeMode fullTimeMode = new FullTimeMode();

    private Schedule schedule = new Schedule();

    @SerializedName("settings_password")
    private PasswordSettings passwordSettings = new PasswordSettings();

    private Charge charge = new Charge();

    @SerializedName("remote")
    private RemoteControl remoteControl = new RemoteControl();

    /**
     * The stored key is accelerometr while the Java field is accelerometer, so only this
     * annotation links them; changing it would stop existing JSON from loading into this group.
     */
    @SerializedName("accelerometr")
    private Accelerometer accelerometer = new Accelerometer();

    private A6Settings a6settings = new A6Settings();

    private Events events = new Events();

    private Screens screens = new Screens();

    /**
     * Unlike the other groups this starts as null and gets a value only from JSON or
     * setAuthorization, so code working on a constructed instance must check for null.
     */
    private Authorization authorization;

    @SerializedName("check_state")
    private CheckState checkState = new CheckState();

    /**
     * Public and mapped to wifi_schedule, which DEFAULT_VALUES does not contain; gettDefaultValues
     * replaces it with a new empty list.
     */
    @SerializedName("wifi_schedule")
    public ArrayList<WifiSchedule> wifiList = new ArrayList<>();



    /**
     * Fallback adaptive presets as a JSON array of four entries, id 1 to 4 and nameId 0 to 3.
     * FullTimeMode.parseAdaptiveModes uses it when adaptive_track is null or empty.
     */
    public static final String ADAPTIVE_MODES = "[{\"acceleration\":1,\"angle\":3,\"distance\":50,\"id\":1,\"nameId\":0,\"speed\":3,\"time\":10}," +
            "{\"acceleration\":1,\"angle\":3,\"distance\":500,\"id\":2,\"nameId\":1,\"speed\":5,\"time\":20}," +
            "{\"acceleration\":1,\"angle\":5,\"distance\":1000,\"id\":3,\"nameId\":2,\"speed\":15,\"time\":40}," +
            "{\"acceleration\":1,\"angle\":3,\"distance\":50000,\"id\":4,\"nameId\":3,\"speed\":200,\"time\":120}]";

    /**
     * Absent from DEFAULT_VALUES, so it keeps 1000 after parsing. As a non-transient field Gson
     * also writes it out as "result" when this object is serialized.
     */
    private int result=1000;



    /**
     * Returns the shallow copy from Object.clone; protected access limits callers to this package
     * and subclasses. Nested objects and lists are not copied, so editing them through the clone
     * also changes the original.
     */
    @Override
    protected RttConfig clone() {
        try {
            return (RttConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            // CloneNotSupportedException cannot arise because the class implements Cloneable, so
            // the null return below is not reached in practice.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Ignores this instance's state and builds a new RttConfig from DEFAULT_VALUES with a fresh
     * Gson. Because the default adaptive_track is empty, parseAdaptiveModes fills the list from
     * ADAPTIVE_MODES, leaving the four preset entries. The Wi-Fi and schedule lists are then
     * replaced with new empty lists, so each call returns an object that shares nothing with
     * earlier results.
     */
    public RttConfig gettDefaultValues(){
        Gson gson = new Gson();
        RttConfig result = gson.fromJson(DEFAULT_VALUES, RttConfig.class);
        // full_time_mode is present in DEFAULT_VALUES, so this guard only matters if that key is
        // removed from the string.
        if(result.getFullTimeMode()!=null){
            result.getFullTimeMode().parseAdaptiveModes();
        }
        result.setWifiList(new ArrayList<WifiSchedule>());
        // Relies on getSchedule being non-null, which holds because DEFAULT_VALUES has "schedule":
        // {} and Gson builds a Schedule for it.
        result.getSchedule().setSchedules(new ArrayList<RttConfig.Schedule.Schedules>());
        return result;
    }

    public A6Settings getA6settings() {
        return a6settings;
    }

    public Accelerometer getAccelerometer() {
        return accelerometer;
    }

    public Authorization getAuthorization() {
        return authorization;
    }

    public Charge getCharge() {
        return charge;
    }

    public CheckState getCheckState() {
        return checkState;
    }

    public Ecomode getEcomode() {
        return ecomode;
    }

    public Events getEvents() {
        return events;
    }

    public FullTimeMode getFullTimeMode() {
        return fullTimeMode;
    }

    public String getImei() {
        return imei;
    }

    public String getImei2() {
        return imei2;
    }

    public Integer getLanguage() {
        return language;
    }

    public PasswordSettings getPasswordSettings() {
        return passwordSettings;
    }

    public RemoteControl getRemoteControl() {
        return remoteControl;
    }

    public int getResult() {
        return result;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public Screens getScreens() {
        return screens;
    }

    public Server1 getServer1() {
        return server1;
    }

    public Server2 getServer2() {
        return server2;
    }

    public SmsControl getSmsControl() {
        return smsControl;
    }

    public Sos getSosMode() {
        return sosMode;
    }

    public Integer getStartAfterReboot() {
        return startAfterReboot;
    }

    public UpdatePO getUpdatePO() {
        return updatePO;
    }

    public String getWidgets() {
        return widgets;
    }

    /**
     * Returns the live list, so adding or removing entries changes this config directly.
     */
    public ArrayList<WifiSchedule> getWifiList() {
        return wifiList;
    }

    public WriteMode getWriteMode() {
        return writeMode;
    }

    public Boolean isAdminMode() {
        return adminMode;
    }

    public Boolean isGpsOffAlert() {
        return gpsOffAlert;
    }

    public Boolean isIndicator() {
        return indicator;
    }

    public Boolean isJobSchedule() {
        return jobSchedule;
    }

    public Boolean isLog() {
        return log;
    }

    public Boolean isStopButton() {
        return stopButton;
    }

    public void setA6settings(A6Settings a6settings) {
        this.a6settings = a6settings;
    }

    public void setAccelerometer(Accelerometer accelerometer) {
        this.accelerometer = accelerometer;
    }

    public void setAdminMode(Boolean adminMode) {
        this.adminMode = adminMode;
    }

    public void setAuthorization(Authorization authorization) {
        this.authorization = authorization;
    }

    public void setCharge(Charge charge) {
        this.charge = charge;
    }

    public void setCheckState(CheckState checkState) {
        this.checkState = checkState;
    }

    public void setEcomode(Ecomode ecomode) {
        this.ecomode = ecomode;
    }

    public void setEvents(Events events) {
        this.events = events;
    }

    public void setFullTimeMode(FullTimeMode fullTimeMode) {
        this.fullTimeMode = fullTimeMode;
    }

    public void setGpsOffAlert(Boolean gpsOffAlert) {
        this.gpsOffAlert = gpsOffAlert;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImei2(String imei2) {
        this.imei2 = imei2;
    }

    public void setIndicator(Boolean indicator) {
        this.indicator = indicator;
    }

    public void setJobSchedule(Boolean jobSchedule) {
        this.jobSchedule = jobSchedule;
    }

    public void setLanguage(Integer language) {
        this.language = language;
    }

    public void setLog(Boolean log) {
        this.log = log;
    }

    public void setPasswordSettings(PasswordSettings passwordSettings) {
        this.passwordSettings = passwordSettings;
    }

    public void setRemoteControl(RemoteControl remoteControl) {
        this.remoteControl = remoteControl;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public void setScreens(Screens screens) {
        this.screens = screens;
    }

    public void setServer1(Server1 server1) {
        this.server1 = server1;
    }

    public void setServer2(Server2 server2) {
        this.server2 = server2;
    }

    public void setSmsControl(SmsControl smsControl) {
        this.smsControl = smsControl;
    }

    public void setSosMode(Sos sosMode) {
        this.sosMode = sosMode;
    }

    public void setStartAfterReboot(Integer startAfterReboot) {
        this.startAfterReboot = startAfterReboot;
    }

    public void setStopButton(Boolean stopButton) {
        this.stopButton = stopButton;
    }

    public void setUpdatePO(UpdatePO updatePO) {
        this.updatePO = updatePO;
    }

    public void setWidgets(String widgets) {
        this.widgets = widgets;
    }

    public void setWifiList(ArrayList<WifiSchedule> wifiList) {
        this.wifiList = wifiList;
    }

    public void setWriteMode(WriteMode writeMode) {
        this.writeMode = writeMode;
    }

    /**
     * Initializers equal the a6settings values in DEFAULT_VALUES (wakeup false, brightness 0.1,
     * screen_on_time 0.5, modes 0), so a constructed group and a default-loaded one agree.
     */
    public static class A6Settings{

        private Boolean wakeup=false;
        private Float brightness=0.1f;

        @SerializedName("screen_on_time")
        private Float screenOnTime=0.5f;
        private Integer modes=0;

        public Float getBrightness() {
            return brightness;
        }

        public Integer getModes() {
            return modes;
        }

        public Float getScreenOnTime() {
            return screenOnTime;
        }

        public Boolean isWakeup() {
            return wakeup;
        }

        public void setBrightness(Float brightness) {
            this.brightness = brightness;
        }

        public void setModes(Integer modes) {
            this.modes = modes;
        }

        public void setScreenOnTime(Float screenOnTime) {
            this.screenOnTime = screenOnTime;
        }

        public void setWakeup(Boolean wakeup) {
            this.wakeup = wakeup;
        }
    }

    /**
     * Initializers equal the accelerometr defaults: sense 1.0, time 60, the three acc_* values 0
     * and screen_on_state false. Only the acc_* fields and screenOnState need annotations; sense
     * and time use their Java names as keys.
     */
    public static class Accelerometer{
        private Float sense=1f;
        private Integer time=60;

        @SerializedName("acc_mode")
        private Integer accMode=0;

        @SerializedName("acc_shake")
        private Integer accShake=0;

        @SerializedName("acc_sleep")
        private Integer accSleep=0;

        @SerializedName("screen_on_state")
        private Boolean screenOnState=false;

        public Integer getAccMode() {
            return accMode;
        }

        public Integer getAccShake() {
            return accShake;
        }

        public Integer getAccSleep() {
            return accSleep;
        }

        public Float getSense() {
            return sense;
        }

        public Integer getTime() {
            return time;
        }

        public Boolean isScreenOnState() {
            return screenOnState;
        }

        public void setAccMode(Integer accMode) {
            this.accMode = accMode;
        }

        public void setAccShake(Integer accShake) {
            this.accShake = accShake;
        }

        public void setAccSleep(Integer accSleep) {
            this.accSleep = accSleep;
        }

        public void setScreenOnState(Boolean screenOnState) {
            this.screenOnState = screenOnState;
        }

        public void setSense(Float sense) {
            this.sense = sense;
        }

        public void setTime(Integer time) {
            this.time = time;
        }
    }

    /**
     * These initializers apply only when Gson creates this object, because the outer authorization
     * field has none. They equal the empty strings and false flag in DEFAULT_VALUES.
     */
    public static class Authorization{
        private String login="";
        private String server="";
        private String password="";
        private Boolean coded=false;

        public String getLogin() {
            return login;
        }

        public String getPassword() {
            return password;
        }

        public String getServer() {
            return server;
        }

        public Boolean isCoded() {
            return coded;
        }

        public void setCoded(Boolean coded) {
            this.coded = coded;
        }

        public void setLogin(String login) {
            this.login = login;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setServer(String server) {
            this.server = server;
        }
    }

    /**
     * In DEFAULT_VALUES chargeon is the string "0" and chargeoff the number 0. Both load as
     * Integer because Gson's integer adapter accepts either form.
     */
    public static class Charge{

        private Integer chargeoff=0;
        private Integer chargeon=0;

        public Integer getChargeoff() {
            return chargeoff;
        }

        public Integer getChargeon() {
            return chargeon;
        }

        public void setChargeoff(Integer chargeoff) {
            this.chargeoff = chargeoff;
        }

        public void setChargeon(Integer chargeon) {
            this.chargeon = chargeon;
        }
    }

    /**
     * The keys time_wait and time_before map to waitTime and beforeTime, so the Java names put the
     * words in the opposite order from the keys.
     */
    public static class CheckState{

        @SerializedName("time_wait")
        private Integer waitTime=10;

        @SerializedName("time_before")
        private Integer beforeTime=0;
        private String sound="";
        private Boolean vibro=false;

        public Integer getBeforeTime() {
            return beforeTime;
        }

        public String getSound() {
            return sound;
        }

        public Integer getWaitTime() {
            return waitTime;
        }

        public Boolean isVibro() {
            return vibro;
        }

        public void setBeforeTime(Integer beforeTime) {
            this.beforeTime = beforeTime;
        }

        public void setSound(String sound) {
            this.sound = sound;
        }

        public void setVibro(Boolean vibro) {
            this.vibro = vibro;
        }

        public void setWaitTime(Integer waitTime) {
            this.waitTime = waitTime;
        }
    }

    /**
     * Initializers 310, 1, 1 and 180 equal the eco_mode values in DEFAULT_VALUES. If the two are
     * changed separately, constructed and default-loaded configs will disagree.
     */
    public static class Ecomode{

        @SerializedName("sbor_time")
        private Integer sborTime=310;
        @SerializedName("sbor_type")
        private Integer sborType=1;
        private Integer accuracy=1;
        @SerializedName("wait_time")
        private Integer waitTime=180;

        public Integer getAccuracy() {
            return accuracy;
        }

        public Integer getSborTime() {
            return sborTime;
        }

        public Integer getSborType() {
            return sborType;
        }

        public Integer getWaitTime() {
            return waitTime;
        }

        public void setAccuracy(Integer accuracy) {
            this.accuracy = accuracy;
        }

        public void setSborTime(Integer sborTime) {
            this.sborTime = sborTime;
        }

        public void setSborType(Integer sborType) {
            this.sborType = sborType;
        }

        public void setWaitTime(Integer waitTime) {
            this.waitTime = waitTime;
        }
    }

    /**
     * Only start, stop and change_mode default to true, both here and in the events JSON; every
     * other event flag defaults to false.
     */
    public static class Events{

        @SerializedName("event_change_mode")
        private Boolean changeMode=true;

        @SerializedName("event_stop")
        private Boolean stop=true;

        @SerializedName("event_start")
        private Boolean start=true;

        /**
         * The key event_gps_accuire appears with this spelling in DEFAULT_VALUES, so the
         * annotation must keep it for stored data to load.
         */
        @SerializedName("event_gps_accuire")
        private Boolean gpsAccuire=false;

        @SerializedName("event_gps_lost")
        private Boolean gpsLost=false;

        @SerializedName("event_gps_on")
        private Boolean gpsOn=false;

        @SerializedName("event_gps_off")
        private Boolean gpsOff=false;

        @SerializedName("event_internet_off")
        private Boolean internetOff=false;

        @SerializedName("event_internet_on")
        private Boolean internetOn=false;

        @SerializedName("event_screen_off")
        private Boolean screenOff=false;

        @SerializedName("event_screen_on")
        private Boolean screenOn=false;

        @SerializedName("event_settings_change")
        private Boolean settingsChange=false;

        @SerializedName("event_charge_off")
        private Boolean chargeOff=false;

        @SerializedName("event_charge_on")
        private Boolean chargeOn=false;


        public Boolean isChangeMode() {
            return changeMode;
        }

        public Boolean isChargeOff() {
            return chargeOff;
        }

        public Boolean isChargeOn() {
            return chargeOn;
        }

        public Boolean isGpsAccuire() {
            return gpsAccuire;
        }

        public Boolean isGpsLost() {
            return gpsLost;
        }

        public Boolean isGpsOff() {
            return gpsOff;
        }

        public Boolean isGpsOn() {
            return gpsOn;
        }

        public Boolean isInternetOff() {
            return internetOff;
        }

        public Boolean isInternetOn() {
            return internetOn;
        }

        public Boolean isScreenOff() {
            return screenOff;
        }

        public Boolean isScreenOn() {
            return screenOn;
        }

        public Boolean isSettingsChange() {
            return settingsChange;
        }

        public Boolean isStart() {
            return start;
        }

        public Boolean isStop() {
            return stop;
        }

        public void setChangeMode(Boolean changeMode) {
            this.changeMode = changeMode;
        }

        public void setChargeOff(Boolean chargeOff) {
            this.chargeOff = chargeOff;
        }

        public void setChargeOn(Boolean chargeOn) {
            this.chargeOn = chargeOn;
        }

        public void setGpsAccuire(Boolean gpsAccuire) {
            this.gpsAccuire = gpsAccuire;
        }

        public void setGpsLost(Boolean gpsLost) {
            this.gpsLost = gpsLost;
        }

        public void setGpsOff(Boolean gpsOff) {
            this.gpsOff = gpsOff;
        }

        public void setGpsOn(Boolean gpsOn) {
            this.gpsOn = gpsOn;
        }

        public void setInternetOff(Boolean internetOff) {
            this.internetOff = internetOff;
        }

        public void setInternetOn(Boolean internetOn) {
            this.internetOn = internetOn;
        }

        public void setScreenOff(Boolean screenOff) {
            this.screenOff = screenOff;
        }

        public void setScreenOn(Boolean screenOn) {
            this.screenOn = screenOn;
        }

        public void setSettingsChange(Boolean settingsChange) {
            this.settingsChange = settingsChange;
        }

        public void setStart(Boolean start) {
            this.start = start;
        }

        public void setStop(Boolean stop) {
            this.stop = stop;
        }
    }

    public static class FullTimeMode{

        @SerializedName("foreground_mode")
        private Boolean forgroundMode=false;

        @SerializedName("sbor_time")
        private Integer sborTime=10;

        @SerializedName("sbor_and_send_time")
        private Integer sborSendTime=10;

        @SerializedName("sbor_type")
        private Integer sborType=1;

        @SerializedName("sbor_and_send")
        private Boolean sborAndSend=false;

        @SerializedName("sbor_type_mode")
        private Integer sborMode=0;

        /**
         * Holds the presets as JSON text under the adaptive_track key. This is the form read from
         * and written to the config, while adaptiveTrack is the parsed working copy.
         */
        @SerializedName("adaptive_track")
        private String adaptiveModes;

        /**
         * Has no annotation, so Gson also writes it under the key adaptiveTrack beside
         * adaptive_track. JSON containing that key fills the list directly.
         */
        private List<AdaptiveTrack> adaptiveTrack = new ArrayList<>();

        /**
         * Rebuilds adaptiveTrack from adaptiveModes. A null or empty string is first replaced with
         * ADAPTIVE_MODES and that fallback is kept in adaptiveModes, so string and list agree
         * afterwards. Malformed JSON makes Gson throw JsonSyntaxException before the assignment,
         * leaving the previous list in place.
         */
        public void parseAdaptiveModes(){
            if(adaptiveModes==null||adaptiveModes.isEmpty()){
                adaptiveModes = ADAPTIVE_MODES;
            }
            if(adaptiveModes!=null&&!adaptiveModes.isEmpty()){
                Gson gson = new Gson();
                adaptiveTrack = gson.fromJson(adaptiveModes, new TypeToken<List<AdaptiveTrack>>(){}.getType());
            }
        }

        /**
         * Writes the current list back into adaptiveModes. Call it after setAdaptiveTrack or any
         * edit to the list and before saving, or adaptive_track keeps the old presets. A null list
         * becomes the text "null", which parseAdaptiveModes reads back as a null list.
         */
        public void adaptiveModesToString(){
            adaptiveModes = new Gson().toJson(adaptiveTrack);
        }

        public List<AdaptiveTrack> getAdaptiveTrack() {
            return adaptiveTrack;
        }

        public Integer getSborMode() {
            return sborMode;
        }

        public Integer getSborSendTime() {
            return sborSendTime;
        }

        public Integer getSborTime() {
            return sborTime;
        }

        public Integer getSborType() {
            return sborType;
        }

        public Boolean isForgroundMode() {
            return forgroundMode;
        }

        public Boolean isSborAndSend() {
            return sborAndSend;
        }

        public void setAdaptiveTrack(List<AdaptiveTrack> adaptiveTrack) {
            this.adaptiveTrack = adaptiveTrack;
        }

        public void setForgroundMode(Boolean forgroundMode) {
            this.forgroundMode = forgroundMode;
        }

        public void setSborAndSend(Boolean sborAndSend) {
            this.sborAndSend = sborAndSend;
        }

        public void setSborMode(Integer sborMode) {
            this.sborMode = sborMode;
        }

        public void setSborSendTime(Integer sborSendTime) {
            this.sborSendTime = sborSendTime;
        }

        public void setSborTime(Integer sborTime) {
            this.sborTime = sborTime;
        }

        public void setSborType(Integer sborType) {
            this.sborType = sborType;
        }

        /**
         * Fields are plain ints, so any key missing from a preset's JSON reads as 0.
         */
        public static class AdaptiveTrack{
            protected int acceleration;
            protected int angle;
            protected int distance;
            protected int id;
            protected int nameId;
            protected int speed;
            protected int time;

            /**
             * Returns true when nameId, angle, acceleration, speed, time and distance all match;
             * id is not compared. For example, ADAPTIVE_MODES entry 1 checked against a copy whose
             * id is 7 returns true. It gives a yes/no answer rather than an ordering, and a null
             * argument throws NullPointerException.
             */
            public boolean compareTo(AdaptiveTrack object){
                if(this.nameId!=object.nameId) return false;
                if(this.angle!=object.angle) return false;
                if(this.acceleration!=object.acceleration) return false;
                if(this.speed!=object.speed) return false;
                if(this.time!=object.time) return false;
                if(this.distance!=object.distance) return false;
                return true;
            }

            public int getAcceleration() {
                return acceleration;
            }

            public int getAngle() {
                return angle;
            }

            public int getDistance() {
                return distance;
            }

            public int getId() {
                return id;
            }

            public int getNameId() {
                return nameId;
            }

            public int getSpeed() {
                return speed;
            }

            public int getTime() {
                return time;
            }

            public void setAcceleration(int acceleration) {
                this.acceleration = acceleration;
            }

            public void setAngle(int angle) {
                this.angle = angle;
            }

            public void setDistance(int distance) {
                this.distance = distance;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setNameId(int nameId) {
                this.nameId = nameId;
            }

            public void setSpeed(int speed) {
                this.speed = speed;
            }

            public void setTime(int time) {
                this.time = time;
            }
        }
    }

    /**
     * Stores a password with a coded flag, both empty or false by default as in settings_password.
     * Nothing in this class encodes or decodes the password; the flag is only kept alongside it.
     */
    public static class PasswordSettings{
        private String password="";
        private Boolean coded=false;

        public String getPassword() {
            return password;
        }

        public Boolean isCoded() {
            return coded;
        }

        public void setCoded(Boolean coded) {
            this.coded = coded;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }

    /**
     * The outer field maps to the key remote and this flag to remote_control, so the stored path
     * is remote.remote_control. update_time defaults to 86400 here and in DEFAULT_VALUES.
     */
    public static class RemoteControl{
        @SerializedName("remote_control")
        private Boolean remoteControl=false;

        @SerializedName("update_time")
        private Integer updateTime=86400;

        public Integer getUpdateTime() {
            return updateTime;
        }

        public Boolean isRemoteControl() {
            return remoteControl;
        }

        public void setRemoteControl(Boolean remoteControl) {
            this.remoteControl = remoteControl;
        }

        public void setUpdateTime(Integer updateTime) {
            this.updateTime = updateTime;
        }
    }

    /**
     * Wraps the list so that the schedule JSON object holds it under schedules. The field is
     * package-private but still serialized, because Gson handles non-static, non-transient fields
     * whatever their access.
     */
    public static class Schedule{

        ArrayList<Schedules> schedules = new ArrayList<>();

        public ArrayList<Schedules> getSchedules() {
            return schedules;
        }

        public void setSchedules(ArrayList<Schedules> schedules) {
            this.schedules = schedules;
        }

        public static class Schedules{

            /**
             * Seven-character string of zeros by default; within this class only equals reads it,
             * comparing it exactly.
             */
            private String days= "0000000";
            private ArrayList<Times> times = new ArrayList<>();
            private Integer status=1;
            private String name="";

            public String getDays() {
                return days;
            }

            public String getName() {
                return name;
            }

            public Integer getStatus() {
                return status;
            }

            public ArrayList<Times> getTimes() {
                return times;
            }

            public void setDays(String days) {
                this.days = days;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setStatus(Integer status) {
                this.status = status;
            }

            public void setTimes(ArrayList<Times> times) {
                this.times = times;
            }

            /**
             * Compares days, status and name exactly, plus the time lists when both exist. Those
             * lists must have the same size and match entry by entry on time, event and status, so
             * a one-entry list against a two-entry list fails on size. A null list on either side
             * skips that check, leaving days, status and name to decide. The argument is cast
             * without a check, so null or another type throws.
             */
            @Override
            public boolean equals(Object obj) {
                Schedules object = (Schedules)obj;
                // time lists are only compared when both are present
                boolean result = true;
                if(this.times!=null&&object.times!=null) {
                    if (this.times.size() == object.times.size()) {
                        // The loop does not stop at the first mismatch, but result only ever moves
                        // from true to false, so the outcome is the same.
                        for (int i = 0; i < this.times.size(); i++) {
                            if (!this.times.get(i).time.equals(object.times.get(i).time)
                                    || this.times.get(i).event.compareTo(object.times.get(i).event) != 0
                                    || this.times.get(i).status.compareTo(object.times.get(i).status) != 0) {
                                result = false;
                            }
                        }
                    } else {
                        result = false;
                    }
                }
                // status here and event and status in the loop use Integer.compareTo, which throws
                // NullPointerException if any of them was set to null.
                return this.days.equals(object.days)
                        && this.status.compareTo(object.status)==0
                        && this.name.equals(object.name)
                        && result;
            }
        }

        public static class Times{
            private Integer event=3000;
            private String time="";
            private Integer status=0;


            public Integer getEvent() {
                return event;
            }

            public Integer getStatus() {
                return status;
            }

            public String getTime() {
                return time;
            }

            public void setEvent(Integer event) {
                this.event = event;
            }

            public void setStatus(Integer status) {
                this.status = status;
            }

            public void setTime(String time) {
                this.time = time;
            }

            /**
             * Builds a new Times and copies the three fields. Integer and String are immutable, so
             * changing the copy through its setters leaves the source unchanged. super.clone is
             * not called, so the class does not need Cloneable.
             */
            @Override
            protected Object clone(){
                Times result = new Times();
                result.event=this.event;
                result.time=this.time;
                result.status=this.status;
                return result;
            }
        }
    }

    public static class Screens{

        /**
         * Maps the screens_array key; DEFAULT_VALUES supplies six entries, and getScreens returns
         * the live list.
         */
        @SerializedName("screens_array")
        private ArrayList<Screen> screens = new ArrayList<>();

        public ArrayList<Screen> getScreens() {
            return screens;
        }

        public void setScreens(ArrayList<Screen> screens) {
            this.screens = screens;
        }

        public static class Screen{

            private String name;
            private Integer available;
            private Integer first;

            public Integer getAvailable() {
                return available;
            }

            public Integer getFirst() {
                return first;
            }

            public String getName() {
                return name;
            }

            public void setAvailable(Integer available) {
                this.available = available;
            }

            public void setFirst(Integer first) {
                this.first = first;
            }

            public void setName(String name) {
                this.name = name;
            }

            /**
             * Matches name exactly, then available and first as int values. && stops at the first
             * false, so the unboxing in later lines runs only when earlier fields matched; a null
             * available or first then throws. For example, the odometr entry with first 1 against
             * the same entry with first 0 returns false.
             */
            @Override
            public boolean equals(Object obj) {
                Screen screen =(Screen)obj;
                boolean result = this.name.equals(screen.name);
                result = result && Integer.compare(this.available, screen.available) == 0;
                result = result && Integer.compare(this.first, screen.first) == 0;
                return result;
            }
        }
    }

    public static class Server1{

        /**
         * Defaults mirror server1 in DEFAULT_VALUES: address "0", port "3349" kept as a string,
         * and protocol 0.
         */
        private String address="0";
        private String port="3349";
        private Integer protocol=0;

        public String getAddress() {
            return address;
        }

        public String getPort() {
            return port;
        }

        public Integer getProtocol() {
            return protocol;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPort(String port) {
            this.port = port;
        }

        public void setProtocol(Integer protocol) {
            this.protocol = protocol;
        }
    }

    public static class Server2{

        private Boolean enable=false;
        private String address="";
        private String port="";
        private Integer protocol=0;
        private Integer version=1;
        private String password="";

        public String getAddress() {
            return address;
        }

        public String getPassword() {
            return password;
        }

        public String getPort() {
            return port;
        }

        public Integer getProtocol() {
            return protocol;
        }

        public Integer getVersion() {
            return version;
        }

        public Boolean isEnable() {
            return enable;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setEnable(Boolean enable) {
            this.enable = enable;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setPort(String port) {
            this.port = port;
        }

        public void setProtocol(Integer protocol) {
            this.protocol = protocol;
        }

        public void setVersion(Integer version) {
            this.version = version;
        }

        /**
         * Compares enable, address, port, protocol, version and password. enable.equals is called
         * on the argument, so a null enable there throws. Strings are compared with equals, so
         * case differences make the servers unequal.
         */
        @Override
        public boolean equals(Object obj) {
            Server2 server = (Server2)obj;
            boolean result = server.enable.equals(this.enable);
            result = result&&this.address.equals(server.address)&&this.port.equals(server.port);
            result = result&&Integer.compare(this.protocol,server.protocol)==0;
            result = result&&Integer.compare(this.version,server.version)==0;
            return result&&this.password.equals(server.password);
        }
    }

    public static class SmsControl{

        /**
         * Each number starts as an empty string and state as false, matching sms_control in
         * DEFAULT_VALUES.
         */
        private Boolean state=false;
        private String number1="";
        private String number2="";
        private String number3="";

        public String getNumber1() {
            return number1;
        }

        public String getNumber2() {
            return number2;
        }

        public String getNumber3() {
            return number3;
        }

        public Boolean isState() {
            return state;
        }

        public void setNumber1(String number1) {
            this.number1 = number1;
        }

        public void setNumber2(String number2) {
            this.number2 = number2;
        }

        public void setNumber3(String number3) {
            this.number3 = number3;
        }

        public void setState(Boolean state) {
            this.state = state;
        }
    }

    /**
     * Mapped to update_po. Its indicator flag is separate from the top-level indicator field,
     * though both default to true.
     */
    public static class UpdatePO{
        private Boolean indicator=true;
        @SerializedName("check_updates")
        private Boolean checkUpdate=true;

        public Boolean isCheckUpdate() {
            return checkUpdate;
        }

        public Boolean isIndicator() {
            return indicator;
        }

        public void setCheckUpdate(Boolean checkUpdate) {
            this.checkUpdate = checkUpdate;
        }

        public void setIndicator(Boolean indicator) {
            this.indicator = indicator;
        }
    }

    public static class WifiSchedule{

        private Integer action=0;
        private String name="";
        private String bssid="";
        private Integer state=0;

        public Integer getAction() {
            return action;
        }

        public String getBssid() {
            return bssid;
        }

        public String getName() {
            return name;
        }

        public Integer getState() {
            return state;
        }

        public void setAction(Integer action) {
            this.action = action;
        }

        public void setBssid(String bssid) {
            this.bssid = bssid;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setState(Integer state) {
            this.state = state;
        }

        /**
         * name and bssid are compared ignoring case, so "Home" and "HOME" match, while state and
         * action must be equal ints. A null state or action throws when unboxed, as does a null
         * name or bssid in this object.
         */
        @Override
        public boolean equals(Object obj) {
            WifiSchedule object = (WifiSchedule)obj;
            boolean result = this.name.equalsIgnoreCase(object.name);
            result = result&&Integer.compare(this.state,object.state)==0;
            result = result&&Integer.compare(this.action,object.action)==0;
            return result&&this.bssid.equalsIgnoreCase(object.bssid);
        }
    }

    public static class Sos{
        /**
         * No initializer, so new Sos() leaves this null until JSON or setSosSMS supplies one;
         * DEFAULT_VALUES does include sos_sms.
         */
        @SerializedName("sos_sms")
        private SosSMS sosSMS;
        private String number3="";
        private String number2="";
        private String number1="";

        public String getNumber1() {
            return number1;
        }

        public String getNumber2() {
            return number2;
        }

        public String getNumber3() {
            return number3;
        }

        public SosSMS getSosSMS() {
            return sosSMS;
        }

        public void setNumber1(String number1) {
            this.number1 = number1;
        }

        public void setNumber2(String number2) {
            this.number2 = number2;
        }

        public void setNumber3(String number3) {
            this.number3 = number3;
        }

        public void setSosSMS(SosSMS sosSMS) {
            this.sosSMS = sosSMS;
        }

        public static class SosSMS{
            @SerializedName("save_outcome")
            private Boolean saveOutcome=false;
            private Boolean coordinate=false;
            @SerializedName("map_link")
            private Boolean mapLink=true;
            /**
             * Initialized to 0, but the sos_sms defaults set "2", so a SosSMS built by its
             * constructor and one loaded from DEFAULT_VALUES differ here.
             */
            private Integer map=0;
            @SerializedName("custom_text_state")
            private Boolean customTextState=false;
            @SerializedName("custom_text_text")
            private String customText="";
            /**
             * The stored key is custom_text_possition, as written in DEFAULT_VALUES; the
             * annotation must keep that exact spelling to load it.
             */
            @SerializedName("custom_text_possition")
            private Integer customTextPosition=0;


            public String getCustomText() {
                return customText;
            }

            public Integer getCustomTextPosition() {
                return customTextPosition;
            }

            public Integer getMap() {
                return map;
            }

            public Boolean isCoordinate() {
                return coordinate;
            }

            public Boolean isCustomTextState() {
                return customTextState;
            }

            public Boolean isMapLink() {
                return mapLink;
            }

            public Boolean isSaveOutcome() {
                return saveOutcome;
            }

            public void setCoordinate(Boolean coordinate) {
                this.coordinate = coordinate;
            }

            public void setCustomText(String customText) {
                this.customText = customText;
            }

            public void setCustomTextPosition(Integer customTextPosition) {
                this.customTextPosition = customTextPosition;
            }

            public void setCustomTextState(Boolean customTextState) {
                this.customTextState = customTextState   ;
            }

            public void setMap(Integer map) {
                this.map = map;
            }

            public void setMapLink(Boolean mapLink) {
                this.mapLink = mapLink;
            }

            public void setSaveOutcome(Boolean saveOutcome) {
                this.saveOutcome = saveOutcome;
            }
        }
    }

    /**
     * Initializers equal the write_file_mode defaults: lbs_data, state and offline_mode false,
     * create_file 1 and file_format 0.
     */
    public static class WriteMode{

        @SerializedName("lbs_data")
        private Boolean lbsData=false;
        private Boolean state=false;
        @SerializedName("offline_mode")
        private Boolean offlineMode=false;
        @SerializedName("create_file")
        private Integer createFile=1;
        @SerializedName("file_format")
        private Integer fileFormat=0;

        public Integer getCreateFile() {
            return createFile;
        }

        public Integer getFileFormat() {
            return fileFormat;
        }

        public Boolean isLbsData() {
            return lbsData;
        }

        public Boolean isOfflineMode() {
            return offlineMode;
        }

        public Boolean isState() {
            return state;
        }

        public void setCreateFile(Integer createFile) {
            this.createFile = createFile;
        }

        public void setFileFormat(Integer fileFormat) {
            this.fileFormat = fileFormat;
        }

        public void setLbsData(Boolean lbsData) {
            this.lbsData = lbsData;
        }

        public void setOfflineMode(Boolean offlineMode) {
            this.offlineMode = offlineMode;
        }

        public void setState(Boolean state) {
            this.state = state;
        }
    }
}
