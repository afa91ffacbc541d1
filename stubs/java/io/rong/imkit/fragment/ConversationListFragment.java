// Stand-in for the RongIM SDK's io.rong.imkit.fragment.ConversationListFragment (the real SDK
// can't be had here): the conversations of the in-memory store, the latest first, each with its
// name (asked of the app's user/group info provider off the UI thread) and its latest message.
// setUri names the kinds shown: rong://<package>/conversationlist?private=false&group=false...
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ConversationListFragment extends Fragment {

    private static final Executor infoLoader = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "rong-info-provider");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<UIConversation> conversations = new ArrayList<UIConversation>();
    /** Kinds shown, by ConversationType.getName(); empty shows all. */
    private final Set<String> shownTypes = new HashSet<String>();
    private ConversationAdapter adapter;

    public void setUri(Uri uri) {
        shownTypes.clear();
        // Only the parameter names count. A value of true, which in the real kit folds that kind
        // into one aggregated row, is ignored here, and each conversation gets a row of its own.
        shownTypes.addAll(uri.getQueryParameterNames());
        reload();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        ListView listView = new ListView(context);
        adapter = new ConversationAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UIConversation conversation = conversations.get(position);
                RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                if ((listener == null || !listener.onConversationClick(getActivity(), view, conversation))
                        && RongIM.getInstance() != null) {
                    RongIM.getInstance().startConversation(getActivity(), conversation.getConversationType(),
                            conversation.getConversationTargetId(), conversation.getUIConversationTitle());
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                return listener != null && listener.onConversationLongClick(getActivity(), view, conversations.get(position));
            }
        });
        TextView empty = new TextView(context);
        empty.setText("暂无会话");
        empty.setGravity(Gravity.CENTER);
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(empty);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reread only here and in setUri, whereas the real fragment also refreshes as
        // messages arrive.
        reload();
    }

    private void reload() {
        if (adapter == null || RongIM.getInstance() == null) {
            return;
        }
        conversations.clear();
        for (Conversation conversation : RongIM.getInstance().getRongIMClient().getConversationList()) {
            if (shownTypes.isEmpty() || shownTypes.contains(conversation.getConversationType().getName())) {
                UIConversation ui = new UIConversation(conversation, conversation.getTargetId());
                conversations.add(ui);
                loadTitle(ui);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** The providers may do network calls, so they are asked on the loader thread. */
    private void loadTitle(final UIConversation conversation) {
        infoLoader.execute(new Runnable() {
            @Override
            public void run() {
                RongIM rongIM = RongIM.getInstance();
                if (rongIM == null) {
                    return;
                }
                String name = null;
                if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
                    UserInfo user = rongIM.findUserInfo(conversation.getConversationTargetId());
                    name = user == null ? null : user.getName();
                } else {
                    Group group = rongIM.findGroupInfo(conversation.getConversationTargetId());
                    name = group == null ? null : group.getName();
                }
                if (name == null) {
                    return;
                }
                final String title = name;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        conversation.setUIConversationTitle(title);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    private class ConversationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public UIConversation getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows show no portrait or time, which the real list does; only the title, the unread
            // count and the latest message's summary appear.
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            row.setPadding(16, 16, 16, 16);
            UIConversation conversation = conversations.get(position);
            String title = conversation.getUIConversationTitle();
            if (conversation.getUnReadMessageCount() > 0) {
                title += " (" + conversation.getUnReadMessageCount() + ")";
            }
            row.setText(title + "\n" + ConversationFragment.summary(conversation.getMessageContent()));
            return row;
        }
    }
}
