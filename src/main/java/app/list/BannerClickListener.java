/*
 * Broadcasts a banner tap app-wide, using the owning adapter's broadcastAction as the intent
 * action and the page's list position, fixed at construction, as the "bannerIndex" extra.
 */
package app.list;

import android.content.Intent;
import android.view.View;

import com.lanlaren.huairen.WCApplication;

class BannerClickListener implements View.OnClickListener {

    private final BannerPagerAdapter adapter;
    private final int index;

    BannerClickListener(BannerPagerAdapter adapter, int index) {
        this.adapter = adapter;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setAction(adapter.broadcastAction);
        intent.putExtra("bannerIndex", index);
        WCApplication.getInstance().sendBroadcast(intent);
    }

}
