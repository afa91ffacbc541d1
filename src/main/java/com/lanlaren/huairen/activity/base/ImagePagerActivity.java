/*
 * Full-screen viewer that pages through an array of image URLs passed in the launching intent.
 * onCreate reads the URLs, the start page and a bottom-bar flag, builds the display options, then
 * sets up a ViewPager whose adapter inflates one page per URL and loads its image. currentPosition
 * comes from the intent or from saved state and is returned to the caller as curPageIndex when the
 * viewer finishes. The activity is also a media scanner client that scans scanFilePath once
 * connected and disconnects on destroy.
 */
package com.lanlaren.huairen.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.FastClickUtils;

import com.lanlaren.huairen.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImagePagerActivity extends Activity
        implements
        MediaScannerConnection.MediaScannerConnectionClient,
        View.OnClickListener {
    private String[] imageUrls;
    private ViewPager viewPager;
    /**
     * Shared loader singleton; pages use displayOptions, which onCreate has to build before the
     * adapter creates any page.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions displayOptions;
    private RelativeLayout bottomLayout;
    TextView pageIndicator;
    private ImageButton saveButton;
    int imageCount;
    /**
     * Starts from the intent extra, is replaced by a saved position, and is the value finish
     * reports back.
     */
    int currentPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);

        Bundle bundle = getIntent().getExtras();
        assert bundle != null;
        imageUrls = bundle.getStringArray("com.lanlaren.huairen.Images");
        // The Images extra is required: with no array, reading its length throws.
        imageCount = imageUrls.length;

        currentPosition = bundle.getInt("com.lanlaren.huairen.Image_Position", 0);

        boolean showBottom = bundle.getBoolean(
                "com.lanlaren.huairen.Show_Bottom", false);

        if (savedInstanceState != null) {
            // A saved position takes priority over the intent's, so a recreated screen reopens on
            // the page being viewed.
            currentPosition = savedInstanceState.getInt("STATE_POSITION");
        }

        // Pages show a placeholder while loading or for an empty URI, are cached in memory and on
        // disk, scaled exactly, decoded as RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888),
        // rotated by EXIF data and faded in over 300 ms.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_pic600400)
                .showImageForEmptyUri(R.drawable.default_pic600400)
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        initViews();

        viewPager.setAdapter(new ImagePagerAdapter(imageUrls));
        viewPager.setCurrentItem(currentPosition);

        if (showBottom) {
            bottomLayout.setVisibility(View.VISIBLE);
            pageIndicator.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);

            // The indicator is one-based: position 0 of 5 images reads "1 / 5".
            pageIndicator.setText((currentPosition + 1) + " / " + imageUrls.length);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.image_pager_viewpager);
        viewPager.setOnPageChangeListener(new ImagePageChangeListener(this));

        bottomLayout = (RelativeLayout) findViewById(R.id.image_pager_bottom_relativelayout);
        pageIndicator = (TextView) findViewById(R.id.image_pager_bottom_tv_current_page);
        saveButton = (ImageButton) findViewById(R.id.image_pager_bottom_imagebtn_save_to_local);
        saveButton.setOnClickListener(this);
    }

    /**
     * Creates one page view per URL on demand and removes it when the pager discards it; it keeps
     * no state across recreation.
     */
    class ImagePagerAdapter extends PagerAdapter {

        private String[] images;
        private LayoutInflater inflater;
        final ImagePagerActivity imagePagerActivity = ImagePagerActivity.this;

        ImagePagerAdapter(String[] imageUrls) {
            this.images = imageUrls;
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public Object instantiateItem(final ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.activity_image_pager_item,
                    view, false);
            assert imageLayout != null;
            ImageView imageView = (ImageView) imageLayout
                    .findViewById(R.id.image_pager_item_iv);
            final ProgressBar spinner = (ProgressBar) imageLayout
                    .findViewById(R.id.image_pager_item_progressbar);
            // Each page gets its own spinner, handed to the load listener for that page's image.
            imageLayout.setOnClickListener(new CloseClickListener(this));
            imageLoader.displayImage(images[position], imageView, displayOptions,
                    new ImageLoadListener(this, spinner));

            // The returned view is also the key the pager later passes to isViewFromObject and
            // destroyItem, which is why those compare and remove it directly.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Null means the adapter saves nothing; the current page is kept through
            // STATE_POSITION instead.
            return null;
        }

    }

    @Override
    public void finish() {
        // The result is set before super.finish so the caller receives curPageIndex; back presses
        // also come through here.
        Intent it = new Intent();
        it.putExtra("curPageIndex", currentPosition);
        setResult(RESULT_OK, it);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (FastClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {

            default:
                break;
        }
    }

    private String savedFilePath = null;

    private MediaScannerConnection mediaScanner = null;

    @Override
    public void onMediaScannerConnected() {
        // 连接后扫描文件以刷新媒体库
        if (mediaScanner != null && mediaScanner.isConnected()
                && scanFilePath != null && scanFilePath.length() > 0) {
            // A null MIME type lets the scanner infer the type from the file; results arrive in
            // onScanCompleted, which does nothing.
            mediaScanner.scanFile(scanFilePath, null);
        }
    }

    private String scanFilePath = null;

    @Override
    public void onScanCompleted(String path, Uri uri) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the pager's live item, not currentPosition; onCreate reads it back under the same
        // key.
        outState.putInt("STATE_POSITION",
                viewPager.getCurrentItem());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 界面销毁时断开媒体库连接
        if (mediaScanner != null && mediaScanner.isConnected()) {
            mediaScanner.disconnect();
        }
    }
}
