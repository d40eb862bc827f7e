/*
 * Result holder with an int Flag, a Msg text and a DataInfo list of string-keyed maps with object
 * values; Flag is 0 and the rest are null until set, and the getter returns the stored list
 * itself.
 */
package com.zenvora.xiacipaizhao.model;

import java.util.ArrayList;
import java.util.Map;

public class ShouQuanModel {
    private int Flag;
    private String Msg;
    private ArrayList<Map<String,Object>> DataInfo;

    public void setFlag(int mflag){
        this.Flag=mflag;
    }

    public int getFlag(){
        return this.Flag;
    }

    public void setMsg(String msgin){
        this.Msg=msgin;
    }

    public String getMsg(){
        return this.Msg;
    }

    public void setDataInfo(ArrayList<Map<String,Object>> data){
        this.DataInfo=data;
    }

    public ArrayList<Map<String,Object>> getDataInfo(){
        return DataInfo;
    }
}
