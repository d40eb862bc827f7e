/*
 * Static store for one mwashID string, a position, a picture count, a beizhu array, a string flag
 * and a picture list; every member is static, so all callers in the process read and write the
 * same values.
 */
package com.zenvora.xiacipaizhao.model;

import java.util.List;

public class ClothesDetails {
    private static String mwashID;
    private static int postion;
    private static int picCount;
    /**
     * Starts as 100 null slots; getBeizhu hands out this same array, so writes through it change
     * the shared state, and setBeizhu can swap in an array of any length.
     */
    private static String[] beizhu = new String[100];
    private static String one="2";
    /**
     * Stays null until setPicList is called.
     */
    private static List<String> picList;


    public static int getPicCount() {
        return picCount;
    }

    public static void setPicCount(int picCount) {
        ClothesDetails.picCount = picCount;
    }

    public static String getMwashID() {
        return mwashID;
    }

    public static void setMwashID(String mwashID) {
        ClothesDetails.mwashID = mwashID;
    }

    public static int getPostion() {
        return postion;
    }

    public static void setPostion(int postion) {
        ClothesDetails.postion = postion;
    }

    public static String[] getBeizhu() {
        return beizhu;
    }

    public static void setBeizhu(String[] beizhu) {
        ClothesDetails.beizhu = beizhu;
    }

    public static String getOne() {
        return one;
    }

    public static void setOne(String one) {
        ClothesDetails.one = one;
    }

    public static List<String> getPicList()
{
    return picList;
}
    public static void setPicList(List<String> picList) {
        ClothesDetails.picList = picList;
    }
}
