/*
 * Downloads the picture words for one id and keeps them in a list. refresh posts pictureWordId as
 * pwId and parses the reply; on a state-0 reply with data, the list is cleared, refilled from the
 * data array and updateTime is set to now. Set the public pictureWordId before calling refresh,
 * since it starts at 0.
 */
package app.model;

import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lanlaren.huairen.net.utils.HttpUtils;

public class PictureWordList {
    public int pictureWordId = 0;
    private List<PictureWord> words;
    private Date updateTime;

    public PictureWordList() {
        if (this.words == null) {
            this.words = new ArrayList<PictureWord>();
        }
    }

    /**
     * Null text, nonzero state or null data return before the list is touched; a JSONException
     * inside the loop leaves the list cleared and partly refilled with updateTime unchanged.
     */
    private void parse(String json) {
        if (json == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject == null) {
                return;
            }
            int state = jsonObject.getInt("state");
            if (state != 0) {
                return;
            }
            if (jsonObject.isNull("data")) {
                return;
            }

            JSONArray jsonArray = jsonObject.getJSONArray("data");
            int len = jsonArray.length();
            // Clearing reuses the same list object, so references handed out by getWords see the
            // new contents.
            if (this.words != null && this.words.size() > 0) {
                this.words.clear();
            }
            for (int i = 0; i < len; i++) {
                JSONObject temp = jsonArray.getJSONObject(i);
                PictureWord part = PictureWordParser.parse(temp);
                this.words.add(part);
            }
            this.setUpdateTime(new Date());
        } catch (JSONException e) {
        }
    }

    private String fetch() {
        // Starts as empty text, so a failed request makes parse throw and catch a JSONException
        // and keep the old list.
        String result = "";
        try {
            Bundle params = new Bundle();
            params.putInt("pwId", pictureWordId);
            result = HttpUtils.doPost("pictureWord/viewApi", params);
        } catch (IOException e) {
        } catch (TimeoutException e) {
        }
        return result;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Returns the live list, which the next successful refresh clears and refills in place.
     */
    public List<PictureWord> getWords() {
        return words;
    }

    public void refresh() {
        String json = this.fetch();
        this.parse(json);
    }
}
