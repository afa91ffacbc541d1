/*
 * Confirm-button handler that asks for a favourite to be removed by sending a broadcast with the
 * item id. It changes no list itself; removal depends on a receiver registered for this exact
 * action.
 */
package app.list;

import android.content.DialogInterface;
import android.content.Intent;

import app.model.ItemRecord;

class FavoriteUnfollowDialogListener implements DialogInterface.OnClickListener{
    final FavoriteUnfollowClickListener parentListener;
    private final ItemRecord item;

    FavoriteUnfollowDialogListener(FavoriteUnfollowClickListener parentListener, ItemRecord item) {
        this.parentListener = parentListener;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        // The action string must match the receiving IntentFilter character for character, or the
        // broadcast is dropped.
        intent.setAction("kBroadcast_MyFavoritedShopItems_DeleteFavorite");
        intent.putExtra("itemId", item.getItemId());
        // Reaches the context through the parent listener's adapter, so the broadcast goes out
        // from the list's Activity.
        parentListener.adapter.context.sendBroadcast(intent);
    }

}
