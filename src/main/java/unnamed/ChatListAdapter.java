/*
 * Builds the rows of one chat session's message list from its stored chat logs, which are loaded a
 * page at a time and kept in memory. Each log's type and sender direction map to a view type, and
 * getView inflates or reuses a row whose holder sits in the view tag; bindHolder then fills the
 * parts every row shares. An image row whose file is missing queues its log in pendingMessages and
 * starts a background LoadMessagesTask, which pages in IM messages until applyLoadedMessages has
 * matched each pending id. That thread and messageCallback coordinate through lock and
 * loadCondition, and the click listeners created in getView call back into the dialOrCall and
 * handle methods.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.util.LongSparseArray;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.ChatMessage;
import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.phonecall.PhoneCallDatabase;
import cn.com.dormetra.ui.activity.ChatLogSetBoxUserActivity;
import cn.com.dormetra.ui.activity.ContactDetailActivity;
import cn.com.dormetra.ui.activity.GroupInvitationActivity;
import cn.com.dormetra.ui.activity.GroupInviteApplicationActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.ui.fragment.ChatInputFragment;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class ChatListAdapter
    extends IndexedAdapter
{

    /**
     * Context for inflating and for starting every activity the row listeners open, and the target
     * of their activity callbacks.
     */
    SessionActivity activity;
    private LayoutInflater inflater;
    /**
     * IM messages of the session; null until RefreshMessagesTask first assigns it on the main
     * thread.
     */
    List<YWMessage> messages;
    /**
     * Rows in display order; index 0 is the oldest loaded log and serves as the paging cursor in
     * loadLogs.
     */
    ArrayList<ChatMessage> logs;
    ChatSession session;
    /**
     * One more than the highest view type index registered, as getViewTypeCount requires.
     */
    private int viewTypeCount;
    /**
     * Keyed by log type paired with whether the current user sent it.
     */
    private HashMap<Pair<Integer, Boolean>, Integer> viewTypes;
    /**
     * Image logs waiting for IM data, keyed by the IM message id taken from the log's extra 0.
     */
    LongSparseArray<ChatMessage> pendingMessages;
    /**
     * At most one loader runs; getView starts it and LoadMessagesTask sets this back to null when
     * it ends.
     */
    Thread loadThread;
    Lock lock;
    /**
     * Awaited by LoadMessagesTask after each page request and signalled by messageCallback.
     */
    final Condition loadCondition;
    IWxCallback messageCallback;

    public ChatListAdapter(SessionActivity sessionactivity, ChatSession chatsession)
    {
        super();
        activity = null;
        inflater = null;
        logs = new ArrayList<>();
        messages = null;
        viewTypeCount = 1;
        viewTypes = new HashMap<>();
        pendingMessages = new LongSparseArray<>();
        loadThread = null;
        lock = new ReentrantLock();
        loadCondition = lock.newCondition();
        // The callback takes the lock before signalling because Condition.signal requires the
        // caller to hold it; without this the loader could wait forever.
        messageCallback = new IWxCallback() {

            @Override
            public final void onError(int i, String s)
            {
                Logger.debug(new Object[] {
                    Integer.valueOf(i), s
                });
                // Errors also wake the loader, so a failed page cannot leave it blocked; if the
                // list did not grow, its loop then ends.
                lock.lock();
                loadCondition.signal();
                lock.unlock();
            }

            @Override
            public final void onProgress(int i)
            {
                Logger.debug(new Object[] {
                    Integer.valueOf(i)
                });
            }

            @Override
            public final void onSuccess(Object... aobj)
            {
                Logger.debug(aobj);
                lock.lock();
                loadCondition.signal();
                lock.unlock();
                // Matches are applied as soon as a page arrives, apart from the loader's own pass
                // after it wakes.
                applyLoadedMessages();
            }
        };
        activity = sessionactivity;
        inflater = LayoutInflater.from(sessionactivity);
        session = chatsession;
        // logs is empty here, so this reads the newest page without a cursor.
        loadLogs();
        if(viewTypes.size() == 0)
        {
            // Each call gives sent and received rows of a type their own index, e.g. 1001 maps to
            // 5 when sent and 6 when received; type 1 uses 0 for both.
            registerViewType(1, 0, 0);
            registerViewType(2002, 1, 2);
            registerViewType(2004, 1, 2);
            registerViewType(2006, 1, 2);
            registerViewType(2008, 1, 2);
            registerViewType(3001, 3, 4);
            registerViewType(3002, 3, 4);
            registerViewType(1001, 5, 6);
            registerViewType(1004, 7, 8);
            registerViewType(1002, 9, 10);
            registerViewType(4001, 3, 4);
            registerViewType(5001, 11, 12);
        }
    }

    /**
     * Collects the logs whose content is an image, in list order, for the full-screen viewer.
     */
    List<ChatMessage> getImageLogs()
    {
        List<ChatMessage> imageLogs = new ArrayList<>();
        for(ChatMessage chatmessage : logs)
        {
            if(chatmessage.getContent() instanceof ChatMessage.ImageContent)
                imageLogs.add(chatmessage);
        }
        return imageLogs;
    }

    // Replaces the content of pending image messages with the data of the loaded IM messages
    void applyLoadedMessages()
    {
        Logger.debug(new Object[0]);
        // Walks every loaded IM message and checks its id against the pending map.
        for(YWMessage ywmessage : messages)
        {
            long l = ywmessage.getMsgId();
            ChatMessage chatmessage = pendingMessages.get(l);
            if(chatmessage == null)
                continue;
            if(chatmessage.getContent() instanceof ChatMessage.ImageContent)
            {
                String content = ywmessage.getContent();
                String bodyContent = ywmessage.getMessageBody().getContent();
                // The new content carries the IM message's content and body content. The stored
                // log is updated first, and update(1, null) is then called on the new content.
                ChatMessage.ImageContent imagecontent = new ChatMessage.ImageContent(chatmessage.getId(), null, content, bodyContent);
                chatmessage.setContent(imagecontent);
                PhoneCallDatabase.getInstance().updateChatLog(chatmessage);
                imagecontent.downloadThumbnail(1, null);
            }
            // A matched entry is dropped whether or not its content was an image, so it is not
            // looked up again.
            pendingMessages.remove(l);
            // Once nothing is pending, the rest of the IM list need not be scanned.
            if(pendingMessages.size() == 0)
                break;
        }
    }

    /**
     * Returns how many older logs were added; the list is refreshed only when there were some.
     */
    public final int loadMoreLogs()
    {
        int i = loadLogs();
        if(i > 0)
            notifyDataSetChanged();
        return i;
    }

    /**
     * Reads the page of logs that comes before the oldest one held, using its timestamp and id as
     * the cursor; with no logs yet both are null and 0.
     */
    private int loadLogs()
    {
        Calendar calendar = null;
        long l = 0L;
        if(logs.size() > 0)
        {
            calendar = logs.get(0).getTimestamp();
            l = logs.get(0).getId();
        }
        ArrayList<ChatMessage> loaded = PhoneCallDatabase.loadChatLogs(session, calendar, l);
        if(loaded.size() == 0)
        {
            Logger.warn(new Object[] {
                "no more logs"
            });
        }
        for(ChatMessage chatmessage : loaded)
        {
            // Each log is put at the front, so the last one of the batch ends up at index 0.
            logs.add(0, chatmessage);
        }
        return loaded.size();
    }

    @Override
    public final int getCount()
    {
        return logs.size();
    }

    @Override
    public final Object getItem(int i)
    {
        return getLog(i);
    }

    private ChatMessage getLog(int i)
    {
        return logs.get(i);
    }

    /**
     * Rows have no stable id, so the position is returned.
     */
    @Override
    public final long getItemId(int i)
    {
        return i;
    }

    /**
     * Records both directions of one type and widens viewTypeCount; the registrations in the
     * constructor reach index 12, so the count becomes 13.
     */
    private void registerViewType(int i, int j, int k)
    {
        viewTypes.put(new Pair<>(i, true), j);
        viewTypes.put(new Pair<>(i, false), k);
        viewTypeCount = Math.max(viewTypeCount, k + 1);
        viewTypeCount = Math.max(viewTypeCount, j + 1);
    }

    @Override
    public final int getViewTypeCount()
    {
        return viewTypeCount;
    }

    @Override
    public final int getItemViewType(int i)
    {
        ChatMessage chatmessage = getLog(i);
        // Because the key includes direction, a reused view always has the same sent or received
        // layout as the log it now shows.
        return viewTypes.get(new Pair<>(chatmessage.getType(), chatmessage.isSelfSender())).intValue();
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        // Each case inflates a layout and a new holder when no view is given, else takes the
        // holder from the view tag, then fills it through bindHolder.
        ChatMessage chatmessage = getLog(i);
        switch(chatmessage.getType())
        {
        case 1:
        {
            SystemHolder systemholder;
            if(view == null)
            {
                systemholder = new SystemHolder();
                view = inflater.inflate(2130903199, viewgroup, false);
                systemholder.systemText = (TextView)view.findViewById(2131559178);
                // Attached only when the row is first built; reused rows keep it.
                systemholder.systemText.setMovementMethod(new ChatLinkMovementMethod(this));
            } else
            {
                systemholder = (SystemHolder)view.getTag();
            }
            if(chatmessage.getContent() == null)
            {
                systemholder.systemText.setText("");
            } else
            {
                ChatMessage.ContentBase systemcontent = chatmessage.getContent();
                systemholder.systemText.setText(systemcontent.getDescription(chatmessage));
            }
            // bindHolder stores the holder in the tag, which is where later calls to getView read
            // it back.
            bindHolder(systemholder, chatmessage, i, view);
            break;
        }

        case 1001:
        {
            TextHolder textholder;
            View view1;
            if(view == null)
            {
                textholder = new TextHolder();
                // Only sent rows have the retry button and progress bar, and only for those are
                // they looked up and updated below.
                if(chatmessage.isSelfSender())
                {
                    view1 = inflater.inflate(2130903192, viewgroup, false);
                    textholder.retryButton = (ImageView)view1.findViewById(2131559176);
                    textholder.progress = (ProgressBar)view1.findViewById(2131559177);
                } else
                {
                    view1 = inflater.inflate(2130903191, viewgroup, false);
                }
                textholder.text = (TextView)view1.findViewById(2131559178);
            } else
            {
                textholder = (TextHolder)view.getTag();
                view1 = view;
            }
            if(chatmessage.getContent() == null)
            {
                textholder.text.setText("");
            } else
            {
                textholder.text.setText(chatmessage.getDisplayText(false));
            }
            // Called after the text is set because bindHolder reads that text to decide whether to
            // offer the copy menu.
            bindHolder(textholder, chatmessage, i, view1);
            if(chatmessage.isSelfSender())
            {
                // Status 2 shows the retry button and status 0 the progress bar; any other status
                // hides both.
                if(chatmessage.getStatus() == 2)
                {
                    textholder.retryButton.setVisibility(0);
                    textholder.retryButton.setOnClickListener(new CallClickListener(this, chatmessage));
                } else
                {
                    textholder.retryButton.setVisibility(8);
                }
                textholder.progress.setVisibility(chatmessage.getStatus() == 0 ? 0 : 8);
            }
            return view1;
        }

        case 1002:
        {
            // A reused view whose log is now playing is not rebound: a new row is inflated so the
            // playing animation keeps its view.
            boolean playing = view != null ? ChatInputFragment.isPlayingMessage(((VoiceHolder)view.getTag()).item) : false;
            VoiceHolder voiceholder;
            if(view != null && !playing)
            {
                voiceholder = (VoiceHolder)view.getTag();
            } else
            {
                voiceholder = new VoiceHolder();
                View view2;
                if(chatmessage.isSelfSender())
                {
                    view2 = inflater.inflate(2130903188, viewgroup, false);
                    voiceholder.thumb = (ImageView)view2.findViewById(2131559176);
                    voiceholder.progress = (ProgressBar)view2.findViewById(2131559177);
                } else
                {
                    view2 = inflater.inflate(2130903187, viewgroup, false);
                }
                voiceholder.durationText = (TextView)view2.findViewById(2131559173);
                voiceholder.playIcon = (ImageView)view2.findViewById(2131559174);
                view = view2;
            }
            bindHolder(voiceholder, chatmessage, i, view);
            ChatMessage.VoiceContent voicecontent = (ChatMessage.VoiceContent)chatmessage.getContent();
            if(voicecontent == null)
            {
                voiceholder.durationText.setText("0\"");
            } else
            {
                // The duration is divided by 1000 and rounded, so 2600 becomes 3 and shows "3s".
                int k = Math.round(voicecontent.getDuration() / 1000F);
                String s = String.format(Locale.getDefault(), "%ds", Integer.valueOf(k));
                voiceholder.durationText.setText(s);
            }
            if(chatmessage.isSelfSender())
            {
                if(chatmessage.getStatus() == 2)
                {
                    voiceholder.thumb.setVisibility(0);
                    voiceholder.thumb.setOnClickListener(new CallClickListener3(this, chatmessage));
                } else
                {
                    voiceholder.thumb.setVisibility(8);
                }
                voiceholder.progress.setVisibility(chatmessage.getStatus() != 0 ? 8 : 0);
            }
            // Every bind replaces the click listener, so a tap plays the log now in this row.
            voiceholder.contextMenuTarget.setOnClickListener(new VoiceClickListener(this, voiceholder, chatmessage, voicecontent));
            // The playing log gets the animation; otherwise the icon shows whether the voice log
            // is read or unread.
            if(ChatInputFragment.isPlayingMessage(chatmessage))
                ChatInputFragment.setAnimView(voiceholder.playIcon);
            else
            if(!chatmessage.isUnread())
                voiceholder.playIcon.setImageResource(2130837616);
            else
                voiceholder.playIcon.setImageResource(2130837619);
            return view;
        }

        case 1004:
        {
            ImageHolder imageholder;
            if(view == null)
            {
                imageholder = new ImageHolder();
                View view2;
                if(chatmessage.isSelfSender())
                {
                    view2 = inflater.inflate(2130903190, viewgroup, false);
                    imageholder.retryButton = (ImageView)view2.findViewById(2131559176);
                    imageholder.progress = (ProgressBar)view2.findViewById(2131559177);
                } else
                {
                    view2 = inflater.inflate(2130903189, viewgroup, false);
                }
                imageholder.image = (ImageView)view2.findViewById(2131558738);
                view = view2;
            } else
            {
                imageholder = (ImageHolder)view.getTag();
            }
            bindHolder(imageholder, chatmessage, i, view);
            ChatMessage.ImageContent imagecontent = (ChatMessage.ImageContent)chatmessage.getContent();
            if(imagecontent == null)
            {
                imageholder.image.setImageDrawable(null);
            } else
            {
                imageholder.image.setImageBitmap(imagecontent.getThumbnail(true));
                // A missing local file marks the image for loading from the IM side.
                if(!new java.io.File(imagecontent.getFilePath(false)).exists())
                {
                    long l = chatmessage.getExtra(0);
                    Logger.debug(new Object[] {
                        Long.valueOf(l)
                    });
                    // Logs with no positive IM id cannot be matched and are skipped.
                    if(l > 0L)
                    {
                        pendingMessages.put(l, chatmessage);
                        // A new loader starts only when none is running; a running one sees
                        // entries added to pendingMessages meanwhile.
                        if(loadThread == null || !loadThread.isAlive())
                        {
                            loadThread = new Thread(new LoadMessagesTask(this), "mLoadYwMessageThread");
                            loadThread.start();
                        }
                    }
                }
            }
            if(chatmessage.isSelfSender())
            {
                if(chatmessage.getStatus() == 2)
                {
                    imageholder.retryButton.setVisibility(0);
                    imageholder.retryButton.setOnClickListener(new CallClickListener2(this, chatmessage));
                } else
                {
                    imageholder.retryButton.setVisibility(8);
                }
                imageholder.progress.setVisibility(chatmessage.getStatus() != 0 ? 8 : 0);
            }
            // Opens the full-screen viewer over all image logs, starting at this one.
            imageholder.image.setOnClickListener(new ImageClickListener(this, chatmessage, imagecontent));
            break;
        }

        case 2002:
        case 2004:
        case 2006:
        case 2008:
        {
            StatusHolder statusholder;
            View view1;
            if(view == null)
            {
                statusholder = new StatusHolder();
                if(chatmessage.isSelfSender())
                    view1 = inflater.inflate(2130903197, viewgroup, false);
                else
                    view1 = inflater.inflate(2130903195, viewgroup, false);
                statusholder.statusImage = (ImageView)view1.findViewById(2131559179);
                statusholder.contentText = (TextView)view1.findViewById(2131559178);
            } else
            {
                statusholder = (StatusHolder)view.getTag();
                view1 = view;
            }
            bindHolder(statusholder, chatmessage, i, view1);
            if(chatmessage.getContent() == null)
            {
                statusholder.contentText.setText("");
            } else
            {
                statusholder.contentText.setText(chatmessage.getDisplayText(false));
            }
            // 2002 and 2006 share one icon, 2004 and 2008 the other.
            switch(chatmessage.getType())
            {
            case 2002:
            case 2006:
                statusholder.statusImage.setImageResource(2130837626);
                break;

            case 2004:
            case 2008:
                statusholder.statusImage.setImageResource(2130837627);
                break;

            default:
                statusholder.statusImage.setVisibility(8);
                break;
            }
            // The tap action depends on a setting; with it off no listener is set in this bind.
            if(AppSettings.getInstance().chatLogTap.isEnabled())
                statusholder.contextMenuTarget.setOnClickListener(new ResendClickListener(this, chatmessage, statusholder));
            return view1;
        }

        case 3001:
        case 3002:
        case 4001:
        {
            InviteHolder inviteholder;
            View view3;
            if(view == null)
            {
                inviteholder = new InviteHolder();
                if(chatmessage.isSelfSender())
                {
                    view3 = inflater.inflate(2130903198, viewgroup, false);
                } else
                {
                    view3 = inflater.inflate(2130903196, viewgroup, false);
                }
                inviteholder.shareTitle = (TextView)view3.findViewById(2131558723);
                inviteholder.shareImage = (ImageView)view3.findViewById(2131558738);
                inviteholder.shareText = (TextView)view3.findViewById(2131559180);
            } else
            {
                inviteholder = (InviteHolder)view.getTag();
                view3 = view;
            }
            bindHolder(inviteholder, chatmessage, i, view3);
            // Only type 3002 sets the status icon image here.
            switch(chatmessage.getType())
            {
            case 3002:
                inviteholder.statusIcon.setImageResource(2130838630);
                break;

            default:
                break;
            }
            ChatMessage.ContentBase contentbase = chatmessage.getContent();
            // The title comes from the content description and the body from the display text;
            // with no content both are empty.
            inviteholder.shareTitle.setText(contentbase == null ? "" : contentbase.getDescription(chatmessage));
            inviteholder.shareImage.setImageResource(2130838652);
            inviteholder.shareText.setText(contentbase == null ? "" : chatmessage.getDisplayText(false));
            if(AppSettings.getInstance().chatLogTap.isEnabled())
                inviteholder.contextMenuTarget.setOnClickListener(new InviteClickListener(this, chatmessage));
            return view3;
        }

        case 5001:
        {
            View view2;
            NoticeHolder noticeholder;
            if(view == null)
            {
                noticeholder = new NoticeHolder();
                if(chatmessage.isSelfSender())
                    view2 = inflater.inflate(2130903194, viewgroup, false);
                else
                    view2 = inflater.inflate(2130903193, viewgroup, false);
                noticeholder.noticeText = (TextView)view2.findViewById(2131559178);
            } else
            {
                noticeholder = (NoticeHolder)view.getTag();
                view2 = view;
            }
            bindHolder(noticeholder, chatmessage, i, view2);
            if(chatmessage.getContent() == null)
                noticeholder.noticeText.setText("");
            else
                noticeholder.noticeText.setText(chatmessage.getDisplayText(false));
            return view2;
        }

        // Unregistered types are returned as given, without binding.
        default:
            return view;
        }
        return view;
    }

    /**
     * Stores the holder in the view tag and fills the parts all row layouts may share; some
     * layouts lack some of them, hence the null checks below.
     */
    private void bindHolder(ItemHolder itemholder, final ChatMessage message, int i, View itemView)
    {
        itemView.setTag(itemholder);
        itemholder.itemView = itemView;
        itemholder.position = i;
        itemholder.item = message;
        itemholder.timeText = (TextView)itemView.findViewById(2131559171);
        itemholder.avatar = (ImageView)itemView.findViewById(2131559121);
        itemholder.infoText = (TextView)itemView.findViewById(2131558516);
        itemholder.contextMenuTarget = itemView.findViewById(2131559172);
        itemholder.statusIcon = (ImageView)itemView.findViewById(2131559175);
        itemholder.timeText.setText(DateFormatter.format2(message.getTimestamp().getTimeInMillis()));
        // Set visible first since a reused view may still hide it; e.g. logs 30 s apart show the
        // time only on the earlier one.
        itemholder.timeText.setVisibility(0);
        // Hide the time when the previous message is close enough in time
        if(i > 0 && Math.abs(getLog(i - 1).getTimestamp().getTimeInMillis() - message.getTimestamp().getTimeInMillis()) < 61000L)
            itemholder.timeText.setVisibility(8);
        if(message.getSender() != null)
        {
            if(itemholder.avatar != null)
            {
                message.getSender().showAvatar(false, itemholder.avatar);
                if(AppSettings.getInstance().chatLogTap.isEnabled())
                    itemholder.avatar.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public final void onClick(View view)
                        {
                            Intent intent = new Intent(activity, ContactDetailActivity.class);
                            intent.putExtra("contact_id", message.getSender().getContactId());
                            activity.startActivity(intent);
                        }
                    });
            }
            if(itemholder.infoText != null)
            {
                itemholder.infoText.setVisibility(8);
                // The sender's name shows only for read logs in a group whose setting asks to show
                // names.
                if(!message.isUnread() && message.getSession().isGroup())
                {
                    Group group = message.getSession().getGroup();
                    if(group.isShowNameInSession())
                    {
                        itemholder.infoText.setVisibility(0);
                        itemholder.infoText.setText(group.getMemberDisplayName(message.getSender()));
                    }
                }
            }
        } else
        {
            if(itemholder.avatar != null)
            {
                // Cleared so a reused row shows no avatar or click action left over from another
                // sender.
                itemholder.avatar.setImageDrawable(null);
                itemholder.avatar.setOnClickListener(null);
            }
            if(itemholder.infoText != null)
                itemholder.infoText.setVisibility(8);
        }
        if(itemholder.statusIcon != null)
            itemholder.statusIcon.setVisibility(message.getStatus() == ChatMessage.STATUS_SENT_FAIL ? 0 : 4);
        if(itemholder.contextMenuTarget != null)
        {
            // Cleared first so a reused row never offers a copy menu from the text of another row.
            itemholder.contextMenuTarget.setOnCreateContextMenuListener(null);
            // Only text rows with non-empty text get the copy menu.
            if(itemholder.item.getType() == 1001 && (itemholder instanceof TextHolder))
            {
                String s = ((TextHolder)itemholder).text.getText().toString();
                if(s.length() > 0)
                    itemholder.contextMenuTarget.setOnCreateContextMenuListener(activity.createCopyMenuListener(s));
            }
        }
    }

    /**
     * Starts playback through the input fragment, animating this row's icon, and marks the log
     * read.
     */
    static void playVoice(VoiceHolder voiceholder, ChatMessage chatmessage)
    {
        ChatInputFragment.playVoiceMessage(chatmessage, voiceholder.playIcon);
        chatmessage.markRead();
    }

    /**
     * Opens the application screen only when both the group named in the invite and the sender are
     * known; otherwise it shows a toast.
     */
    final void handleInvite(ChatMessage chatmessage, ChatMessage.InviteContent inviteContent)
    {
        Group group = Group.findGroupById(inviteContent.getAccountName());
        Contact contact = chatmessage.getSender();
        if(group != null && contact != null)
        {
            Intent intent = new Intent(activity, GroupInviteApplicationActivity.class);
            intent.putExtra("application", inviteContent.getRequestId());
            activity.startActivity(intent);
            chatmessage.markRead();
        } else
        {
            ViewUtils.showToast("\u9080\u8BF7\u5DF2\u8FC7\u671F");
        }
    }

    /**
     * Needs only a known sender; when the group is not found locally, the name given in the invite
     * is shown instead.
     */
    final void handleGroupInvitation(ChatMessage chatmessage, ChatMessage.GroupInviteContent groupInviteContent)
    {
        String s = groupInviteContent.getGroupId();
        Group group = Group.findGroupById(s);
        Contact contact = chatmessage.getSender();
        if(contact == null)
        {
            ViewUtils.showToast("\u9080\u8BF7\u5DF2\u8FC7\u671F");
            return;
        }
        String s1;
        if(group == null)
            s1 = groupInviteContent.getGroupName();
        else
            s1 = group.getDisplayName();
        Intent intent = new Intent(activity, GroupInvitationActivity.class);
        intent.putExtra("calllogid", chatmessage.getId());
        // Tells the next screen whether the current user sent the invite.
        intent.putExtra("direction_send", contact == Contact.self);
        intent.putExtra("groupid", s);
        intent.putExtra("groupname", s1);
        intent.putExtra("inviter", contact.getContactId());
        activity.startActivity(intent);
        chatmessage.markRead();
    }

    /**
     * Opens the user screen for the box in the content; a log with no sender shows a toast.
     */
    final void handleChatLogSet(ChatMessage chatmessage, ChatMessage.ChatLogSetContent chatlogsetcontent)
    {
        long l = chatlogsetcontent.getUserId();
        String s = chatlogsetcontent.getNickname();
        Contact contact = chatmessage.getSender();
        if(contact == null)
        {
            ViewUtils.showToast("\u9080\u8BF7\u5DF2\u8FC7\u671F");
        } else
        {
            Intent intent = new Intent(activity, ChatLogSetBoxUserActivity.class);
            intent.putExtra("direction_send", contact == Contact.self);
            intent.putExtra("boxid", l);
            intent.putExtra("boxName", s);
            intent.putExtra("inviter", contact.getContactId());
            activity.startActivity(intent);
            chatmessage.markRead();
        }
    }

    /**
     * Refused with a toast while any call is active; otherwise the path depends on the kind of
     * session.
     */
    final void dialOrCall(final ChatMessage message)
    {
        if(PhoneCallApplication.hasActiveCalls())
        {
            ViewUtils.showToast("\u60A8\u5DF2\u7ECF\u5728\u4F1A\u8BAE\u6216\u547C\u53EB\u4E2D");
            return;
        }
        // Types 2004 and 2008 set the flag passed on to every call path below.
        final boolean flag = message.getType() == 2004 || message.getType() == 2008;
        if(message.getSession().isContact())
        {
            CallLauncher.startCall(activity, message.getSession().getContact(), flag, activity.getProgressHandler());
            return;
        }
        // In a group, a log without sender or from the current user only changes the input mode;
        // another sender gets a choice between a direct call and a group conference.
        if(message.getSession().isGroup())
            if(message.getSender() == null || message.getSender() == Contact.self)
                activity.setConfInputEnabled(flag);
            else
                (new AlertDialog.Builder(activity)).setTitle("\u547C\u53EB\u7C7B\u578B").setMessage("\u8BF7\u9009\u62E9\u60A8\u9700\u8981\u7684\u547C\u53EB\u7C7B\u578B").setNegativeButton("\u547C\u53EB" + message.getSender().getDisplayName(), new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialoginterface, int i)
                    {
                        // The contact's session opens only if the call was started and a session
                        // for the contact is found or made.
                        if(CallLauncher.startCall(activity, message.getSender(), flag, activity.getProgressHandler()) != null)
                        {
                            ChatSession chatsession = ChatSession.findByContact(message.getSender(), true);
                            if(chatsession != null)
                            {
                                Intent intent = new Intent(activity, SessionActivity.class);
                                intent.putExtra("id", chatsession.getId());
                                activity.startActivity(intent);
                            }
                        }
                    }
                }).setPositiveButton("\u53D1\u8D77\u7FA4\u4F1A\u8BAE", new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialoginterface, int i)
                    {
                        CallLauncher.promptGroupConference(activity, message.getSession().getGroup(), flag, activity.getProgressHandler());
                    }
                }).show();
    }

    /**
     * New logs go to the end, while loadLogs puts older ones at the front.
     */
    public final void addLog(ChatMessage chatmessage)
    {
        logs.add(chatmessage);
        notifyDataSetChanged();
    }

    public final void removeLog(ChatMessage chatmessage)
    {
        logs.remove(chatmessage);
        notifyDataSetChanged();
    }

    public final void clearLogs()
    {
        logs.clear();
        notifyDataSetChanged();
    }

    /**
     * Parts common to every row, filled in by bindHolder on each bind.
     */
    private class ItemHolder
    {

        View itemView;
        int position;
        ChatMessage item;
        TextView timeText;
        ImageView avatar;
        TextView infoText;
        View contextMenuTarget;
        ImageView statusIcon;

    }

    private final class SystemHolder extends ItemHolder
    {

        TextView systemText;
    }

    private final class ImageHolder extends ItemHolder
    {

        ImageView image;
        ImageView retryButton;
        ProgressBar progress;
    }

    private final class TextHolder extends ItemHolder
    {

        TextView text;
        ImageView retryButton;
        ProgressBar progress;
    }

    /**
     * Visible to VoiceClickListener, which passes it back to playVoice.
     */
    final class VoiceHolder extends ItemHolder
    {

        ImageView thumb;
        ProgressBar progress;
        TextView durationText;
        ImageView playIcon;
    }

    /**
     * Visible to ResendClickListener, which stores it.
     */
    final class StatusHolder extends ItemHolder
    {

        TextView contentText;
        ImageView statusImage;
    }

    private final class InviteHolder extends ItemHolder
    {

        TextView shareTitle;
        ImageView shareImage;
        TextView shareText;
    }

    private final class NoticeHolder extends ItemHolder
    {

        TextView noticeText;
    }

}
