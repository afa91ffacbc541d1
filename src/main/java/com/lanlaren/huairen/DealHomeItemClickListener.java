/*
 * Opens the detail screen for a tapped deal in the home list, but only when the deal's status
 * allows it; otherwise a toast is shown. An analytics event named after the deal kind is recorded
 * before the detail screen opens.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.Deal;
import app.util.AppHelper;

class DealHomeItemClickListener implements AdapterView.OnItemClickListener {

    final DealHomeActivity activity;

    DealHomeItemClickListener(DealHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The list position is one ahead of the item index: position 1 opens item 0. Position 0
        // does nothing, and so does any position past the end of the list.
        int index = position - 1;
        if (activity.dealList.getItems() != null && index >= 0 && index < activity.dealList.getItems().size()) {
            Deal item = (Deal) activity.dealList.getItems().get(index);
            // Only statuses 1, 2, 3, 101, 102 and 103 open the detail screen. Every other status
            // shows the toast instead.
            if (item.getStatus() == 1 || item.getStatus() == 2 || item.getStatus() == 3 || item.getStatus() == 101 || item.getStatus() == 102 || item.getStatus() == 103) {
                switch (activity.kind) {
                    case 2:
                        AppHelper.trackEvent(activity.getActivity(), "HouseToDetail");
                        break;
                    case 5:
                        AppHelper.trackEvent(activity.getActivity(), "CarToDetail");
                        break;
                    case 3:
                        AppHelper.trackEvent(activity.getActivity(), "JobToDetail");
                        break;
                    case 1:
                        AppHelper.trackEvent(activity.getActivity(), "UGToDetail");
                        break;
                    default:
                        break;
                }
                Intent intent = new Intent(activity.getActivity(), DealDetailActivity.class);
                // The Deal object is sent whole as an extra, which the compiler allows only
                // because Deal is Serializable or Parcelable.
                intent.putExtra("dealItem", item);
                intent.putExtra("dealKind", activity.kind);
                intent.putExtra("fromFavorite", false);
                intent.putExtra("fromMyPublish", false);
                activity.getActivity().startActivity(intent);
            } else {
                // items in other states cannot be opened
                WCApplication.showToast("不可点击\n如有疑问,请联系我们");
            }
        }
    }
}
