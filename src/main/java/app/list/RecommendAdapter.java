/*
 * Binds recommended shop items to list rows showing the shop name and rounded logo, the item's
 * first image, its title, and either a date range or a price block depending on kind. Both images
 * follow the same pattern: the view is tagged with the requested URL, and a per-view listener
 * compares the finished URL with that tag to drop stale results. Rows are recycled through a
 * RecommendHolder kept in the view's tag. The picture height and strike-through paint are set only
 * once, when a row is inflated.
 */
package app.list;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlaren.huairen.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import app.model.Shop;
import app.model.ShopItem;
import app.util.DateUtils;
import app.util.ScreenUtil;

import java.util.List;

public class RecommendAdapter extends ArrayAdapter<ShopItem> {

    private LayoutInflater inflater;
    DisplayImageOptions logoOptions;
    DisplayImageOptions picOptions;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public RecommendAdapter(Activity activity, List<ShopItem> items) {
        super(activity, 0, items);
        inflater = activity.getLayoutInflater();

        // Logos use the default_pic70 placeholder for loading, failure and empty URLs, and their
        // corners are rounded by dpToPx(3) pixels.
        logoOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_pic70)
                .showImageOnFail(R.drawable.default_pic70)
                .showImageForEmptyUri(R.drawable.default_pic70)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(ScreenUtil.dpToPx(3)))
                .build();

        // The main picture uses the default_pic600400 placeholder and no rounding.
        picOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_pic600400)
                .showImageOnFail(R.drawable.default_pic600400)
                .showImageForEmptyUri(R.drawable.default_pic600400)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
    }

    /**
     * Package-visible so RecommendLogoListener and RecommendPicListener can reach the logo and
     * picture views.
     */
    class RecommendHolder {
        TextView shopName;
        ImageView shopLogo;
        ImageView pic;
        TextView title;
        TextView time;
        LinearLayout priceLayout;
        TextView price;
        TextView originPrice;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_item_recommend, null);
            holder = new RecommendHolder();

            holder.shopLogo = convertView.findViewById(R.id.listview_item_recommend_imageview_shop_logo);
            holder.shopName = convertView.findViewById(R.id.listview_item_recommend_textview_shop_name);
            holder.pic = convertView.findViewById(R.id.listview_item_recommend_imageview_pic);
            holder.title = convertView.findViewById(R.id.listview_item_recommend_textview_title);
            holder.time = convertView.findViewById(R.id.listview_item_recommend_sales_textview_time);
            holder.priceLayout = convertView.findViewById(R.id.listview_item_recommend_item_linearlayout_price);
            holder.price = convertView.findViewById(R.id.listview_item_recommend_item_textview_price);
            holder.originPrice = convertView.findViewById(R.id.listview_item_recommend_item_textview_originprice);

            int screenWidth = ScreenUtil.getScreenWidth();
            ViewGroup.LayoutParams para = holder.pic.getLayoutParams();
            // Multiplying by (int)(1) leaves the width unchanged, so the height is screen width
            // minus 40dp, e.g. 1080 pixels less dpToPx(40) at 120 gives 960. It is set only at
            // inflation because every row gets the same height.
            para.height = screenWidth * (int) (1) - ScreenUtil.dpToPx(40);
            holder.pic.setLayoutParams(para);

            // setFlags replaces all paint flags with strike-through alone, which is why
            // anti-aliasing is turned back on right after.
            holder.originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.originPrice.getPaint().setAntiAlias(true);

            convertView.setTag(holder);
        }
        else {
            holder = (RecommendHolder)convertView.getTag();
        }

        ShopItem item = getItem(position);
        Shop shop = item.getShop();

        // A missing shop leaves the name empty and, below, puts the logo on its placeholder.
        holder.shopName.setText(shop != null ? shop.getName() : "");

        if (shop != null && shop.getLogo() != null && shop.getLogo().length() > 0) {
            holder.shopLogo.setTag(shop.getLogo());
            imageLoader.displayImage(shop.getLogo(), holder.shopLogo, logoOptions, new RecommendLogoListener(holder));
        }
        else {
            holder.shopLogo.setTag("");
            holder.shopLogo.setImageResource(R.drawable.default_pic70);
        }

        // Only the first image URL is shown. With none, the picture collapses and its tag is
        // emptied, so a pending load for the previous item falls back to the placeholder.
        if (item.getImages() != null && item.getImages().length > 0) {
            holder.pic.setVisibility(View.VISIBLE);
            holder.pic.setTag(item.getImages()[0]);
            imageLoader.displayImage(item.getImages()[0], holder.pic, picOptions, new RecommendPicListener(holder));
        }
        else {
            holder.pic.setVisibility(View.GONE);
            holder.pic.setTag("");
            holder.pic.setImageResource(R.drawable.default_pic600400);
        }

        // The title is checked through its toString, so a null or empty title hides the text view.
        if (item.getTitle() != null && item.getTitle().toString().length() > 0) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(item.getTitle());
        }
        else {
            holder.title.setVisibility(View.GONE);
        }

        // Kind 3 shows a start-to-end date range joined by "至" and hides prices; every other kind
        // hides the date and shows the price block.
        if (item.getKind() == 3) {
            holder.time.setVisibility(View.VISIBLE);
            holder.priceLayout.setVisibility(View.GONE);
            holder.time.setText(DateUtils.toDotDateFromDateTime(item.getStartTime()) + " 至 " + DateUtils.toDotDateFromDateTime(item.getEndTime()));
        }
        else {
            holder.time.setVisibility(View.GONE);
            holder.priceLayout.setVisibility(View.VISIBLE);
            // The stored price is rounded and divided by 10 as a float, e.g. 1234 becomes "¥123.4"
            // and 1230 becomes "¥123.0".
            holder.price.setText("¥" + (float)Math.round(item.getPrice()) / 10f);

            // 销量在1到99之间 + 原价有值
            if (item.getSales() > 0 && item.getSales() < 100 && item.getOriginPrice() > 0) {
                holder.originPrice.setVisibility(View.VISIBLE);
                // Uses the same divide-by-10 formatting as the price, and is drawn struck through
                // by the paint flag set at inflation.
                holder.originPrice.setText("¥" + (float)Math.round(item.getOriginPrice()) / 10f);
            }
            else {
                holder.originPrice.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

}
