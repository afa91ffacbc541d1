/*
 * On each click, builds a ShareInfo with a fixed title, slogan, download page link and icon URL,
 * and passes it with the activity to AppHelper.shareContent.
 */
package com.lanlaren.huairen;

import android.view.View;

import app.model.ShareInfo;
import app.util.AppHelper;

class AboutUsShareListener implements View.OnClickListener {
    final SettingsAboutUsActivity activity;

    AboutUsShareListener(SettingsAboutUsActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        // A fresh ShareInfo is made per click, so no share state is kept between clicks.
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setTitle("【在怀仁】怀仁人都在玩的手机软件");
        shareInfo.setContent("把怀仁装进口袋，在指尖演绎生活。");
        shareInfo.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.lanlaren.huairen");
        shareInfo.setImageUrl("http://static.example/common/icon120_app.png");
        AppHelper.shareContent(activity, shareInfo);
    }
}
