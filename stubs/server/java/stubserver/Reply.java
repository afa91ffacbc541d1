/*
 * Part of the stand-in for the app's HTTP backend: the answer envelope {"state":..,"data":..}.
 * 0 is success, 2 login expired, 15 wrong phone or password, 1001 a refusal whose data is the
 * message the app shows.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

final class Reply {

    final int state;
    final Object data;

    Reply(int state, Object data) {
        this.state = state;
        this.data = data;
    }

    static Reply ok(Object data) {
        return new Reply(0, data);
    }

    static Reply ok() {
        return new Reply(0, null);
    }

    /**
     * Thrown to answer a refusal from anywhere inside a handler.
     */
    static Refusal refuse(String message) {
        return new Refusal(new Reply(1001, message));
    }

    static Refusal refuse(int state, Object data) {
        return new Refusal(new Reply(state, data));
    }

    String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("state", state);
        json.put("data", data == null ? JSONObject.NULL : data);
        return json.toString();
    }

    static final class Refusal extends Exception {
        private static final long serialVersionUID = 1L;
        final Reply reply;

        Refusal(Reply reply) {
            super("state " + reply.state, null, false, false);
            this.reply = reply;
        }
    }
}
