/*
 * Side-menu activity for screens built around a ListView whose id is android.R.id.list. As in
 * SidemenuActivity, onCreate installs the frame and the content setters fill the above and behind
 * panes. Here each setter then calls setupListView, which finds the list and routes its clicks
 * through ItemClickForwarder to onListItemClick. It also posts ListFocusRunnable through the
 * handler. After the first setup, each later setup reapplies the stored adapter to the list it
 * finds again.
 */
package com.lanlaren.huairen.view.sidemenu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanlaren.huairen.R;
import com.lanlaren.huairen.view.sidemenu.utils.ViewAbove;
import com.lanlaren.huairen.view.sidemenu.utils.ViewBehind;

public class SidemenuListActivity extends Activity {
    private boolean aboveSet = false;
    private boolean behindSet = false;
    private Handler handler = new Handler();
    protected ListAdapter adapter;
    protected ListView listView;
    private boolean initialized = false;
    private Sidemenu sidemenu;
    private View contentView;
    /**
     * Created once per activity and reused by every setupListView call.
     */
    private Runnable run = new ListFocusRunnable(this);
    private AdapterView.OnItemClickListener onClick = new ItemClickForwarder(this);

    private boolean isLinearContent() {
        return this.contentView instanceof LinearLayout;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set, so this comes before
        // super.setContentView.
        requestWindowFeature(1);
        super.setContentView(R.layout.sidemenumain);
        this.sidemenu = ((Sidemenu) super.findViewById(R.id.sidemenulayout));
        this.sidemenu.setViews((ViewAbove) super.findViewById(R.id.sidemenuabove), (ViewBehind) super.findViewById(R.id.sidemenubehind));
        this.contentView = super.findViewById(R.id.sidemenulayout);
    }

    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
    }

    public void setupListView() {
        super.onContentChanged();
        // The list is looked up across both panes; whichever content setter runs first must
        // already supply it, or this throws.
        this.listView = ((ListView) findViewById(16908298));
        if (this.listView == null) {
            throw new RuntimeException("Your content must have a ListView whose id attribute is 'android.R.id.list'");
        }
        this.listView.setOnItemClickListener(this.onClick);
        // The first call skips the reapply; later calls set the stored adapter again on the list
        // just found.
        if (this.initialized) {
            setAdapter(this.adapter);
        }
        // Posted so the focus notice runs after the current work on the handler's thread instead
        // of during setup.
        this.handler.post(this.run);
        this.initialized = true;
    }

    public void setAdapter(ListAdapter adapter) {
        synchronized (this) {
            this.adapter = adapter;
            // Requires setupListView to have run first, because listView is null until then.
            this.listView.setAdapter(adapter);
        }
    }

    public void setBehindContentView(View view) {
        setBehindContent(view, null);
    }

    public void setContentView(int layoutResID) {
        LayoutInflater localLayoutInflater = getLayoutInflater();
        setContentView(localLayoutInflater.inflate(layoutResID, null));
    }

    public void setContentView(View contentView) {
        setAboveContent(contentView, null);
    }

    public void setAboveContent(View view, ViewAbove.LayoutParams params) {
        if (!this.aboveSet)
            this.aboveSet = (!this.aboveSet);
        this.sidemenu.setAboveContent(view, params);
        setupListView();
    }

    public View findViewById(int id) {
        return this.sidemenu.findViewById(id);
    }

    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if ((!this.aboveSet) || (!this.behindSet)) {
            throw new IllegalStateException("Both setContentView andsetBehindContentView must be called in onCreate.");
        }
        this.sidemenu.setStatic(isLinearContent());
    }

    public void setBehindContent(View view, ViewAbove.LayoutParams params) {
        if (!this.behindSet)
            this.behindSet = (!this.behindSet);
        this.sidemenu.setBehindContent(view);
        setupListView();
    }
}
