/*
 * Toggles a tag's checked state when an adapter item is tapped, keeping tagData's checked list in
 * step with each item's checked flag and capping how many can be checked.
 */
package com.lanlaren.huairen;

import android.view.View;
import android.widget.AdapterView;

import app.model.CheckableItem;
import app.util.FastClickUtils;

class PersonTagItemClickListener implements AdapterView.OnItemClickListener {
    final MyPersonTagActivity activity;

    PersonTagItemClickListener(MyPersonTagActivity act) {
        activity = act;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps that FastClickUtils flags as fast do nothing.
        if (!FastClickUtils.isFastClick()) {
            CheckableItem item = (CheckableItem) activity.tagData.getAllTags().get(position);

            if (item.getChecked() <= 0) {
                // 未选中时,检查是否已达到最大数量
                if (activity.tagData.getCheckedTags().size() >= activity.tagData.getMaxCount() ) {
                    WCApplication.showToast("最多选" + activity.tagData.getCheckedTags().size() + "项");
                    return;
                }
            }

            if (item.getChecked() > 0) {
                item.setChecked(0);
                activity.tagData.getCheckedTags().remove(item);
            } else {
                item.setChecked(1);
                activity.tagData.getCheckedTags().add(item);
            }

            // Redraws the list so the changed checked state shows.
            activity.adapter.notifyDataSetChanged();
        }
    }
}
