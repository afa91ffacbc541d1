/*
 * Binds users to list rows with an avatar, a sex icon, a name and a level badge. getView recycles
 * rows through a UserListHolder, tags the avatar with its URL and loads it, with
 * UserAvatarListener checking that tag. The level text and its background are both derived from
 * the user's score via AppHelper. On every bind the follow and role views are hidden and the arrow
 * is shown.
 */
package app.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlaren.huairen.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import app.model.User2;
import app.util.AppHelper;

import java.util.List;

@SuppressLint("ViewConstructor")
public class UserListAdapter extends ArrayAdapter<User2> {

    private LayoutInflater inflater;
    private DisplayImageOptions avatarOptions;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public UserListAdapter(Activity activity, List<User2> items) {
        super(activity, 0, items);
        inflater = activity.getLayoutInflater();

        // icon_user_avatar40b stands in while loading, on failure and for empty URLs, and recycled
        // views are cleared before each load.
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_user_avatar40b)
                .showImageOnFail(R.drawable.icon_user_avatar40b)
                .showImageForEmptyUri(R.drawable.icon_user_avatar40b)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
    }

    /**
     * Package-visible so UserAvatarListener can reach the avatar view.
     */
    class UserListHolder {
        ImageView avatar;
        ImageView sex;
        TextView name;
        TextView level;
        TextView follow;
        TextView role;
        ImageView arrow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserListHolder holder;
        if (convertView == null) {
            // Inflation and view lookups happen only when no recycled row is offered.
            convertView = inflater.inflate(R.layout.listview_user_item, null);

            holder = new UserListHolder();
            holder.avatar = convertView.findViewById(R.id.listview_user_item_imageview_user_avatar);
            holder.name = convertView.findViewById(R.id.listview_user_item_textview_user_name);
            holder.sex = convertView.findViewById(R.id.listview_user_item_imageview_user_sex);
            holder.level = convertView.findViewById(R.id.user_level_view_textview_level);
            holder.follow = convertView.findViewById(R.id.listview_user_item_textview_follow);
            holder.role = convertView.findViewById(R.id.listview_user_item_textview_member_role);
            holder.arrow = convertView.findViewById(R.id.listview_user_item_imageview_arrow);
            convertView.setTag(holder);
        }
        else {
            holder = (UserListHolder)convertView.getTag();
        }

        User2 item = getItem(position);

        // avatar
        if (item != null && item.getAvatar() != null && item.getAvatar().length() > 0) {
            // Without a URL the tag is emptied and the default icon is set directly, so a recycled
            // row does not keep the previous user's avatar.
            holder.avatar.setTag(item.getAvatar());
            imageLoader.displayImage(item.getAvatar(), holder.avatar, avatarOptions, new UserAvatarListener(holder));
        }
        else {
            holder.avatar.setTag("");
            holder.avatar.setImageResource(R.drawable.icon_user_avatar40b);
        }

        // Any positive sex value selects icon_sex_1; zero or negative values select icon_sex_0.
        holder.sex.setImageResource(item.getSex() > 0 ? R.drawable.icon_sex_1 : R.drawable.icon_sex_0);
        holder.name.setText(item.getUsername());
        // The text is "Lv." followed by the result of AppHelper.getLevelForScore, and the badge
        // background comes from getLevelColorRes on the same score.
        holder.level.setText("Lv." + AppHelper.getLevelForScore(item.getScore()));
        holder.level.setBackgroundResource(AppHelper.getLevelColorRes(item.getScore()));

        holder.follow.setVisibility(View.GONE);
        holder.role.setVisibility(View.GONE);
        holder.arrow.setVisibility(View.VISIBLE);

        return convertView;
    }

}
