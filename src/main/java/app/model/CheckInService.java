/*
 * Posts a check-in request with an empty parameter bundle and, on a successful reply, copies the
 * returned last check-in time, check-in day count and user score into the session user, then
 * returns the points earned today.
 */
package app.model;

import android.os.Bundle;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import com.lanlaren.huairen.net.utils.HttpUtils;

public class CheckInService {
    public CheckInService() {
    }

    /**
     * Returns todayScore from the reply, or -1 when the request fails or times out, the reply is
     * not valid JSON, state is nonzero or data is null.
     */
    public int checkIn() {
        int result = -1;
        try {
            Bundle params = new Bundle();
            String json = HttpUtils.doPost("checkin/checkInApi", params);
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject == null) {
                return result;
            }
            int state = jsonObject.getInt("state");
            if (state != 0) {
                return result;
            }
            if (jsonObject.isNull("data")) {
                return result;
            }

            JSONObject jsonData = jsonObject.getJSONObject("data");
            // The session user is updated before todayScore is read, so if todayScore is missing
            // the user keeps the new values while the method still returns -1.
            UserSession.getInstance().getUser().setLastCheckInTime(jsonData.getString("lastCheckInTime"));
            UserSession.getInstance().getUser().setCheckInDays(jsonData.getInt("checkInDays"));
            UserSession.getInstance().getUser().setScore(jsonData.getInt("userScore"));
            UserSession.getInstance().refresh();

            result = jsonData.getInt("todayScore");
        } catch (IOException e) {
        } catch (TimeoutException e) {
        } catch (JSONException e) {
        }
        return result;
    }
}
