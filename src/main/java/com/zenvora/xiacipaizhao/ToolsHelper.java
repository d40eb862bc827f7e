/*
 * Static helpers and process-wide state shared by the screens. They cover JSON checks and
 * Map-to-JSON encoding with Gson, string settings in the xiaci_info preferences file, the
 * logged-in user, the upload URL and photo limit, and the update check. The static fields last
 * only as long as the process, while the preferences persist on disk.
 */
package com.zenvora.xiacipaizhao;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.zenvora.xiacipaizhao.model.LoginModel;
import com.zenvora.xiacipaizhao.youxi.CallBack.MainVersionCallBack;
import com.zenvora.xiacipaizhao.youxi.Manager.OkHttpClientManager;

import java.util.Map;

public class ToolsHelper {
    private static final String VERSION_URL = "http://service.example/api/common/version.html?act=flaw_photo";
    private static final String PREFERENCES_NAME = "xiaci_info";

    /**
     * Set by LoginCallback on a successful login; null until then.
     */
    private static LoginModel loginmodel;
    private static String uploadURL;
    /**
     * Defaults to 0; PhotoActivity subtracts the garment's existing photo count from it to get how
     * many more may be picked.
     */
    private static int upmaxnum;

    /**
     * True for a JSON object or array; false for null, empty or unparseable text.
     */
    public static boolean isGoodJson(String json) {
        if (json == null || json.trim().length() == 0) {
            return false;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            // A bare string or number parses without error but is rejected, because callers hand
            // the text to Gson as an object.
            return element.isJsonObject() || element.isJsonArray();
        } catch (JsonParseException e) {
            return false;
        }
    }

    public static String getJsonFromMap(Map<String, String> map) {
        // Gives a JSON object such as {"WashID":"12"}, used as the arg1 payload of the service
        // calls.
        return new Gson().toJson(map);
    }

    public static void setSharedPreferences(Map<String, String> data, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // commit writes synchronously, so the values are on disk when this returns; a key already
        // stored is overwritten.
        editor.commit();
    }

    public static String getSharedPreferences(Context context, String key) {
        // A missing key yields the empty string, not null.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static LoginModel getLoginmodel() {
        return loginmodel;
    }

    public static void setLoginmodel(LoginModel loginmodel) {
        ToolsHelper.loginmodel = loginmodel;
    }

    public static String getUploadURL() {
        return uploadURL;
    }

    public static void setUploadURL(String uploadURL) {
        ToolsHelper.uploadURL = uploadURL;
    }

    public static int getUpmaxnum() {
        return upmaxnum;
    }

    public static void setUpmaxnum(int upmaxnum) {
        ToolsHelper.upmaxnum = upmaxnum;
    }

    /**
     * The update check: posts to the version URL and lets MainVersionCallBack compare the reply
     * with data's "Version".
     */
    public static void getDataByHttp(Context context, Map<String, String> data, ProgressDialog progressDialog) {
        OkHttpClientManager.postAsyn(VERSION_URL, new MainVersionCallBack(context, progressDialog, data));
    }
}
