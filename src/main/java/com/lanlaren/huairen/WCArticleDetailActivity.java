/*
 * Displays an article in a WebView, taking the article from a serialized Post passed under
 * articleItem. It also counts the view with a background GET to article/viewApi, whose outcome is
 * ignored. A progress bar follows page loading through ArticleWebViewClient, and a load error
 * brings up a tap-to-retry layout. The back key walks the WebView history before closing, and the
 * bottom bar opens the article's comment list or shares it.
 */
package com.lanlaren.huairen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.model.Post;
import app.util.AppHelper;
import app.util.FastClickUtils;

import com.lanlaren.huairen.net.utils.HttpUtils;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/** 文章详情页面 */
public class WCArticleDetailActivity extends Activity implements View.OnClickListener {
    
    public final String TAG = "WCArticleDetailActivity";
    
    private ProgressBar progressBar;
    WebView webView;
    RelativeLayout noNetLayout;
    
    private Post article;
    
    private ViewCountTask loadTask;
    /**
     * IO and timeout failures are swallowed and the result is always 0, so nothing depends on
     * whether the view was counted. onViewCounted is an empty hook that onPostExecute calls.
     */
    private class ViewCountTask extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                Bundle bundle = new Bundle();
                bundle.putInt("id", article.getId());
                HttpUtils.doGet("article/viewApi", bundle);
            } catch (IOException | TimeoutException e) {
            }
            return 0;
        }
        
        @Override
        protected void onPostExecute(Integer result) {
            onViewCounted(result);
        }
        
        protected void onViewCounted(Integer result) {
        }
    }
    
    private void startLoadTask() {
        // cancel(false) does not interrupt a request already running in doInBackground. It only
        // stops onPostExecute from running, so an older request may still reach the server.
        if (loadTask != null) {
            loadTask.cancel(false);
        }
        loadTask = new ViewCountTask();
        loadTask.execute(0);
    }
    
    private void cancelLoadTask() {
        if (loadTask != null) {
            loadTask.cancel(false);
        }
    }

    /**
     * Reads article for the title, comment count and other fields, so onCreate must already have
     * set it from the intent; a missing articleItem extra makes this method throw.
     */
    @SuppressLint("SetJavaScriptEnabled") private void initViews() {
        RelativeLayout navBar = (RelativeLayout)this.findViewById(R.id.nav_title_rl);
        navBar.setBackgroundResource(R.color.theme_article_color);
        
        // left
        ImageButton ibBack = (ImageButton)this.findViewById(R.id.nav_title_imagebtn_back);
        ibBack.setOnClickListener(new WCArticleDetailCloseListener(this));
        // center
        TextView titleText = (TextView)this.findViewById(R.id.nav_title_title_text);
        titleText.setText(article.getTitle());
        // right
        Button btnRight = (Button)this.findViewById(R.id.nav_title_btn_right);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText("刷新");
        btnRight.setOnClickListener(new WCArticleDetailReloadListener(this));
        
        progressBar = (ProgressBar)this.findViewById(R.id.article_detail_progressbar);
        noNetLayout = (RelativeLayout)this.findViewById(R.id.no_net_click_to_reload_relativelayout_main);
        noNetLayout.setVisibility(View.GONE);
        noNetLayout.setOnClickListener(new WCArticleDetailErrorRetryListener(this));
        
        RelativeLayout rl = (RelativeLayout)this.findViewById(R.id.article_detail_bottom_relativelayout_reply);
        rl.setOnClickListener(this);
        
        ImageButton ibShare = (ImageButton)findViewById(R.id.article_detail_bottom_ib_share);
        ibShare.setOnClickListener(this);
        
        TextView tvCount = (TextView)findViewById(R.id.article_detail_bottom_textview_reply_count);
        tvCount.setText("(" + article.getCommentCount() + ")");
        
        webView = (WebView)findViewById(R.id.article_detail_webview);
        WebSettings webSettings = webView.getSettings();
        // 设置支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // A wide viewport together with overview mode lays the page out at its own width and then
        // zooms out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.requestFocus();
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new ArticleWebViewClient());
    }
    
    public class ArticleWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            progressBar.setVisibility(View.GONE);
            Toast.makeText(WCArticleDetailActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            String errorHtml = "";
            // The current page body is replaced through JavaScript, and the retry layout is shown.
            // The back key hides that layout again when it goes back in the history.
            view.loadUrl("javascript:document.body.innerHTML=\"" + errorHtml
                    + "\"");
            noNetLayout.setVisibility(View.VISIBLE);
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from navigating on its own. Other URLs are loaded
            // into the same view, while any URL containing tel: is dropped with no action.
            if (url.indexOf("tel:") < 0) {
                view.loadUrl(url);
            }
            return true;
        }
    }
    
    @Override
    public void finish() {
        // The view-count task is cancelled first, so its onPostExecute does not run after the
        // activity has closed.
        cancelLoadTask();
        if (webView != null) {
            webView.reload();
        }
        super.finish();
        if (webView != null) {
            webView.stopLoading();
        }
    }
    
    @Override
    public void onBackPressed() {
        this.finish();
    }
    
    @Override
    public void onClick(View v) {
        if (FastClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
        case R.id.article_detail_bottom_relativelayout_reply:
            Intent comment = new Intent(this, WCCommentListActivity.class);
            // Opens the comment list for this article's id and author, with the moduleId passed as
            // given.
            comment.putExtra("moduleId", 10);
            comment.putExtra("objectId", article.getId());
            comment.putExtra("authorUserId", article.getUserId());
            startActivity(comment);
            break;
        case R.id.article_detail_bottom_ib_share:
            AppHelper.shareContent(this, article.getShare());
            break;

        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.setContentView(R.layout.activity_article_detail);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_webview);
        
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                article = (Post)bundle.getSerializable("articleItem");
            }
        }
        
        this.initViews();
        
        // Page loading starts before the view count is sent, and the two then run independently.
        webView.loadUrl(article.getUrl());
        
        this.startLoadTask();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps back through the page history and hides the retry layout. Only when
        // there is no earlier page is the view blanked and the activity finished. Returning true
        // in either case stops the default back handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 点击返回按钮的时候判断有没有上一页
            if (webView.canGoBack()) {
                noNetLayout.setVisibility(View.GONE);
                // goBack()表示返回WebView的上一页面
                webView.goBack();
            } else {
                webView.loadData("", "text/html; charset=UTF-8", null);
                finish();// 结束当前页面
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        AppHelper.trackPageEnd(this, "文章详情");
        // Pauses the WebView's processing along with the activity; trackPageEnd pairs with the
        // trackPageStart call in onResume.
        webView.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        AppHelper.trackPageStart(this, "文章详情");
        webView.onResume();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }
}
