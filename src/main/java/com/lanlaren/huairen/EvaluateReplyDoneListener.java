/*
 * Dialog button handler that ends the evaluation create screen reached through the reply callback.
 * It sets RESULT_OK and finishes whichever button was pressed.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * Closes the create screen and returns a result to the caller.
 */
class EvaluateReplyDoneListener implements DialogInterface.OnClickListener {

    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        // The caller gets OK with an empty bundle and no extras.
        owner.activity.setResult(Activity.RESULT_OK, intent);
        // setResult must come before finish, or the caller may not receive the result.
        owner.activity.finish();
    }

    /**
     * The activity to close is reached through this callback's activity field.
     */
    final WCEvaluateCreateActivity.ReplyEvaluateCallback owner;

    EvaluateReplyDoneListener(WCEvaluateCreateActivity.ReplyEvaluateCallback owner) {
        this.owner = owner;
    }
}
