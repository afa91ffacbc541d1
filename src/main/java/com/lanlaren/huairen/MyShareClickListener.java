/*
 * Shares the app through AppHelper.shareContent, using a ShareInfo built with a fixed title, text,
 * download link and icon address.
 */
package com.lanlaren.huairen;

import android.view.View;

import app.model.ShareInfo;
import app.util.AppHelper;

class MyShareClickListener implements View.OnClickListener {

    MyShareClickListener(MyActivity activity) {
        this.activity = activity;
    }

    final MyActivity activity;

    @Override
    public void onClick(View view)
    {
        final ShareInfo shareInfo = new ShareInfo();
        shareInfo.setTitle("【在怀仁】怀仁人都在玩的手机软件");
        shareInfo.setContent("把怀仁装进口袋，在指尖演绎生活。");
        shareInfo.setUrl("http://download.example/app");
        shareInfo.setImageUrl("http://static.example/icon120.png");
        AppHelper.shareContent(activity, shareInfo);
    }
}
