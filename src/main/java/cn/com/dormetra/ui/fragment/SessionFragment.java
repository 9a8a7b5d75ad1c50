/*
 * Shows the message list of one chat session. When a session is set, initViews builds the adapter,
 * jumps to the newest message and registers two static listeners, one for session events and one
 * for group call-state events, and onDestroy unregisters both. Listener events are turned into
 * codes 20101 to 20112 and sent through a ProgressHandler, whose callback applies them to the
 * adapter. Scrolling to the very top loads older records, and touching the list resets the input
 * panel's extra panels.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.com.dormetra.phonecall.ChatMessage;
import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.activity.SessionActivity;

import unnamed.ChatListAdapter;
import unnamed.Logger;
import unnamed.NotifyDispatcher;
import unnamed.ProgressHandler;

public final class SessionFragment extends BaseFragment {
    ListView messageListView = null; //消息列表
    ChatListAdapter messageAdapter; //数据源

    /**
     * Session whose messages are shown; initViews sets up the adapter and listeners only when this
     * is non-null.
     */
    ChatSession session;
    ChatInputFragment inputPanel; //输入面板
    private ProgressHandler controller;
    GestureDetector gestureDetector;  //手势触碰

    //会话事件监听
    NotifyDispatcher.ChangeListener<ChatSession> sessionListener = new NotifyDispatcher.ChangeListener<ChatSession>() {
        @Override
        public void onChanged(ChatSession data, int what, Object[] params) {
            // Events from other sessions are dropped by an identity comparison, so only this
            // fragment's session is mirrored.
            if (data != session) {
                return;
            }
            ChatMessage msg = null;
            // A message is taken only when params holds exactly one ChatMessage; otherwise msg
            // stays null and is still forwarded.
            if (params != null && params.length == 1 && params[0] instanceof ChatMessage) {
                msg = (ChatMessage) params[0];
            }
            // Session event codes 201 to 209 become 20101 to 20109. For example, 201 becomes
            // 20101, which handleResult answers by moving the message to the end; 204 always sends
            // null.
            switch (what) {
                case 201:
                    controller.sendMessage(20101, msg);
                    break;
                case 202:
                    controller.sendMessage(20102, msg);
                    break;
                case 203:
                    controller.sendMessage(20103, msg);
                    break;
                case 204:
                    controller.sendMessage(20104, null);
                    break;
                case 205:
                    controller.sendMessage(20105, msg);
                    break;
                case 206:
                    controller.sendMessage(20106, msg);
                    break;
                case 207:
                    controller.sendMessage(20107, msg);
                    break;
                case 208:
                    controller.sendMessage(20108, msg);
                    break;
                case 209:
                    controller.sendMessage(20109, msg);
                    break;
            }
        }
    };

    NotifyDispatcher.ChangeListener<Group> callStateListener = new NotifyDispatcher.ChangeListener<Group>() {
        @Override
        public void onChanged(Group data, int what, Object[] params) {
            // Only call-state changes of this session's group are relayed; codes 3 and 103 both
            // become 20112, which just redraws the list.
            if (data != session.getGroup()) {
                return;
            }
            switch (what) {
                case 3:
                case 103:
                    controller.sendMessage(20112, null);
                    break;
            }
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Fires once scrolling has stopped with row 0 first and its top edge not above the
            // list, that is, when the list is fully at the top.
            if (SCROLL_STATE_IDLE == scrollState && messageListView.getFirstVisiblePosition() == 0 //滚动到顶部时加载更多记录
                    && view.getChildCount() > 0 && view.getChildAt(0).getTop() >= 0) {
                Logger.warn("scroll to top, load more log...");
                int count = messageAdapter.loadMoreLogs();
                // The row at index count is selected as the top row. If loadMoreLogs returns the
                // number of older records it prepended, for example 20, then row 20 is the row
                // that was on top before, so the view keeps its place.
                messageListView.setSelection(count);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_im_session_details_list;
    }

    @Override public void initViews(View rootView) {
        messageListView = (ListView) rootView.findViewById(R.id.msg_list);
        if (session != null) {//添加监听
            messageAdapter = new ChatListAdapter((SessionActivity) getActivity(), session);
            messageListView.setAdapter(messageAdapter);
            // Starts at the last row, which is the newest message.
            messageListView.setSelection(messageAdapter.getCount() - 1);
            // These are static registrations, so onDestroy must remove them or the dispatchers
            // keep referencing this fragment.
            ChatSession.addListener(sessionListener);
            Group.addChangedListener(callStateListener);
        }


        //注册监听回调
        controller = new ProgressHandler(getActivity(), new ProgressHandler.MessageCallback() {
            @Override
            public void handleResult(Message msg) {
                // msg.obj is the forwarded ChatMessage, or null for 20104 and 20112.
                ChatMessage chatMessage = (ChatMessage) msg.obj;
                switch (msg.what) {
                    case 20101:
                        // Removing before adding keeps an updated message from appearing twice.
                        messageAdapter.removeLog(chatMessage);//删除原位置记录
                        messageAdapter.addLog(chatMessage); //新插入消息，更新UI

                        // Only the user's own messages force a jump to the end; incoming ones
                        // leave the scroll position alone.
                        if (chatMessage.isSelfSender()) {//滑动到最后一条消息
                            messageListView.setSelection(messageListView.getCount() - 1);
                        }
                        break;
                    case 20102:
                        messageAdapter.removeLog(chatMessage);
                        break;
                    case 20104:
                        messageAdapter.clearLogs();//清除logs
                        break;
                    case 20108:
                        messageAdapter.removeLog(chatMessage);
                        messageAdapter.addLog(chatMessage);
                        // Unlike 20101, this code always scrolls to the newest row.
                        messageListView.setSelection(messageListView.getCount() - 1);
                        break;
                    case 20103:
                    case 20105:
                    case 20106:
                    case 20107:
                    case 20109:
                        messageAdapter.notifyDataSetChanged();//数据源变化了，UI也更新了
                        break;
                    case 20112:
                        messageAdapter.notifyDataSetChanged();//如果呼叫状态改变了，则刷新list
                        break;
                }
            }
        });
    }

    @Override public void onDestroy() {
        super.onDestroy();
        ChatSession.removeListener(sessionListener);
        Group.removeChangedListener(callStateListener);
    }

    @Override public void bindListeners(final Activity activity, final View rootView) {//message listView监听绑定

        //滚动监听
        messageListView.setOnScrollListener(scrollListener);
        //手势处理
        gestureDetector = new GestureDetector(getActivity(),new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });

        //点击触发事件
        messageListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each new touch on the list closes the input panel's extra panels, but only when
                // the host is a SessionActivity.
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        && activity instanceof SessionActivity) {
                    inputPanel.resetExtraPanels();//重置输入面板
                }
                gestureDetector.onTouchEvent(event);
                // Returning false lets the ListView still scroll and handle clicks; every gesture
                // callback above also returns false.
                return false;
            }
        });
    }


}
