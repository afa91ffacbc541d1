/*
 * Holds the agreement text and the time it was accepted, seeded from a file cache when constructed
 * and replaced by refresh(). refresh() fetches JSON over HTTP on the caller's thread.
 * handleResponse() accepts the reply only when state is 0 and data is present, stamps the current
 * time, and then hands this object to a SaveTask running on a new thread. A failure at any step
 * leaves the previous content and time in place.
 */
package app.model;

import android.os.Bundle;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.FileStore;
import app.util.PathUtil;

import com.lanlaren.huairen.net.utils.HttpUtils;

public class Agreement implements Serializable {

    private Date updateTime;
    private String content;

    /**
     * Both fields stay null unless a cached copy with both values set is found.
     */
    public Agreement() {
        loadFromCache();
    }

    private void persistAsync(Agreement agreement) {
        if (agreement != null) {
            // Saving runs on its own thread, so refresh() does not wait for it. This same object
            // is passed both as owner and as the value to save.
            new Thread(new SaveTask(this, agreement)).start();
        }
    }

    private void handleResponse(String json) {
        if (json == null) return;
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject == null) return;
            // A missing state throws JSONException, which the catch below swallows like any other
            // parse error, leaving the fields unchanged.
            if (jsonObject.getInt("state") != 0) return; //服务器返回的结果错误
            if (jsonObject.isNull("data")) return; //服务器没有返回内容
            setContent(jsonObject.getString("data"));
            // The time comes from the device clock when the reply is accepted, not from the
            // server.
            setUpdateTime(new Date());
            persistAsync(this); //更新保存内容
        } catch (JSONException e) {
        }
    }

    private String fetchFromServer() {
        String result = "";
        try {
            //从服务器获取
            result = HttpUtils.doGet("site/agreementApi", new Bundle());
        } catch (IOException | TimeoutException e) {
        }
        // A failed request returns the initial value instead of throwing, so refresh() never fails
        // outward.
        return result;
    }

    private void loadFromCache() {
        Agreement agreement = readCache();
        if (agreement == null) return;
        // A cache entry is ignored unless both fields are set, so a partial entry never overwrites
        // the current values.
        if (agreement.getUpdateTime() == null || agreement.getContent() == null) return;
        //复制数据
        setUpdateTime(agreement.getUpdateTime());
        setContent(agreement.getContent());
    }

    final String getCacheKey() {
        return PathUtil.getCommonPath("agreement.info");
    }

    private Agreement readCache() {
        Agreement agreement = null;
        try {
            // Any exception, including a failed cast, leaves agreement null.
            agreement = (Agreement) FileStore.loadObject(getCacheKey());
        } catch (Exception e) {
        }
        return agreement;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getContent() {
        return content;
    }

    public void refresh() {
        String result = fetchFromServer(); //从服务器获取
        handleResponse(result);
    }
}
