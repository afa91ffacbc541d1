/*
 * Click handler for a favourite item that first asks for confirmation in an AlertDialog. The
 * confirm button hands the item to FavoriteUnfollowDialogListener. The cancel button has a null
 * listener and only dismisses the dialog.
 */
package app.list;

import android.app.AlertDialog;
import android.view.View;

import app.model.ItemRecord;

class FavoriteUnfollowClickListener implements View.OnClickListener{
    final FavoriteShopItemAdapter adapter;
    private final ItemRecord item;

    FavoriteUnfollowClickListener(FavoriteShopItemAdapter adapter, ItemRecord item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The dialog is built on the adapter's context, so that context must be able to host a
        // dialog.
        new AlertDialog.Builder(adapter.context)
                .setTitle("不再关注该商品吗？")
                .setMessage(null)
                .setPositiveButton("确定",new FavoriteUnfollowDialogListener(this,item))
                .setNegativeButton("取消",null)
                .show();
    }

}
