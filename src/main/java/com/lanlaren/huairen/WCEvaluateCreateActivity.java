/*
 * Shows a form to submit an evaluation of a shop or item, or a reply to an existing evaluation
 * when shopEvaluateId is above zero. onCreate reads the ids and sets up the title, rating bar and
 * button for the chosen mode, and the first onResume binds HttpConnectionService. A click on the
 * submit button checks that the content is not blank and calls submit. submit shows a blocking
 * progress dialog and posts to the evaluate or reply endpoint, with the matching callback. If the
 * service is not bound yet, submit asks the user to retry and starts binding, without keeping the
 * request.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppHelper;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.ScreenUtil;

public class WCEvaluateCreateActivity extends Activity implements View.OnClickListener {
    /**
     * Set true in onCreate and cleared on the first onResume, so the service is bound only once
     * per activity instance.
     */
    private boolean needBind = false;
    
    private EditText contentEdit;
    TextView scoreView;
    RatingBar ratingBar;
    
    private ProgressDialog progressDialog;
    
    private HttpConnectionService connectionService;
    private CreateServiceConnection serviceConnection;
    
    /**
     * Stores the bound service for submit. Unlike the list screen, nothing is sent on connect, so
     * a submit made before binding must be repeated by the user.
     */
    public class CreateServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
            connectionService = binder.getService(); 
        }
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
        	serviceConnection = null;
        }
    }
    
    @Override
    public void finish() {
    	super.finish();
    }
    
    @Override
    public void onBackPressed() {    
        finish();
    }
    
    @Override
    public void onClick(View v) {
    	if (!FastClickUtils.isFastClick()) {
			int id = v.getId();
			switch (id) {
			case R.id.evaluate_create_btn_do:
				// Content made only of spaces trims to length 0 and counts as empty: the user gets
				// a toast and the keyboard is shown again.
				if(contentEdit.getText().toString().trim().length() < 1) {
					WCApplication.showToast("请填写内容");
					ScreenUtil.showKeyboard(contentEdit);
				}else {
					ScreenUtil.hideKeyboard(contentEdit);
					submit();
				}
				break;
			case R.id.nav_title_imagebtn_back:
				finish();
				break;
			default:
				break;
			}
		}
    }
    
    private void bindConnectionService() {
        Intent intent = new Intent(this, HttpConnectionService.class);
        serviceConnection = new CreateServiceConnection();
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Any open dialog is dismissed before a new one is made, so at most one is held. Calling with
     * show false only dismisses.
     */
    private void showProgress(boolean show, String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (show) {
            progressDialog = DialogUtils.createProgressDialogWithMessage(WCEvaluateCreateActivity.this, message);
            // Not cancelable, so the user cannot close the dialog while the request is running;
            // each callback dismisses it first.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
        
    class CreateEvaluateCallback extends SimpleRequestCallback {
        @Override
        public void onSuccess(String jsonStrResult) {
            // The dialog is dismissed before parsing, so a JSONException, which is caught and
            // ignored below, still leaves the screen usable.
            showProgress(false, null);
            try {
                JSONObject jsonData = JsonUtils.parseResponse(WCEvaluateCreateActivity.this, jsonStrResult);
                // getInt throws JSONException when state is missing. That exception is caught
                // below, with no message and the screen left open.
                if(jsonData != null && jsonData.getInt("state") == 0) {         
                    WCApplication.showToast("评价成功");
                    
                    Intent intent = new Intent(); 
                	Bundle bundle = new Bundle();
                    // On success, the raw response text is passed back to the calling activity as
                    // a result extra under this key.
                    bundle.putString("evaluates_jsonStrResult", jsonStrResult);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    
                    finish();   		
                }else if(jsonData != null && jsonData.getInt("state") == 1001) {
                	if(jsonData.isNull("data")) {
                		WCApplication.showToast("评价失败");
                		finish();
                	}else {
                		AlertDialog.Builder dialog = new AlertDialog.Builder(WCEvaluateCreateActivity.this);
                		dialog.setTitle("温馨提示");
                		dialog.setMessage(jsonData.getString("data"));
                		dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                			@Override
                			public void onClick(DialogInterface d, int which) {
                				finish();
                			}
                		});
                		dialog.show();
                	}
                }else {
                	// Any other state shows a failure toast and keeps the screen open, so the user
                	// can submit again.
                	WCApplication.showToast("评价失败");
                }
            }catch (JSONException e) {
            
            }
        }
    } 
    
    private void submit() {
    	showProgress(true, "请稍等...");
        
        Bundle param = new Bundle();
        param.putInt("shopId", shopId);
        param.putInt("shopItemId", itemId);
        // The float rating is cast to int, which drops any fraction: a rating of 3.5 is sent as 3.
        param.putInt("level", (int)ratingBar.getRating());
        param.putString("content", contentEdit.getText().toString().trim());
        // The evaluation id is sent only for replies, and it also picks the endpoint and callback
        // below.
        if(isReplyMode()) {
        	param.putInt("shopEvaluateId", shopEvaluateId);
        }
        
        if(connectionService != null) {
            if(isReplyMode()) {
            	connectionService.startRequest("shop/evaluateReplyApi", HttpUtils.HttpMethod.POST, param, new ReplyEvaluateCallback()); 
            }else {
            	connectionService.startRequest("shop/evaluateApi", HttpUtils.HttpMethod.POST, param, new CreateEvaluateCallback()); 
            }
        }else {
        	// Without a bound service, the progress dialog is closed and binding starts. The
        	// request is dropped, and the user must tap again once binding is done.
        	showProgress(false, null);
        	WCApplication.showToast("请重试");
        	bindConnectionService();
        }
    }
    
    private int shopId;
    private int itemId;
    private int shopEvaluateId;
    
    private boolean isItemMode() {
    	return itemId > 0;
    }
    
    private boolean isReplyMode() {
    	// shopEvaluateId defaults to 0, which selects evaluate mode. Reply mode takes precedence
    	// over item mode in the title and button text.
    	return shopEvaluateId > 0;
    }
    
    private void initViews() {
    	RelativeLayout titleRl = (RelativeLayout)findViewById(R.id.nav_title_rl);
        titleRl.setBackgroundResource(R.color.theme_map_color);             
        ImageButton backBtn = (ImageButton)findViewById(R.id.nav_title_imagebtn_back);
        backBtn.setOnClickListener(this);     
        TextView titleTv = (TextView)findViewById(R.id.nav_title_title_text);
        // Worked example: shopEvaluateId 5 with itemId 3 gives the reply title; shopEvaluateId 0
        // with itemId 3 gives the item title; both at 0 give the shop title.
        titleTv.setText(isReplyMode() ? "回复评价" : isItemMode() ? "评价商品" : "评价店面");
        
        scoreView = (TextView)findViewById(R.id.evaluate_create_tv_score);
        scoreView.setText("10分");
        ratingBar = (RatingBar)findViewById(R.id.evaluate_create_ratingbar);
        // The score label starts at a fixed text, and the listener set here updates it when the
        // rating changes.
        ratingBar.setOnRatingBarChangeListener(new EvaluateRatingChangeListener(this));
        
        // Replies carry no rating
        if(isReplyMode()) {
        	scoreView.setVisibility(View.GONE);
        	ratingBar.setVisibility(View.GONE);
        }else {
        	scoreView.setVisibility(View.VISIBLE);
        	ratingBar.setVisibility(View.VISIBLE);
        }
        contentEdit = (EditText)findViewById(R.id.evaluate_create_et_content);
        Button button = (Button)findViewById(R.id.evaluate_create_btn_do);
        button.setText(isReplyMode() ? "立 即 回 复" : "立 即 评 价");
        button.setOnClickListener(this); 	
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);       
        setContentView(R.layout.activity_evaluate_create);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);
        
        Bundle bundle = getIntent().getExtras();
    	if(bundle != null) {
    		shopId = bundle.getInt("shopId");
    		itemId = bundle.getInt("itemId", 0);
    		shopEvaluateId = bundle.getInt("shopEvaluateId", 0);
    	}
        
		initViews();  	
		
        needBind = true;
    }
    
    @Override
    protected void onDestroy() {
    	if(serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
    	super.onDestroy();
    }
    
    @Override
	protected void onPause() {
		super.onPause();
		// The page name depends only on item mode, so reply mode is reported under the item or
		// shop evaluation name.
		AppHelper.trackPageEnd(this, isItemMode() ? "评价商品" : "评价店铺");
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	AppHelper.trackPageStart(this, isItemMode() ? "评价商品" : "评价店铺");
    	// This screen does not check shopId before binding; the service is bound on the first
    	// resume whatever ids were passed.
    	if(needBind) {
    		bindConnectionService();
    	}
		needBind = false;
    }
    
    /**
     * Handles the reply response, in the same way as CreateEvaluateCallback, but it does not set
     * an activity result.
     */
    class ReplyEvaluateCallback extends SimpleRequestCallback {
        final WCEvaluateCreateActivity activity = WCEvaluateCreateActivity.this;

        @Override
        public void onSuccess(String jsonStrResult) {
            showProgress(false, null);
            try {
                JSONObject jsonData = JsonUtils.parseResponse(WCEvaluateCreateActivity.this, jsonStrResult);
                if(jsonData != null && jsonData.getInt("state") == 0) {         
                    WCApplication.showToast("回复成功");
                    String title = "评价成功";
                    // The dialog title is the server's data string when present, and a fixed
                    // success text otherwise.
                    if(!jsonData.isNull("data")) {
                    	title = jsonData.getString("data");
                    }
                    AlertDialog.Builder dialog = new AlertDialog.Builder(WCEvaluateCreateActivity.this);
            		dialog.setTitle(title);
            		// The dialog's button is handled by EvaluateReplyDoneListener, which receives
            		// this callback.
            		dialog.setNegativeButton("确定", new EvaluateReplyDoneListener(this));
            		dialog.show();
                }else if(jsonData != null && jsonData.getInt("state") == 1001) {
                	// State 1001 keeps the screen open. Without data, a toast is shown; with data,
                	// the text is shown in a dialog whose button only closes that dialog.
                	if(jsonData.isNull("data")) {
                		WCApplication.showToast("回复失败");
                	}else {
	                    AlertDialog.Builder dialog = new AlertDialog.Builder(WCEvaluateCreateActivity.this);
	            		dialog.setTitle("温馨提示");
	            		dialog.setMessage(jsonData.getString("data"));
	            		dialog.setNegativeButton("确定", null);
	            		dialog.show();
                	}
                	
                }else {
                	// Any other state asks the user to retry, and the form stays as it is.
                	WCApplication.showToast("请重试");
                }
            }catch (JSONException e) {
            
            }
        }
    }
}
