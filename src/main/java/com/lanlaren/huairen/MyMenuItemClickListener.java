/*
 * Dispatches taps on the personal page menu. After the shift, rows 0 to 4 open score details,
 * identity verification, profile editing, password change and name change. Score details always
 * opens. The other screens need a network and show a toast offline, except that an already
 * verified user only sees a toast on the verification row.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.UserSession;
import app.util.ScreenUtil;

class MyMenuItemClickListener implements AdapterView.OnItemClickListener {

    MyMenuItemClickListener(MyActivity activity) {
        this.activity = activity;
    }

    final MyActivity activity;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Position 0 is a row ahead of the menu, so position 1 selects score details; position 0
        // and positions past 5 fall to default.
        switch (position - 1) {
            case 0:
                // 积分明细
                Intent intent = new Intent(this.activity, MyScoreDetailActivity.class);
                this.activity.startActivity(intent);
                break;
            case 1:
                // 实名认证
                if (UserSession.getInstance().hasIdentityCode()) {
                    // An already verified user gets only this toast, whether online or not.
                    WCApplication.showToast("已认证");
                    break;
                } else if (UserSession.getInstance().hasIdentityCode()
                        || !ScreenUtil.isNetworkUnavailable()) {
                    // Reached only when no identity code is set, so verification opens exactly
                    // when the network is available.
                    intent = new Intent(this.activity, WCUserIdentifyActivity.class);
                    this.activity.startActivity(intent);
                } else {
                    WCApplication.showToast("请连接网络");
                }
                break;
            case 2:
                if (!ScreenUtil.isNetworkUnavailable()) {
                    Intent intent2 = new Intent(this.activity, WCPersonalUpdateActivity.class);
                    this.activity.startActivity(intent2);
                } else {
                    WCApplication.showToast("请连接网络");
                }
                break;
            case 3:
                if (!ScreenUtil.isNetworkUnavailable()) {
                    intent = new Intent(this.activity, WCUpdatePwdActivity.class);
                    this.activity.startActivity(intent);
                } else {
                    WCApplication.showToast("请连接网络");
                }
                break;
            case 4:
                if (!ScreenUtil.isNetworkUnavailable()) {
                    Intent intent2 = new Intent(this.activity, UpdateNameActivity.class);
                    // Opened for a result, so the name-change outcome returns to MyActivity under
                    // request code 9001.
                    this.activity.startActivityForResult(intent2, 9001);
                } else {
                    WCApplication.showToast("请连接网络");
                }
                break;
            default:
                break;
        }
    }
}
