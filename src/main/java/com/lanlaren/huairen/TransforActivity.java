/*
 * An activity with no layout whose only work is to log its creation under its TAG through Logger.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.os.Bundle;

import app.util.Logger;

public class TransforActivity extends Activity {
    private final String TAG = "TransforActivity";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.write(TAG, "onCreate");
    }
}
