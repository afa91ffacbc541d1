package app.list;

import android.graphics.Bitmap;
import android.view.View;

import com.lanlaren.huairen.R;

import ao.b_2;
import ao.l_2;

/**
 * Completion listener for a MenuGridAdapter icon. The start and failure hooks do nothing.
 */
class MenuIconCallback extends l_2{
    private final MenuGridAdapter.MenuGridViewHolder holder;
    final MenuGridAdapter owner;

    MenuIconCallback(MenuGridAdapter owner, MenuGridAdapter.MenuGridViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void a(String imageUri, View view) {

    }

    @Override
    public void a(String imageUri, View view, b_2 failReason) {

    }

    @Override
    public void a(String imageUri, View view,
                  Bitmap loadedImage) {

        // If the tag no longer holds this URL, the cell was rebound meanwhile, so menu2_default is
        // restored. The tag is then cleared.
        if (!imageUri.equals(holder.iconView.getTag())) {
            holder.iconView.setImageResource(R.drawable.menu2_default);
        }

        holder.iconView.setTag("");
    }

}
