package com.lanlaren.huairen;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Test screen that fills a horizontal scroll view with numbered items once the window has focus
 * and the view's width is known.
 */
public class ATestActivity extends Activity {

	int itemCount; //number of views you'd like to show
	int visibleItems; //number of visible items to show
	private int divisor; //the divisor of the scroll width that gives an item's width

	HorizontalScrollView scrollView;
	private LinearLayout linearLayout;
    int itemWidth, scrollWidth;
    private boolean itemsPopulated;
    
    private void initViews() {
    	itemCount = 12;
    	divisor = 1;
    	visibleItems = 6;
    	
    	scrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
    }
    
    /**
     * possition is 1-based: item 1 is child 0.
     */
    final void highlightItem(int possition, boolean highLight) {
    	TextView textView = (TextView) linearLayout.getChildAt(possition - 1);
    	if (highLight) {
    		textView.setTextColor(Color.RED);
    	} else {
    		textView.setTextColor(Color.BLACK);
    	}
    }
    
    /**
     * Both loops add itemCount items labelled 1..itemCount, so with itemCount 12 the layout holds
     * 24 children.
     */
    private void populateItems() {
    	for (int i = 0; i < itemCount; i++) {
    		TextView view = new TextView(this);
        	view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        	view.setText(i + 1 + "");
        	view.setGravity(Gravity.CENTER);
            linearLayout.addView(view);
    	}
    	for (int i = 0; i < itemCount; i++) {
    		TextView view = new TextView(this);
        	view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        	view.setText(i + 1 + "");
        	view.setGravity(Gravity.CENTER);
            linearLayout.addView(view);
    	}
    }
    
    private void setupTouchListener() {
        scrollView.setOnTouchListener(new GalleryTouchListener(this));
    }
    
    private void setupPreDrawListener() {
    	ViewTreeObserver vto = scrollView.getViewTreeObserver();
    	vto.addOnPreDrawListener(new ScrollPreDrawListener(this, vto));
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_atest);
		initViews();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (itemsPopulated) {
			return;
		}
		itemsPopulated = true;

		// The width is read here, not in onCreate, because it is 0 before layout. This is called
		// on every focus change, gained or lost, but the items and listeners are added only once.
		scrollWidth = scrollView.getWidth();
        // With divisor 1 each item is as wide as the scroll view, e.g. 721 px becomes 722.
        int width = scrollWidth / divisor;
        // round the item width up to an even value
        itemWidth = width % 2 != 0 ? width + 1 : width;

        populateItems();
        setupTouchListener();
        setupPreDrawListener();
	}
}
