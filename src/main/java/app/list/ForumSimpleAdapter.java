/*
 * Binds forum entries, each wrapping a ForumPost, to the same rich row layout as the forum home
 * list: badges, category, time, title and a lower block with summary, image, avatar and counts.
 * Rows are inflated once and their views are kept in a holder tag. The picture height is fixed at
 * two thirds of the usable width on inflation. Image loads store the requested URI as the view tag
 * first, so the matching ForumSimple callback can compare it on completion.
 */
package app.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlaren.huairen.R;

import app.model.ForumEntry;
import app.model.ForumPost;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

@SuppressLint("ViewConstructor")
public class ForumSimpleAdapter extends ArrayAdapter<ForumEntry> {
    protected LayoutInflater inflater;
    protected Context context;
    /**
     * Starts false and the constructor does not set it, so by default every row shows its lower
     * block.
     */
    protected boolean compactMode = false;

    DisplayImageOptions avatarOptions;
    DisplayImageOptions picOptions;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    public ForumSimpleAdapter(final Activity activity,
                              List<ForumEntry> forums) {
        super(activity, 0, forums);
        inflater = activity.getLayoutInflater();

        context = activity;

        // Pictures share one placeholder for loading, an empty URI and failure, cached in memory
        // and on disk as RGB_565.
        picOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_pic600400)
                .showImageForEmptyUri(R.drawable.default_pic600400)
                .showImageOnFail(R.drawable.default_pic600400)
                .delayBeforeLoading(0).cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .build();

        // The avatar configuration gives no failure image, only loading and empty-URI
        // placeholders.
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_user_avatar40b)
                .showImageForEmptyUri(R.drawable.icon_user_avatar40b)
                .delayBeforeLoading(0).cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ForumSimpleViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.listview_forum_home, null);
            holder = new ForumSimpleViewHolder();

            // 置顶文章的图标
            holder.isTopView = (TextView) convertView
                    .findViewById(R.id.forum_home_textview_is_top);
            // 精华文章的图标
            holder.isBestView = (TextView) convertView
                    .findViewById(R.id.forum_home_textview_is_best);
            // 文章的种类
            holder.categoryView = (TextView) convertView
                    .findViewById(R.id.forum_home_textview_category);
            // 时间
            holder.timeView = (TextView) convertView
                    .findViewById(R.id.forum_home_textview_time);

            // 标题
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.forum_home_textview_title);

            // 标题下面的内容的布局
            holder.underTitleLayout = (LinearLayout) convertView
                    .findViewById(R.id.forum_home_linearlayout_under_titlecontent);

            // 配图
            holder.picView = (ImageView) convertView
                    .findViewById(R.id.forum_home_imageview_pic);

            // 副标题
            holder.subTitleView = (TextView) convertView
                    .findViewById(R.id.forum_home_textview_sub_title);

            // 头像
            holder.avatarView = (ImageView) convertView
                    .findViewById(R.id.forum_home_bottom_imageview_user_avatar);

            // 用户名
            holder.userNameView = (TextView) convertView
                    .findViewById(R.id.forum_home_bottom_textview_user_name);

            // 赞的计数
            holder.supportCountView = (TextView) convertView
                    .findViewById(R.id.forum_home_bottom_tv_supportcount);
            // 回复的计数
            holder.replyCountView = (TextView) convertView
                    .findViewById(R.id.forum_home_bottom_tv_replycount);

            // Fixed picture height example: a 720 px wide screen at density 2 gives (720 − 40) × 2
            // / 3 = 453 px after integer division. It is set once per inflated row.
            android.view.ViewGroup.LayoutParams params = holder.picView
                    .getLayoutParams();
            params.height = (ScreenUtil.getScreenWidth()
                    - ScreenUtil.dpToPx(20.0F)) * 2 / 3;
            holder.picView.setLayoutParams(params);

            convertView.setTag(holder);

        } else {
            holder = (ForumSimpleViewHolder) convertView.getTag();
        }

        // Each list entry must hold a non-null post, since all later fields are read from it
        // without a check.
        ForumPost forum = getItem(position).getForum();

        // A positive power shows the pinned badge and a positive best shows the featured badge;
        // zero or less hides each.
        holder.isTopView.setVisibility(forum.getPower() > 0 ? View.VISIBLE : View.GONE);
        holder.isBestView.setVisibility(forum.getBest() > 0 ? View.VISIBLE : View.GONE);

        // Shows the category as "[name]", with the name looked up by id through AppHelper.
        holder.categoryView.setText("["+AppHelper.getInstance().getForumCategoryName(forum.getCategoryId())+"]");
        holder.timeView.setText(DateUtils.toChineseMonthDayTimeFull(forum.getUpdateTime()));

        // The title view is hidden when the title is null or empty.
        if (forum.getTitle() != null && forum.getTitle().length() > 0) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(forum.getTitle());
        } else {

            holder.titleView.setVisibility(View.GONE);
        }

        // With compactMode at its default false this always takes the else branch; if true, pinned
        // rows would hide the lower block and skip rebinding it.
        if (compactMode && forum.getPower() > 0) {
            holder.underTitleLayout.setVisibility(View.GONE);
        } else {

            holder.underTitleLayout.setVisibility(View.VISIBLE);

            // The summary is hidden when content is null or empty.
            if (forum.getContent() != null && forum.getContent().length() > 0) {
                holder.subTitleView.setVisibility(View.VISIBLE);
                holder.subTitleView.setText(forum.getContent());
            } else {

                holder.subTitleView.setVisibility(View.GONE);
            }

            holder.userNameView.setText(forum.getUser() != null ? forum.getUser().getUsername() : "");
            // Appending "" makes the counts strings; setText with a bare int would look up a
            // string resource.
            holder.supportCountView.setText(forum.getSupportCount() + "");
            holder.replyCountView.setText(forum.getReplyCount() + "");

            // Only the first image is displayed, and its URI becomes the tag before loading so
            // ForumSimplePicCallback can compare it.
            if (forum.getImages() != null && forum.getImages().length > 0) {
                holder.picView.setVisibility(View.VISIBLE);
                holder.picView.setTag(forum.getImages()[0]);
                imageLoader.displayImage(forum.getImages()[0], holder.picView,
                        picOptions, new ForumSimplePicCallback(this,holder));
            } else {

                holder.picView.setVisibility(View.GONE);
            }

            // The avatar is requested only when the user and a non-empty avatar URL exist;
            // otherwise the tag is emptied and the default avatar set at once.
            if (forum.getUser() != null && forum.getUser().getAvatar() != null
                    && forum.getUser().getAvatar().length() > 0) {
                holder.avatarView.setTag(forum.getUser().getAvatar());
                imageLoader.displayImage(forum.getUser().getAvatar(), holder.avatarView,
                        avatarOptions, new ForumSimpleAvatarCallback(this,holder));
            } else {
                holder.avatarView.setTag("");
                holder.avatarView
                        .setImageResource(R.drawable.icon_user_avatar40b);
            }
        }

        return convertView;
    }

    class ForumSimpleViewHolder {
        // 置顶文章的图标
        TextView isTopView;
        // 精华文章的图标
        TextView isBestView;

        // 文章的种类
        TextView categoryView;

        // 时间
        TextView timeView;

        // 标题
        TextView titleView;

        /**
         * Holds the whole block under the title, so it can be hidden or shown in one step.
         */
        LinearLayout underTitleLayout;

        // 主内容的配图
        ImageView picView;

        // 主内容的副标题
        TextView subTitleView;

        // 底部用户头像
        ImageView avatarView;

        // 用户名
        TextView userNameView;

        // 赞的数量
        TextView supportCountView;

        // 回复的数量
        TextView replyCountView;
    }


}
