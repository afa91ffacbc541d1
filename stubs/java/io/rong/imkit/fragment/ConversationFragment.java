// Stand-in for the RongIM SDK's io.rong.imkit.fragment.ConversationFragment (the real SDK can't be
// had here): the chat of one conversation, built in code: its messages from the in-memory store,
// a text field and a send button; a received message shows its sender's name, asked of the app's
// user info provider off the UI thread. setUri names the conversation:
// rong://<package>/conversation/<type>?targetId=<id>.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ConversationFragment extends Fragment {

    private Conversation.ConversationType conversationType;
    private String targetId;
    private final List<Message> messages = new ArrayList<Message>();
    private MessageAdapter adapter;
    private EditText input;
    /** Senders' names, by user id, once the provider has answered; an empty name while it is asked. */
    private final Map<String, String> senderNames = new HashMap<String, String>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final Executor infoLoader = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "rong-sender-info");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** One line of text for a message, as the chat and the conversation list show it. */
    static String summary(MessageContent content) {
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        } else if (content instanceof ImageMessage) {
            return "[图片]";
        } else if (content instanceof VoiceMessage) {
            return "[语音]";
        } else if (content instanceof RichContentMessage) {
            return "[图文] " + ((RichContentMessage) content).getContent();
        }
        return "";
    }

    public void setUri(Uri uri) {
        conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");
        reload();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        ListView listView = new ListView(context);
        listView.setStackFromBottom(true);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows carry no portraits, so onUserPortraitClick and onUserPortraitLongClick are
                // never called here, unlike in the real chat. Link clicks aren't passed on either,
                // and the click listener's return value is ignored.
                RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                if (listener != null) {
                    listener.onMessageClick(getActivity(), view, messages.get(position));
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                return listener != null && listener.onMessageLongClick(getActivity(), view, messages.get(position));
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        input = new EditText(context);
        input.setHint("请输入消息");
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        bar.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        reload();
        return root;
    }

    /**
     * Only text can be typed and sent, whereas the real fragment's input bar also offers voice,
     * emoticons and plugins such as pictures.
     */
    private void send() {
        String text = input.getText().toString().trim();
        if (text.length() == 0 || conversationType == null || RongIM.getInstance() == null) {
            return;
        }
        RongIM.getInstance().sendMessage(conversationType, targetId, TextMessage.obtain(text));
        input.setText("");
        reload();
    }

    /** Reads the conversation from the store and marks it read. */
    private void reload() {
        // Messages that arrive later appear only on the next reload (setUri, send or a new view),
        // whereas the real fragment adds them as they arrive.
        if (adapter == null || conversationType == null || RongIM.getInstance() == null) {
            return;
        }
        RongIM.getInstance().getRongIMClient().clearMessagesUnreadStatus(conversationType, targetId);
        messages.clear();
        messages.addAll(RongIM.getInstance().getRongIMClient().getMessages(conversationType, targetId));
        adapter.notifyDataSetChanged();
    }

    /** The sender's name when known; else his id, while the provider is asked on the loader thread. */
    private String senderName(final String userId) {
        String name = senderNames.get(userId);
        if (name != null && name.length() > 0) {
            return name;
        }
        if (name == null && userId != null && RongIM.getInstance() != null) {
            senderNames.put(userId, "");
            infoLoader.execute(new Runnable() {
                @Override
                public void run() {
                    RongIM rongIM = RongIM.getInstance();
                    final UserInfo user = rongIM == null ? null : rongIM.findUserInfo(userId);
                    if (user == null || user.getName() == null) {
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            senderNames.put(userId, user.getName());
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        }
        return userId;
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Message getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getMessageId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            row.setPadding(16, 12, 16, 12);
            Message message = messages.get(position);
            String sender = message.getMessageDirection() == Message.MessageDirection.SEND ? "我" : senderName(message.getSenderUserId());
            String text = sender + ": " + summary(message.getContent());
            if (message.getSentStatus() == Message.SentStatus.FAILED) {
                text += " (发送失败)";
            }
            row.setText(text);
            return row;
        }
    }
}
