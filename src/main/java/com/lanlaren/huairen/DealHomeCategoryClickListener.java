/*
 * Handles a tap on one of five entries in the deal home's category popup. It maps the tapped view
 * to an index from 0 to 4 and records an analytics event for the current kind. If the index
 * differs from selectedTab, it updates the title, changes the list filter and refreshes. Every
 * path that passes the fast-click check closes the popup.
 */
package com.lanlaren.huairen;

import android.view.View;

import app.util.AppHelper;
import app.util.FastClickUtils;

class DealHomeCategoryClickListener implements View.OnClickListener {

    final DealHomeActivity activity;

    DealHomeCategoryClickListener(DealHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!FastClickUtils.isFastClick()) {
            // A view id outside the five entries falls through with index 0, so it behaves like
            // the first category.
            int index = 0;
            switch (v.getId()) {
                case R.id.popup_menu_cate_textview_0:
                    index = 0;
                    break;
                case R.id.popup_menu_cate_textview_1:
                    index = 1;
                    break;
                case R.id.popup_menu_cate_textview_2:
                    index = 2;
                    break;
                case R.id.popup_menu_cate_textview_3:
                    index = 3;
                    break;
                case R.id.popup_menu_cate_textview_4:
                    index = 4;
                    break;
                default:
                    break;
            }
            // The event is sent before the same-index check, so reselecting the current category
            // is still counted.
            switch (activity.kind) {
                case 2:
                    AppHelper.trackEvent(activity.getActivity(), "HouseClickKind");
                    break;
                case 5:
                    AppHelper.trackEvent(activity.getActivity(), "CarClickKind");
                    break;
                case 3:
                    AppHelper.trackEvent(activity.getActivity(), "JobClickKind");
                    break;
                case 1:
                    AppHelper.trackEvent(activity.getActivity(), "UGClickKind");
                    break;
                default:
                    break;
            }
            // Reselecting the current category only closes the popup; the list is not reloaded.
            if (index == activity.selectedTab) {
                if (activity.categoryPopup.isShowing()) {
                    activity.categoryPopup.dismiss();
                }
                return;
            }
            activity.selectedTab = index;
            // tabTitles needs at least five entries, since index can reach 4.
            activity.titleText.setText(activity.tabTitles[index]);
            // Kind 2 puts the index in the first argument of reloadWithIds, while kinds 5, 3 and 1
            // put it in the second. For example, entry 3 gives reloadWithIds(3, 0) for kind 2 and
            // reloadWithIds(0, 3) for kind 5. Other kinds keep the old filter but still refresh.
            switch (activity.kind) {
                case 2:
                    activity.dealList.reloadWithIds(index, 0);
                    break;
                case 5:
                case 3:
                case 1:
                    activity.dealList.reloadWithIds(0, index);
                    break;
                default:
                    break;
            }
            activity.refreshList();
            activity.updateRefreshLabel();
            if (activity.categoryPopup.isShowing()) {
                activity.categoryPopup.dismiss();
            }
        }
    }
}
