/*
 * Holds the data for one tracker row or group row in a device list. The itemType, parentId and
 * isExpanded fields describe the grouping, while the other fields carry names, model, SIM numbers
 * and descriptions, tuning values, and the rHost, rPort and rImei strings. Both constructors fill
 * every field with the same defaults, except those the second one takes as arguments. Access is
 * through plain getters and setters, and getPhone is the only accessor that substitutes a value.
 */
package com.app.rtt.deivcefragments;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unused")
public class Tracker {


    private int     id;
    private int     iconId;
    private String  trackName;
    private String  imei;
    /**
     * Exposed through isEnable and setEnable rather than a status-named accessor.
     */
    private boolean status;
    private boolean isShown;
    private ItemType itemType;
    private int parentId;
    private boolean isExpanded;

    /**
     * memo and the SIM strings start as empty strings from these initializers; neither constructor
     * assigns them.
     */
    private String memo = "";
    private String model;
    private String date;
    private String code;
    private String sim1Num = "";
    private String sim1Desc = "";
    private String sim2Num = "";
    private String sim2Desc = "";
    private String sim3Num = "";

    /**
     * kSpeed defaults to 1.0, kDist to 0 and kTime to 0.0 in both constructors.
     */
    private float kSpeed;
    private int kDist;
    private float kTime;
    private int viewTime;
    private int sortTrack;
    private int modelId;

    private int testDrive;
    private String username;
    private boolean visible;
    private String phone;
    /**
     * Starts as a new empty HashSet; getFriends and setFriends pass the set reference itself, so a
     * caller that edits the returned set changes this tracker.
     */
    private Set<String> friends;

    private String rHost;
    private String rPort;
    private String rImei;
    private int serverId;

    /**
     * Not set by either constructor, so it stays null until setLink is called.
     */
    private TrackerLinkFragment.Link link;


    public enum ItemType {GROUP, ITEM}

    /**
     * Yields an enabled, not-shown ITEM with id and parentId 0, empty text fields, expanded and
     * visible, with viewTime, sortTrack and serverId all 1.
     */
    public Tracker() {
        this.id = 0;
        this.iconId = 0;
        this.trackName = "";
        this.imei = "";
        this.status = true;
        this.isShown = false;
        this.itemType = ItemType.ITEM;
        this.parentId = 0;
        this.isExpanded = true;
        this.model = "";
        this.date = "";
        this.code = "";
        this.kSpeed = 1.0f;
        this.kDist = 0;
        this.kTime = 0.0f;
        this.viewTime = 1;
        this.sortTrack = 1;
        this.modelId = 0;
        this.testDrive = 0;
        this.username = "";
        this.visible = true;
        this.phone = "";
        this.friends = new HashSet<>();
        this.rHost = "";
        this.rPort = "";
        this.rImei = "";
        this.serverId = 1;
    }

    /**
     * Stores the given strings as passed, including null; phone is not a parameter here, so it
     * starts empty, and only getPhone guards against null.
     */
    public Tracker(int id, int iconId, String trackName, String model, int modelId, String code, String imei,
                   boolean status, boolean isShown, ItemType itemType, int parentId, String date) {
        this.id = id;
        this.iconId = iconId;
        this.trackName = trackName;
        this.imei = imei;
        this.status = status;
        this.isShown = isShown;
        this.itemType = itemType;
        this.parentId = parentId;
        // New rows start expanded whatever their item type.
        this.isExpanded = true;
        this.model = model;
        this.date = date;
        this.code = code;
        this.modelId = modelId;
        this.kSpeed = 1.0f;
        this.kDist = 0;
        this.kTime = 0.0f;
        this.viewTime = 1;
        this.sortTrack = 1;
        this.testDrive = 0;
        this.username = "";
        this.visible = true;
        this.phone = "";
        this.friends = new HashSet<>();
        this.rHost = "";
        this.rPort = "";
        this.rImei = "";
        this.serverId = 1;
    }

    public String getCode() {
        return code;
    }

    public String getDate() {
        return date;
    }

    public Set<String> getFriends() {
        return friends;
    }

    public int getIconId() {
        return iconId;
    }

    public int getId() {
        return id;
    }

    public String getImei() {
        return imei;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public TrackerLinkFragment.Link getLink() {
        return link;
    }

    public String getMemo() {
        return memo;
    }

    public String getModel() {
        return model;
    }

    public int getModelId() {
        return modelId;
    }

    public int getParentId() {
        return parentId;
    }

    /**
     * Returns an empty string instead of null, since setPhone stores whatever it is given, null
     * included.
     */
    public String getPhone() {
        if (phone == null) {
            return "";
        } else {
            return phone;
        }
    }

    public int getServerId() {
        return serverId;
    }

    public String getSim1Desc() {
        return sim1Desc;
    }

    public String getSim1Num() {
        return sim1Num;
    }

    public String getSim2Desc() {
        return sim2Desc;
    }

    public String getSim2Num() {
        return sim2Num;
    }

    public int getSortTrack() {
        return sortTrack;
    }

    public int getTestDrive() {
        return testDrive;
    }

    public String getTrackName() {
        return trackName;
    }

    public String getUsername() {
        return username;
    }

    public int getViewTime() {
        return viewTime;
    }

    public int getkDist() {
        return kDist;
    }

    public float getkSpeed() {
        return kSpeed;
    }

    public float getkTime() {
        return kTime;
    }

    public String getrHost() {
        return rHost;
    }

    public String getrImei() {
        return rImei;
    }

    public String getrPort() {
        return rPort;
    }

    /**
     * Reads the status field, which the no-arg constructor sets to true.
     */
    public boolean isEnable() {
        return status;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public boolean isShown() {
        return isShown;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEnable(boolean enable) {
        status = enable;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    /**
     * Keeps the given set reference as is rather than copying it.
     */
    public void setFriends(Set<String> friends) {
        this.friends = friends;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setId(int id) {

        this.id = id;
    }

    public void setImei(String imei) {

        this.imei = imei;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    public void setLink(TrackerLinkFragment.Link link) {
        this.link = link;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setShown(boolean shown) {
        isShown = shown;
    }

    public void setSim1Desc(String sim1Desc) {
        this.sim1Desc = sim1Desc;
    }

    public void setSim1Num(String sim1Num) {
        this.sim1Num = sim1Num;
    }

    public void setSim2Desc(String sim2Desc) {
        this.sim2Desc = sim2Desc;
    }

    public void setSim2Num(String sim2Num) {
        this.sim2Num = sim2Num;
    }

    public void setSortTrack(int sortTrack) {
        this.sortTrack = sortTrack;
    }

    public void setTestDrive(int testDrive) {
        this.testDrive = testDrive;
    }

    public void setTrackName(String trackName) {

        this.trackName = trackName;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setViewTime(int viewTime) {
        this.viewTime = viewTime;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setkDist(int kDist) {
        this.kDist = kDist;
    }

    public void setkSpeed(float kSpeed) {
        this.kSpeed = kSpeed;
    }

    public void setkTime(float kTime) {
        this.kTime = kTime;
    }

    public void setrHost(String rHost) {
        this.rHost = rHost;
    }

    public void setrImei(String rImei) {
        this.rImei = rImei;
    }

    public void setrPort(String rPort) {
        this.rPort = rPort;
    }
}
