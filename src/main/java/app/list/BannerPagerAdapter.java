/*
 * Pages a ViewPager through a caller-owned list of banner views, binding each page as it is
 * created to a MenuItem picked from HomeConfig by the broadcast action. instantiateItem maps the
 * pager position onto the list by modulo and loads the item's image, with BannerImageListener
 * guarding against stale loads. It also sets a BannerClickListener that reads broadcastAction back
 * from this adapter. destroyItem detaches pages using the same mapping.
 */
package app.list;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.lanlaren.huairen.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import app.model.HomeConfig;
import app.model.MenuItem;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter {

	private ArrayList<View> pageViews;
	private ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions displayOptions;
	/**
	 * Serves both as the intent action sent on taps and as the selector for which HomeConfig
	 * banner list backs the pages; it is compared with equals, so it must not be null.
	 */
	String broadcastAction = "";

	public BannerPagerAdapter(ArrayList<View> pageViews, String action) {
		super();
		this.pageViews = pageViews;
		this.broadcastAction = action;

        // default_pic600400 covers loading, failure and empty URLs; images are cached in memory
        // and on disk, scaled to exactly fill the view and decoded as RGB_565.
        displayOptions = new DisplayImageOptions.Builder()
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

    public void setPageViews(ArrayList<View> pageViews) {
        this.pageViews = pageViews;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
    	if (pageViews.size() > 0) {
            // Same modulo mapping as instantiateItem; an empty list skips removal, so there is no
            // division by zero.
            int index = position % pageViews.size();
	        ((ViewPager) container).removeView(pageViews.get(index));
    	}
    }

	@Override
	public int getCount() {
        return pageViews != null ? pageViews.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
        return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		Object obj = null;
		
    	if (pageViews.size() > 0) {
    	    // Modulo keeps the index inside the page list, e.g. position 5 with 3 pages picks page
    	    // 2. The same index addresses the HomeConfig list, which needs at least that many
    	    // entries.
    	    int index = position % pageViews.size();
			// The view is detached from the pager before being added again below, because a view
			// that still has a parent cannot be added a second time.
			View pageView = pageViews.get(index);
	        ((ViewPager)container).removeView(pageView);

			MenuItem bannerItem = null;
			// App-home and yellow-page actions read the header banners; shop-home reads the side
			// banners.
			if (broadcastAction.equals("kBroadcast_BannerAppHomeClicked")) {
	            bannerItem = (MenuItem) HomeConfig.getInstance().getHeaderBanners().get(index);
	            obj = bannerItem;
            }
	        else if (broadcastAction.equals("kBroadcast_BannerShopHomeClicked")) {
	            bannerItem = (MenuItem) HomeConfig.getInstance().getSideBanners().get(index);
	            obj = bannerItem;
            }
	        else if (broadcastAction.equals("kBroadcast_BannerYellowPageClicked")) {
	            bannerItem = (MenuItem) HomeConfig.getInstance().getHeaderBanners().get(index);
	            obj = bannerItem;
            }

			// load image via url
			ImageView bannerImage = pageView.findViewById(R.id.banner_item_imageview_pic);
			bannerImage.setTag(bannerItem.getImageUrl());
			imageLoader.displayImage(bannerItem.getImageUrl(), bannerImage, displayOptions, new BannerImageListener(bannerImage));

			pageView.setOnClickListener(new BannerClickListener(this, index));
	        ((ViewPager)container).addView(pageView);
	        
	        // The page view itself is the key returned to the pager, matching isViewFromObject's
	        // identity check; an empty list returns null.
	        obj = pageViews.get(index);
    	}

		return obj;
	}

}
