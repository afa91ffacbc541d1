// Stand-in for the RongCloud demo's network library class network.BaseApi (not in this tree): the
// base of a demo API client, holding its settings and its Context.
package network;

import android.content.Context;

public class BaseApi {

    protected final ApiConfig config;
    protected final Context context;

    public BaseApi(ApiConfig config, Context context) {
        this.config = config;
        this.context = context;
    }
}
