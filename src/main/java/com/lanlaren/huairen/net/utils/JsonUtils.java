/*
 * Parses a server response envelope and acts on its integer "state", returning either the parsed
 * object or null.
 */
package com.lanlaren.huairen.net.utils;

import android.content.Context;
import android.content.Intent;

import com.lanlaren.huairen.WCApplication;

import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Returns the object for state 0, state 4 and any unlisted state. It returns null, after a
     * toast, for states 2, 3, 5 and 15, for a null string, or when parsing fails or "state" is
     * missing. State 2 also broadcasts "kBroadcast_LoginExpired". For example, {"state":15} shows
     * its toast and yields null, while {"state":4} shows a toast yet still returns the object.
     */
    public static JSONObject parseResponse(Context context, String json) {
        JSONObject jsonResult;
        try {
            if (json == null) {
                throw new JSONException("接口返回的json为null --> \"" + json + "\"");
            }
            JSONObject jsonObj = new JSONObject(json);
            int state = jsonObj.getInt("state");
            JSONObject result = jsonObj;
            switch (state) {
                case 0:
                    Logger.write("JSONUtils", "接口返回结果成功: state=0");
                    break;
                case 2:
                    WCApplication.showToast("登录超时");
                    Intent intent = new Intent();
                    intent.setAction("kBroadcast_LoginExpired");
                    WCApplication.getInstance().sendBroadcast(intent);
                    result = null;
                    break;
                case 3:
                    WCApplication.showToast("系统内部错误");
                    result = null;
                    break;
                case 4:
                    WCApplication.showToast("暂无更新");
                    break;
                case 5:
                    WCApplication.showToast("网络繁忙,请稍后重试");
                    result = null;
                    break;
                case 15:
                    WCApplication.showToast("手机号或密码错误");
                    result = null;
                    break;
                default:
                    break;
            }
            jsonResult = result;
        } catch (JSONException e) {
            WCApplication.showToast("网络连接有误");
            jsonResult = null;
        }
        return jsonResult;
    }
}
