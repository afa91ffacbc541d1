// Stand-in for the QR scanner screen com.zxing.activity.CaptureActivity (the zxing capture module,
// which needs the camera, is not in this tree). It shows one line saying that no scan can be made.
package com.zxing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("无法使用相机，不能扫描二维码");
        setContentView(text);
    }
}
