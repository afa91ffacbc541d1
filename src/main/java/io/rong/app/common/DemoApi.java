/*
 * BaseApi subclass built from the default ApiConfig and a Context; it declares request name and
 * host constants but adds no request methods.
 */
package io.rong.app.common;

import android.content.Context;

import network.ApiConfig;
import network.BaseApi;

public class DemoApi extends BaseApi {
	private static final String DEMO_GET_GROUP = "get_group";
	private static final String DEMO_PROFILE = "profile";
    private static String HOST = "http://webim.demo.rong.io/";

    public DemoApi(Context context) {
        // The host comes from ApiConfig.getDefault(), not from the HOST field below.
        super(ApiConfig.getDefault(), context);
    }

}
