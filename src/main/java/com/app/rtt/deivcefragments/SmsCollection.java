/*
 * Holds a named set of SMS commands with the trackers it is assigned to, and moves lists of such
 * collections to and from JSON files with Gson. A collection starts empty and is filled through
 * addSms, setSms and addTracker. equals and smsListEquals compare command lists item by item in
 * order. clone gives a copy with its own list and set. exportToFile writes a whole list as one
 * JSON array, and the two importFromFile methods read one back, either from a path or from a
 * DocumentFile through the content resolver.
 */
package com.app.rtt.deivcefragments;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SmsCollection {
    /**
     * Creation time in milliseconds. clone carries it over, Gson import sets it from the JSON, and
     * equals compares it.
     */
    private long id;
    private String name, description;
    /**
     * A set, so adding the same tracker twice keeps one entry.
     */
    private Set<String> assignedTrackers;
    private ArrayList<SmsSet> smsList;

    public SmsCollection(){
        id = System.currentTimeMillis();
        name = "";
        description = "";
        assignedTrackers = new HashSet<>();
        smsList = new ArrayList<>();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Null or any other type yields false.
        SmsCollection c = obj != null && obj instanceof SmsCollection ? (SmsCollection) obj : null;
        if (c != null){
            boolean result=true;
            if (id !=c.id) result = false;
            if (!name.equals(c.name)) result = false;
            if (!description.equals(c.description)) result = false;
            if (!assignedTrackers.equals(c.assignedTrackers)) result = false;
            // The command lists must match in length and then item by item in the same order, so
            // [A, B] and [B, A] differ.
            if (smsList.size() == c.smsList.size()){
                for (int i=0;i<smsList.size();i++){
                    if (!smsList.get(i).equals(c.smsList.get(i))){
                        result = false;
                        break;
                    }
                }
            }else result=false;

            return result;
        }else return false;
    }

    @NonNull
    @Override
    public SmsCollection clone() {
        // The list and set are new containers, but the SmsSet items inside them are the same
        // objects as in this collection.
        SmsCollection collection=new SmsCollection();
        collection.id = id;
        collection.name = name;
        collection.description = description;
        collection.smsList.addAll(smsList);
        collection.assignedTrackers.addAll(assignedTrackers);
        return collection;
    }

    public boolean smsListEquals(ArrayList<SmsSet> smsList){
        boolean result = true;
        // Uses the same in-order rule as equals, so two empty lists count as equal.
        if (this.smsList.size() == smsList.size()){
            for (int i=0;i<this.smsList.size();i++){
                if (!this.smsList.get(i).equals(smsList.get(i))){
                    result = false;
                    break;
                }
            }
        }else result=false;

        return result;
    }

    public void addTracker(String tracker){
        if (tracker != null) assignedTrackers.add(tracker);
    }

    public void removeTracker(String tracker){
        assignedTrackers.remove(tracker);
    }

    public void addSms(SmsSet set){
        smsList.add(set);
    }

    /**
     * Throws IndexOutOfBoundsException unless 0 <= position < getSmsCount().
     */
    public void setSms(int position, SmsSet set){
        smsList.set(position, set);
    }

    /**
     * Removes only the first item whose name and command both match. The break right after remove
     * is needed, because another step of the for-each iterator after the list has changed would
     * throw ConcurrentModificationException.
     */
    public void removeSms(SmsSet set){
        if (smsList.size()==0) return;

        for (SmsSet item : smsList){
            if (item.getName().equals(set.getName()) && item.getCommand().equals(set.getCommand())){
                smsList.remove(item);
                break;
            }
        }
    }

    public boolean isTrackerAssigned(String imei){
        return assignedTrackers.contains(imei);
    }

    public int getTrackersCount(){
        // A null entry is dropped before counting, so the count covers only real trackers.
        // addTracker already refuses null.
        assignedTrackers.remove(null);
        return assignedTrackers.size();
    }

    public int getSmsCount(){
        return smsList.size();
    }

    public static boolean exportToFile(ArrayList<SmsCollection> collections, String filename){
        // A null or empty list writes nothing and returns false. An I/O failure is logged and also
        // returns false.
        if (collections == null || collections.size()==0) return false;
        File file = new File(filename);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            Gson gson=new Gson();
            // Gson serialises the private fields of each collection by reflection, and getBytes
            // uses the platform default charset.
            fos.write(gson.toJson(collections).getBytes());
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.v("ExportSmsCommands", "Error of exporting data: "+e.getMessage(), true);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.v("ExportSmsCommands", "Error of exporting data: "+e.getMessage(), true);
        }

        return false;
    }

    public static ArrayList<SmsCollection> importFromFile(String filename){
        File file = new File(filename);
        ArrayList<SmsCollection> collections=new ArrayList<>();
        int fileSize;
        byte[] data;
        if (file.exists()&&file.canRead()){
            fileSize = (int) file.length();
            // Files above 20 × 1024 × 1024 = 20,971,520 bytes return null without being read. A
            // missing or unreadable file instead returns an empty list.
            if (fileSize > 20 * 1024 * 1024) return null;
            data = new byte[fileSize];
            try (FileInputStream fin = new FileInputStream(file)) {
                fin.read(data);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return collections;
            } catch (IOException e) {
                e.printStackTrace();
                return collections;
            }
            try{
                String json = new String(data);
                // A zero-length file gives an empty list. Gson builds each item with the
                // no-argument constructor, so a field missing from the JSON keeps its constructor
                // default, such as a fresh id. Any failure while parsing returns null.
                if (json.length() != 0) {
                    Gson gson = new Gson();
                    collections.addAll(gson.fromJson(json, new TypeToken<ArrayList<SmsCollection>>(){}.getType()));
                }
            }catch (Exception | OutOfMemoryError e){
                return null;
            }
        }
        return collections;
    }

    /**
     * Follows the same size limit and result rules as the path variant, but reads the bytes from
     * the document's content URI. A null document gives an empty list.
     */
    public static ArrayList<SmsCollection> importFromFile(Context context, DocumentFile file){
        ArrayList<SmsCollection> collections=new ArrayList<>();
        int fileSize;
        byte[] data;
        if (file != null && file.exists()&&file.canRead()){
            fileSize = (int) file.length();
            if (fileSize > 20 * 1024 * 1024) return null;
            data = new byte[fileSize];
            try (InputStream fin = context.getContentResolver().openInputStream(file.getUri())) {
                // A stream may deliver the data in several chunks, so it is read until full or ended.
                int read = 0, count;
                while (read < data.length && (count = fin.read(data, read, data.length - read)) > 0) read += count;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return collections;
            } catch (IOException e) {
                e.printStackTrace();
                return collections;
            }
            try{
                String json = new String(data);
                if (json.length() != 0) {
                    Gson gson = new Gson();
                    collections.addAll(gson.fromJson(json, new TypeToken<ArrayList<SmsCollection>>(){}.getType()));
                }
            }catch (Exception | OutOfMemoryError e){
                return null;
            }
        }
        return collections;
    }

    /**
     * Returns the live set, so changes made through it change this collection.
     */
    public Set<String> getAssignedTrackers() {
        return assignedTrackers;
    }

    public String getDescription() {
        return description;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live list, so adding or removing through it changes this collection and what
     * equals compares.
     */
    public ArrayList<SmsSet> getSmsList() {
        return smsList;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    @NonNull
    @Override
    public String toString() {
        return name;
    }

    /** One command of a collection: its name and the SMS text sent to the tracker. */
    public static class SmsSet {
        private String name = "";
        private String command = "";

        public String getName() {
            return name;
        }

        public String getCommand() {
            return command;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            // Equal only when both name and command match. Null fails the instanceof test and
            // gives false.
            return obj instanceof SmsSet && name.equals(((SmsSet) obj).name) && command.equals(((SmsSet) obj).command);
        }
    }
}
