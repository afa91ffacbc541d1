// Stand-in for the Umeng feedback SDK's com.umeng.fb.FeedbackAgent (the SDK and its feedback
// service can't be had here): instead of Umeng's feedback chat it opens the device's e-mail
// composer, with the app's name as subject.
package com.umeng.fb;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class FeedbackAgent {

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void startFeedbackActivity() {
        // The mailto URI names no recipient, so the user fills one in in the composer.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getApplicationInfo().loadLabel(context.getPackageManager()) + " 意见反馈");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以发送反馈的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
