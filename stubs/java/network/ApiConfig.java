// Stand-in for the RongCloud demo's network library class network.ApiConfig (not in this tree):
// the settings a demo API client is built with. The app's io.rong.app.common.DemoApi asks only for
// the default one.
package network;

public class ApiConfig {

    private static final ApiConfig DEFAULT = new ApiConfig();

    public static ApiConfig getDefault() {
        return DEFAULT;
    }
}
