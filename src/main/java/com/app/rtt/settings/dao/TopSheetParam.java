/*
 * Describes one configurable row of a top sheet: which value it shows (itemName, one of the PARAM_
 * codes), its order (position), visibility flags and an optional unit (measure, also a PARAM_
 * code). Instances are written to top_sheet_params by TopParamsDao_Impl, which reads them back
 * through the eight-argument constructor; the shorter constructors fill the flags with defaults.
 * getFirstData supplies a default set of rows, and getParamString turns itemName into a localized
 * label through a Context.
 */
package com.app.rtt.settings.dao;

import android.content.Context;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.app.rtt.viewer.R;

import java.util.ArrayList;
import java.util.List;

@Entity(tableName = "top_sheet_params")
public class TopSheetParam {
    /**
     * Codes stored in itemName and measure; 1 to 19 name displayed values, and 20 to 23 are used
     * as units in getFirstData. The numbers are persisted, so changing one would relabel rows
     * already stored.
     */
    public static final int PARAM_LAT=1;
    public static final int PARAM_LON=2;
    public static final int PARAM_DEVICE=3;
    public static final int PARAM_DEVICE_NAME=4;
    public static final int PARAM_USER_NAME=5;
    public static final int PARAM_DATE=6;
    public static final int PARAM_TIME=7;
    /**
     * SPEED is 9 and DIFF_TIME 8, so the numbers do not follow declaration order; go by the value.
     */
    public static final int PARAM_SPEED=9;
    public static final int PARAM_DIFF_TIME=8;
    public static final int PARAM_AZIMUTH=10;
    public static final int PARAM_ALTITUDE=11;
    public static final int PARAM_BATTERY=12;
    public static final int PARAM_PER_BATTERY=13;
    public static final int PARAM_INT_BATTERY=14;
    public static final int PARAM_EXT_BATTERY=15;
    public static final int PARAM_MCC=16;
    public static final int PARAM_MNC=17;
    public static final int PARAM_LAC=18;
    public static final int PARAM_CELLID=19;
    public static final int PARAM_KMH=20;
    public static final int PARAM_PERCENT=21;
    public static final int PARAM_DIST=22;
    public static final int PARAM_VOLT=23;
    
    /**
     * None of the TopParamsDao_Impl statements bind or read this field, so rows loaded there keep
     * the empty default.
     */
    private String deviceCode="";

    /**
     * An id of 0 makes the DAO insert let SQLite assign a new key.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;

    private int position;

    /**
     * Rows stored with shown true are the ones getEnabledSheetParams returns.
     */
    private boolean shown;

    private boolean headerShow;
    private boolean showIfClosed;

    private String itemCode;
    private int itemName;
    private int measure;

    /**
     * Full constructor used when reading rows; its argument order differs from the table's column
     * order.
     */
    public TopSheetParam(long id, int position, String itemCode, int itemName, int measure, boolean shown, boolean headerShow, boolean showIfClosed) {
        this.id = id;
        this.position = position;
        this.shown = shown;
        this.headerShow=headerShow;
        this.showIfClosed =showIfClosed;
        this.itemCode = itemCode;
        this.itemName=itemName;
        this.measure = measure;
    }

    /**
     * Like the full constructor with showIfClosed false.
     */
    public TopSheetParam(long id, int position, String itemCode, int itemName, int measure, boolean shown, boolean headerShow) {
        this.id = id;
        this.position = position;
        this.shown = shown;
        this.headerShow=headerShow;
        this.showIfClosed =false;
        this.itemCode = itemCode;
        this.itemName=itemName;
        this.measure = measure;
    }

    /**
     * Defaults headerShow to true and showIfClosed to false.
     */
    public TopSheetParam(long id, int position, String itemCode, int itemName, int measure, boolean shown) {
        this.id = id;
        this.position = position;
        this.shown = shown;
        this.headerShow=true;
        this.showIfClosed =false;
        this.itemCode = itemCode;
        this.itemName=itemName;
        this.measure = measure;
    }

    /**
     * Defaults shown and headerShow to true and showIfClosed to false.
     */
    public TopSheetParam(long id, int position, String itemCode, int itemName, int measure) {
        this.id = id;
        this.position = position;
        this.shown = true;
        this.headerShow=true;
        this.showIfClosed =false;
        this.itemCode = itemCode;
        this.itemName=itemName;
        this.measure = measure;
    }

    /**
     * Same defaults as the five-argument form plus measure 0, which matches no PARAM_ code.
     */
    public TopSheetParam(long id, int position, String itemCode, int itemName) {
        this.id = id;
        this.position = position;
        this.shown = true;
        this.headerShow=true;
        this.showIfClosed =false;
        this.itemCode = itemCode;
        this.itemName=itemName;
        this.measure = 0;
    }

    /**
     * Maps itemName to a string resource; any value outside the listed codes, such as 0, falls
     * through the switch and yields an empty string. The measure field is not consulted.
     */
    public String getParamString(Context context){
        String res="";
        switch (itemName){
            case PARAM_DEVICE:res=context.getString(R.string.param_device);break;
            case PARAM_DEVICE_NAME:res=context.getString(R.string.param_device_name);break;
            case PARAM_USER_NAME:res=context.getString(R.string.param_user);break;
            case PARAM_DATE:res=context.getString(R.string.param_last_update_date);break;
            case PARAM_TIME:res=context.getString(R.string.param_last_update_time);break;
            case PARAM_DIFF_TIME:res=context.getString(R.string.device_info_difftime);break;
            case PARAM_LAT:res=context.getString(R.string.param_latitude);break;
            case PARAM_LON:res=context.getString(R.string.param_longitude);break;
            case PARAM_SPEED:res=context.getString(R.string.param_speed);break;
            case PARAM_AZIMUTH:res=context.getString(R.string.param_azimuth);break;
            case PARAM_ALTITUDE:res=context.getString(R.string.param_high);break;
            case PARAM_BATTERY:res=context.getString(R.string.param_battery);break;
            case PARAM_PER_BATTERY:res=context.getString(R.string.device_info_perbattery);break;
            case PARAM_INT_BATTERY:res=context.getString(R.string.device_info_intbattery);break;
            case PARAM_EXT_BATTERY:res=context.getString(R.string.device_info_extbattery1);break;
            case PARAM_MCC:res=context.getString(R.string.param_MCC);break;
            case PARAM_MNC:res=context.getString(R.string.param_MNC);break;
            case PARAM_LAC:res=context.getString(R.string.param_LAC);break;
            case PARAM_CELLID:res=context.getString(R.string.param_Cell_ID);break;
            case PARAM_KMH:res=context.getString(R.string.device_info_spd);break;
            case PARAM_PERCENT:res=context.getString(R.string.percent_measure);break;
            case PARAM_DIST:res=context.getString(R.string.viewer_meter);break;
            case PARAM_VOLT:res=context.getString(R.string.voltage_measure);break;
        }
        
        return res;
    }

    /**
     * Builds 19 rows at positions 0 to 18, each with id 0 so that inserting them creates new keys.
     * Entries made with the five-argument constructor (device, d, t, speed, azimuth, altitude) are
     * shown, while the six-argument ones pass shown false; every row has headerShow true and
     * showIfClosed false.
     */
    public static List<TopSheetParam> getFirstData(){
        List<TopSheetParam> result=new ArrayList<>();
        result.add(new TopSheetParam(0,0,"lat",PARAM_LAT,0,false));
        result.add(new TopSheetParam(0,1,"lng",PARAM_LON,0,false));
        result.add(new TopSheetParam(0,2,"device",PARAM_DEVICE,0));
        result.add(new TopSheetParam(0,3,"devname",PARAM_DEVICE_NAME,0,false));
        result.add(new TopSheetParam(0,4,"username",PARAM_USER_NAME,0,false));
        result.add(new TopSheetParam(0,5,"d",PARAM_DATE,0));
        result.add(new TopSheetParam(0,6,"t",PARAM_TIME,0));
        result.add(new TopSheetParam(0,7,"diff_time",PARAM_DIFF_TIME,0,false));
        // speed, altitude, battery, intbattery and extbattery carry a unit code in measure, e.g.
        // speed pairs PARAM_SPEED with PARAM_KMH (20).
        result.add(new TopSheetParam(0,8,"speed",PARAM_SPEED,PARAM_KMH));
        result.add(new TopSheetParam(0,9,"azimuth",PARAM_AZIMUTH,0));
        result.add(new TopSheetParam(0,10,"altitude",PARAM_ALTITUDE,PARAM_DIST));
        result.add(new TopSheetParam(0,11,"battery",PARAM_BATTERY,PARAM_PERCENT,false));
        result.add(new TopSheetParam(0,12,"perbattery",PARAM_PER_BATTERY,0,false));
        result.add(new TopSheetParam(0,13,"intbattery",PARAM_INT_BATTERY,PARAM_PERCENT,false));
        result.add(new TopSheetParam(0,14,"extbattery",PARAM_EXT_BATTERY,PARAM_VOLT,false));
        result.add(new TopSheetParam(0,15,"mcc",PARAM_MCC,0,false));
        result.add(new TopSheetParam(0,16,"mnc",PARAM_MNC,0,false));
        result.add(new TopSheetParam(0,17,"lac",PARAM_LAC,0,false));
        result.add(new TopSheetParam(0,18,"cellid",PARAM_CELLID,0,false));

        return result;
    }

    /*-------------- Getters and Setters ------------------*/

    public String getDeviceCode() {        return deviceCode;   }

    /**
     * Setters only change this object; a DAO insert or update is needed to store the change.
     */
    public void setDeviceCode(String deviceCode) {        this.deviceCode = deviceCode;    }

    public long getId() {        return id;    }

    public void setId(long id) {        this.id = id;    }

    public String getItemCode() {        return itemCode;    }

    public void setItemCode(String itemCode) {        this.itemCode = itemCode;    }

    public int getItemName() {        return itemName;    }

    public void setItemName(int itemName) {        this.itemName = itemName;    }

    public int getPosition() {        return position;    }

    public void setPosition(int position) {        this.position = position;    }

    public boolean isShown() {        return shown;    }

    public void setShown(boolean shown) {        this.shown = shown;    }

    public boolean isHeaderShow() {        return headerShow;    }

    public void setHeaderShow(boolean headerShow) {        this.headerShow = headerShow;    }

    public boolean isShowIfClosed() {        return showIfClosed;    }

    public void setShowIfClosed(boolean showIfClosed) {        this.showIfClosed = showIfClosed;    }

    public int getMeasure() {        return measure;    }

    public void setMeasure(int measure) {        this.measure = measure;    }
}
