/*
 * Holds one stat object's id, name, type, code, coordinates and image as plain mutable fields;
 * type, code and image have setters but no getters here. Nothing checks the values, so lat and lon
 * take any double.
 */
package com.app.rtt.reports;

/**
 * A stat object as the reports use it, read from the local table or by Gson from the server's
 * list (the field names are the reply's keys).
 */
public class StatObject {
    private long id;
    private String name = "";
    private int type;
    private String code = "";
    private double lat;
    private double lon;
    private String image = "";

    /**
     * Leaves the numbers at 0 and the strings empty rather than null, so an object filled only in
     * part never holds a null string unless a setter is given one.
     */
    public StatObject() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
