/*
 * Base activity that places a subclass's content into a sliding side menu. onCreate installs the
 * sidemenumain frame and hands its above and behind panes to the Sidemenu. The overridden
 * setContentView and setBehindContentView fill those two panes. onPostCreate then requires that
 * both were called during onCreate and passes the static flag to the Sidemenu.
 */
package com.lanlaren.huairen.view.sidemenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lanlaren.huairen.R;
import com.lanlaren.huairen.view.sidemenu.utils.ViewAbove;
import com.lanlaren.huairen.view.sidemenu.utils.ViewBehind;

public class SidemenuActivity extends Activity {
    private Sidemenu sidemenu;
    private View contentView;
    private boolean aboveSet = false;
    private boolean behindSet = false;
    private int behindOffset;
    private float scrollScale;

    private boolean isLinearContent() {
        return this.contentView instanceof LinearLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base-class setContentView is used here because this class's own overloads put views
        // into the above pane instead.
        super.setContentView(R.layout.sidemenumain);
        this.sidemenu = ((Sidemenu) super.findViewById(R.id.sidemenulayout));
        this.sidemenu.setViews((ViewAbove) super.findViewById(R.id.sidemenuabove),
                (ViewBehind) super.findViewById(R.id.sidemenubehind));
        // Also the sidemenu layout view; isLinearContent tests its type to decide static mode in
        // onPostCreate.
        this.contentView = super.findViewById(R.id.sidemenulayout);
    }

    public void setScrollScale(float f) {
        this.sidemenu.setScrollScale(f);
        this.scrollScale = f;
    }

    public void setBehindContentView(View view) {
        setBehindContent(view, null);
    }

    public void setBehindContentLayout(int layoutResID) {
        LayoutInflater localLayoutInflater = getLayoutInflater();
        View viewBehind = localLayoutInflater.inflate(layoutResID, null);
        setBehindContentView(viewBehind);
    }

    public void setContentView(int layoutResID) {
        LayoutInflater localLayoutInflater = getLayoutInflater();
        setContentView(localLayoutInflater.inflate(layoutResID, null));
    }

    public void setContentView(View contentView) {
        setAboveContent(contentView, null);
    }

    public void setAboveContent(View view, ViewAbove.LayoutParams params) {
        // The flag only ever goes from false to true, and onPostCreate checks it.
        if (!this.aboveSet)
            this.aboveSet = (!this.aboveSet);
        this.sidemenu.setAboveContent(view, params);
    }

    /**
     * Searches only within the Sidemenu tree, which covers both panes but no views outside the
     * side-menu frame.
     */
    public View findViewById(int id) {
        return this.sidemenu.findViewById(id);
    }

    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onCreate, so both panes must be filled by the time onCreate
        // returns; otherwise this throws.
        if ((!this.aboveSet) || (!this.behindSet)) {
            throw new IllegalStateException("Both setContentView andsetBehindContentView must be called in onCreate.");
        }
        this.sidemenu.setStatic(isLinearContent());
    }

    public boolean isContentShown() {
        return this.sidemenu.isContentShown();
    }

    public void toggle() {
        if (this.sidemenu.isContentShown())
            showMenu();
        else
            showContent();
    }

    public void setBehindOffset(int i) {
        this.sidemenu.setBehindOffset(i);
        this.behindOffset = i;
    }

    public void showMenu() {
        this.sidemenu.showMenu();
    }

    public void showContent() {
        this.sidemenu.showContent();
    }

    public void setBehindContent(View view, ViewAbove.LayoutParams params) {
        if (!this.behindSet)
            this.behindSet = (!this.behindSet);
        this.sidemenu.setBehindContent(view);
    }
}
