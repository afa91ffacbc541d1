/*
 * Removes the row at the given index from the drag-sort adapter. It first looks the item up by
 * index, then removes it by object.
 */
package com.lanlaren.huairen;

import com.mobeta.android.dslv.DragSortListView;

class ItemRemoveAdapterListener implements DragSortListView.RemoveListener
{
    final ShopItemsActivity activity;
    
    ItemRemoveAdapterListener(ShopItemsActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void remove(int which)
    {
        activity.modifyAdapter.remove(activity.modifyAdapter.getItem(which));
    }
}
