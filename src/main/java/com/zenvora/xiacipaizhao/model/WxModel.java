/*
 * Result holder with an int Flag, a Msg text and a string-to-string DataInfo map; until set, Flag
 * is 0 and Msg and DataInfo are null, and getDataInfo returns the stored map itself.
 */
package com.zenvora.xiacipaizhao.model;

import java.util.Map;

public class WxModel {
    private  int Flag;
    private String Msg;
    private Map<String,String> DataInfo;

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

    public void setDataInfo(Map<String,String> data){
        this.DataInfo=data;
    }

    public Map<String,String> getDataInfo(){
        return this.DataInfo;
    }
}
