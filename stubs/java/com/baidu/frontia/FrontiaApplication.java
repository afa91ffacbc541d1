// Stand-in for the Baidu Frontia SDK's com.baidu.frontia.FrontiaApplication (the SDK can't be had
// here). The real one also starts Frontia's services with the app's API keys; without the SDK
// there is nothing to start, so it is a plain Application.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
