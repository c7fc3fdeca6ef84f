/*
 * Describes one entry of a list that can hold groups and items, with an id, a parent id, a name, a
 * description, a list of server strings and an expanded flag. Each constructor except the
 * seven-argument one sets type to ITEM, expanded to true and parentId to 0, then fills only what
 * its parameters give.
 */
package com.app.rtt.deivcefragments;

import java.util.ArrayList;

public class Tile {
    private int id, parentId;
    private String name, description;
    private ArrayList<String> servers;
    private ItemType type;
    private boolean expanded;

    /**
     * Both ids default to 0, and nothing in this class keeps ids unique.
     */
    public Tile(){
        this.id=0;
        this.name="";
        this.description="";
        this.servers=new ArrayList<>();
        this.type=ItemType.ITEM;
        expanded=true;
        this.parentId=0;
    }

    public Tile(String name, String description){
        this.id=0;
        this.name=name;
        this.description=description;
        this.servers=new ArrayList<>();
        this.type=ItemType.ITEM;
        expanded=true;
        this.parentId=0;
    }

    public Tile(int id, String name, String description){
        this.id=id;
        this.name=name;
        this.description=description;
        this.servers=new ArrayList<>();
        this.type=ItemType.ITEM;
        expanded=true;
        this.parentId=0;
    }

    /**
     * The servers list is stored as given, not copied, so later changes to it show in this tile.
     * getServers likewise returns the live list.
     */
    public Tile(int id, String name, String description, ArrayList<String> servers){
        this.id=id;
        this.name=name;
        this.description=description;
        this.servers=servers;
        this.type=ItemType.ITEM;
        expanded=true;
        this.parentId=0;
    }

    public Tile(int id, String name, String description, ArrayList<String> servers, ItemType type, boolean expanded, int parentId){
        this.id=id;
        this.name=name;
        this.description=description;
        this.servers=servers;
        this.type=type;
        this.expanded=expanded;
        this.parentId=parentId;
    }

    /**
     * Despite the parameter name, type stays ITEM. A group tile needs setType(GROUP) or the
     * seven-argument constructor.
     */
    public Tile(String groupName) {
        this.id=0;
        this.name=groupName;
        this.description="";
        this.servers=new ArrayList<>();
        this.type=ItemType.ITEM;
        expanded=true;
        this.parentId=0;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }

    public ArrayList<String> getServers() {
        return servers;
    }

    public ItemType getType() {
        return type;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setServers(ArrayList<String> servers) {
        this.servers = servers;
    }

    public void setType(ItemType type) {
        this.type = type;
    }

    /**
     * The class only stores the kind. It does not check that parentId names a tile of type GROUP.
     */
    public enum ItemType {
        GROUP, ITEM
    }
}
