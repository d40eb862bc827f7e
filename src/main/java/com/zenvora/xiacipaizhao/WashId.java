/*
 * Value holder pairing an int id with a washIDs string; the one-argument constructor leaves id at
 * 0, and both fields can be changed through setters.
 */
package com.zenvora.xiacipaizhao;

public class WashId {
    private int id;
    private String washIDs;

    public WashId(int id, String washIDs) {
        this.id = id;
        this.washIDs = washIDs;
    }

    public WashId(String washIDs) {
        this.washIDs = washIDs;
    }
    public int getId() {
        return id;
    }
    public String getWashIDs() {
        return washIDs;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setWashIDs(String washIDs) {
        this.washIDs = washIDs;
    }
}
