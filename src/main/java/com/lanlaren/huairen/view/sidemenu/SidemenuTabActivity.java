/*
 * ActivityGroup variant of the side-menu activity, whose content holds a TabHost with the id
 * android.R.id.tabhost. Each content setter fills its pane and then calls setupTabs. setupTabs
 * finds the TabHost and sets it up with this group's LocalActivityManager. The current tab's tag
 * is saved under "currentTab" and restored later. onPostCreate selects tab 0 when no tab is
 * selected, then checks that both panes were filled during onCreate.
 */
package com.lanlaren.huairen.view.sidemenu;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanlaren.huairen.R;
import com.lanlaren.huairen.view.sidemenu.utils.ViewAbove;
import com.lanlaren.huairen.view.sidemenu.utils.ViewBehind;

public class SidemenuTabActivity extends ActivityGroup {
	private boolean aboveSet = false;
	private boolean behindSet = false;
	private View contentView;
	private int initialTab = -1;
	private String initialTag = null;
	private Sidemenu sidemenu;
	private TabHost tabHost;

	private boolean isLinearContent() {
		return this.contentView instanceof LinearLayout;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(1);
		super.setContentView(R.layout.sidemenumain);
		this.sidemenu = ((Sidemenu) super.findViewById(R.id.sidemenulayout));
		this.sidemenu.setViews(
				(ViewAbove) super.findViewById(R.id.sidemenuabove),
				(ViewBehind) super.findViewById(R.id.sidemenubehind));
		this.contentView = super.findViewById(R.id.sidemenulayout);
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// tabHost is set only by setupTabs, so this relies on a content setter having run in
		// onCreate.
		String tag = this.tabHost.getCurrentTabTag();
		if (tag != null)
			outState.putString("currentTab", tag);
	}

	protected void onChildTitleChanged(Activity childActivity,
			CharSequence title) {
		// A title change updates the tab only when it comes from the activity shown in the current
		// tab and that tab's indicator view is a TextView.
		if (this.getLocalActivityManager().getCurrentActivity() != childActivity)
			return;

		View tabView = this.tabHost.getCurrentTabView();
        if ((tabView != null) && ((tabView instanceof TextView)))
            ((TextView)tabView).setText(title);
	}

	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		String tabTag = state.getString("currentTab");
		if (tabTag != null)
			this.tabHost.setCurrentTabByTag(tabTag);
		// If no tab is selected after the restore, initialTag takes precedence over initialTab;
		// initialTab is used only when it is 0 or more.
		if (this.tabHost.getCurrentTab() < 0) {
			if (this.initialTag != null)
				this.tabHost.setCurrentTabByTag(this.initialTag);
			else if (this.initialTab >= 0)
				this.tabHost.setCurrentTab(this.initialTab);
		}
	}

	public void setupTabs() {
		super.onContentChanged();
		this.tabHost = ((TabHost) findViewById(16908306));
		if (this.tabHost == null)
			throw new RuntimeException(
					"Your content must have a TabHost whose id attribute is 'android.R.id.tabhost'");
		// Setting up with the LocalActivityManager is what lets tabs run their activities inside
		// this group.
		this.tabHost.setup(getLocalActivityManager());
	}

	public void setBehindContentView(View view) {
		setBehindContent(view, null);
	}

	public void setContentView(int layoutResId) {
		setContentView(this.getLayoutInflater().inflate(layoutResId, null));
	}

	public void setContentView(View view) {
		setAboveContent(view, null);
	}

	public void setAboveContent(View view, ViewAbove.LayoutParams params) {
		if (!this.aboveSet)
			this.aboveSet = (!this.aboveSet);
		this.sidemenu.setAboveContent(view, params);
		setupTabs();
	}

	public View findViewById(int id) {
		return this.sidemenu.findViewById(id);
	}

	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Tab 0 is selected before the pane check, so a screen missing a pane fails only after the
		// tab has been chosen.
		if (this.tabHost.getCurrentTab() == -1)
			this.tabHost.setCurrentTab(0);

		if ((!this.aboveSet) || (!this.behindSet))
			throw new IllegalStateException(
					"Both setContentView andsetBehindContentView must be called in onCreate.");

		this.sidemenu.setStatic(isLinearContent());
	}

	public void setBehindContent(View view, ViewAbove.LayoutParams params) {
		if (!this.behindSet)
			this.behindSet = (!this.behindSet);
		this.sidemenu.setBehindContent(view);
		setupTabs();
	}

}
