/*
 * Backs a conversation list with the chat sessions that have a last message, with groups whose
 * conference status is IN placed first. Every other pair is ordered by the negated result of
 * compareByName. items is a snapshot taken at construction and retaken by refresh() or
 * refreshRunnable, and getView binds one session into a recycled row through a ViewHolder.
 * Non-open groups show a grid of up to four member avatars; every other session uses the single
 * avatar view. postRefresh throttles refreshes posted to a handler supplied by the caller. Mode
 * and selected position are only stored for callers, with mode kept in the inherited field
 * lastPosition.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dormetra.phonecall.ChatMessage;
import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.layout.RoundImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 会话列表: 单人会话和群组混合, 正在会议中的群组排在最前.
 */
public final class ConversationListAdapter extends IndexedAdapter {

    /**
     * 最后一次刷新时间
     */
    private long lastRefreshTime = 0;

    /**
     * The list is replaced whole, never changed in place, so a list returned by getItems() earlier
     * does not show later refreshes.
     */
    private List<ChatSession> items;

    /**
     * The four slot ids match participantAvatars by index, and the getView loops assume exactly
     * four.
     */
    static int[] avatarIds = { R.id.view_group_avatar_1, R.id.view_group_avatar_2, R.id.view_group_avatar_3,
            R.id.view_group_avatar_4 };
    private LayoutInflater inflater = null;

    public ConversationListAdapter(Context ctx) {
        inflater = LayoutInflater.from(ctx);
        // The first snapshot is built at once, so getCount() is valid before any refresh.
        items = loadSortedItems();
    }

    private List<ChatSession> loadSortedItems() {
        // The copy into a new ArrayList lets the removals and the sort leave the collection from
        // getAll() untouched.
        List<ChatSession> session = new ArrayList<ChatSession>(ChatSession.getAll());
        for (int i = 0; i < session.size(); i++) {
            ChatSession s = session.get(i);
            if (s.getLastMessage() == null) {
                session.remove(s);
                // After a removal the next element moves into slot i, so i steps back to check it.
                // For example, with [A(no message), B], A is removed, i goes from 0 to -1 and back
                // to 0, and B is checked.
                i--;
            }
        }
        Collections.sort(session, new Comparator<ChatSession>() {

            @Override
            public int compare(ChatSession lhs, ChatSession rhs) {
                // Sessions that are not groups stay UNKNOWN, so they can never sort ahead on
                // conference status.
                Group.InConfStatus leftStatus = Group.InConfStatus.UNKNOWN;
                Group.InConfStatus rightStatus = Group.InConfStatus.UNKNOWN;

                if (lhs.isGroup()) {
                    leftStatus = lhs.getGroup().getInConfStatus().getSureStatusVariant();
                }
                if (rhs.isGroup()) {
                    rightStatus = rhs.getGroup().getInConfStatus().getSureStatusVariant();
                }
                // 先按照会议状态排序.
                if (leftStatus == Group.InConfStatus.IN && rightStatus != Group.InConfStatus.IN) {
                    return -1;
                } else if (leftStatus != Group.InConfStatus.IN && rightStatus == Group.InConfStatus.IN) {
                    return 1;
                } else {
                    int result = 0;
                    result -= lhs.compareByName(rhs);
                    return result;
                }
            }
        });

        return session;
    }

    public List<ChatSession> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    private ChatSession getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public final Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {

        ChatSession data = (ChatSession) getItemAt(position);

        ViewHolder holder = null;

        // A recycled view is reused only if it carries a holder tag. A new view is inflated with
        // the parent for its layout params but attachToRoot false, since the list attaches rows
        // itself.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.list_item_conversation, arg2, false);

            holder = new ViewHolder();
            holder.container = (LinearLayout) convertView.findViewById(R.id.conversation_outer_container);
            holder.callIcon = (ImageView) convertView.findViewById(R.id.conversation_realname_badge);
            holder.nameText = (TextView) convertView.findViewById(R.id.conversation_name_text);
            holder.detailText = (TextView) convertView.findViewById(R.id.conversation_detail_text);
            holder.timeText = (TextView) convertView.findViewById(R.id.conversation_time_text);
            holder.badgeView = (RoundImageView) convertView.findViewById(R.id.conversation_badge_view);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.conversation_status_image);
            holder.badgeView.setBadgePosition(RoundImageView.centerPosition);
            holder.badgeView.setBadgeColor(RoundImageView.altColor);
            holder.groupContainer = (ViewGroup) convertView.findViewById(R.id.view_group_body);
            for (int i = 0; i < avatarIds.length; i++) {
                holder.participantAvatars[i] = (RoundImageView) convertView.findViewById(avatarIds[i]);
                holder.participantAvatars[i].setRectRadius(2);
            }
            holder.avatar = (RoundImageView) convertView.findViewById(R.id.conversation_avatar);
            holder.avatar.setRectRadius(4);
            holder.avatarSecond = (RoundImageView) convertView.findViewById(R.id.view_group_second_avatar);
            holder.avatarFirst = (RoundImageView) convertView.findViewById(R.id.view_group_first_avatar);
            holder.avatarSecond.setRectRadius(2);
            holder.avatarFirst.setRectRadius(2);
            holder.labelSecond = (TextView) convertView.findViewById(R.id.view_group_second_label);
            holder.labelFirst = (TextView) convertView.findViewById(R.id.view_group_first_label);

            convertView.setTag(holder);
        }

        // Every later step sets or resets each view it touches, because a recycled row still shows
        // the previous session.
        holder.call = data;

        boolean isRealName = data.isGroup() && data.getGroup().isRealName();
        holder.callIcon.setVisibility(isRealName ? View.VISIBLE : View.GONE);

        // Here "group" means a group that is not open. Open groups take the single-avatar branches
        // below.
        boolean isGroup = data.isGroup() && !data.getGroup().isOpen();
        holder.groupContainer.setVisibility(isGroup ? View.VISIBLE : View.GONE);
        // INVISIBLE keeps the avatar's layout space while the grid is shown.
        holder.avatar.setVisibility(isGroup ? View.INVISIBLE : View.VISIBLE);

        if (isGroup) {
            Group group = data.getGroup();

            // The owner, if present, takes slot 0, then other members fill slots in order until 4
            // are used. A member is skipped when it is the owner object itself, compared by
            // reference. For example, an owner plus two members fills slots 0 to 2 and hides slot
            // 3.
            int index = 0;
            if (group.getOwner() != null) {
                loadImage(holder.participantAvatars[index], group.getOwner());
                index++;
            }

            for (Contact member : group.getMembers()) {
                if (index >= 4) {
                    break;
                }

                if (member != group.getOwner()) {
                    loadImage(holder.participantAvatars[index], member);
                    index++;
                }
            }

            for (; index < 4; index++) {
                holder.participantAvatars[index].setVisibility(View.INVISIBLE);
            }

            // The extra avatar and label appear only for a member count of exactly 2 (second) or
            // exactly 3 (first), and are GONE for any other count.
            holder.avatarSecond.setVisibility(group.getMemberCount() == 2 ? View.VISIBLE : View.GONE);
            holder.labelSecond.setVisibility(group.getMemberCount() == 2 ? View.VISIBLE : View.GONE);
            holder.avatarFirst.setVisibility(group.getMemberCount() == 3 ? View.VISIBLE : View.GONE);
            holder.labelFirst.setVisibility(group.getMemberCount() == 3 ? View.VISIBLE : View.GONE);

        } else if (data.isContact()) {
            // A contact session with no Contact object gets the default icon.
            if (data.getContact() == null) {
                holder.avatar.setImageResource(R.drawable.icon_default);
            } else {
                loadImage(holder.avatar, data.getContact());
            }
        } else if (data.isGroup() && data.getGroup().isSysGroup()) {
            // System groups pick an icon by exact match of the group name against three fixed
            // names, and the launcher icon for any other name.
            if (data.getGroup().getName().equals("全民普法")) {
                holder.avatar.setImageResource(R.drawable.pufa_icon);
            } else if (data.getGroup().getName().equals("法律咨询")) {
                holder.avatar.setImageResource(R.drawable.lawyer_icon);
            } else if (data.getGroup().getName().equals("公证咨询")) {
                holder.avatar.setImageResource(R.drawable.notary_icon);
            } else {
                holder.avatar.setImageResource(R.drawable.ic_launcher);
            }
        }
        holder.nameText.setText(data.getDisplayName());

        ChatMessage message = data.getLastMessage();
        if (message != null) {
            holder.timeText.setText(DateFormatter.format2(message.getTimestamp().getTimeInMillis()));
            // A message with null content shows an empty preview instead of its display text.
            holder.detailText.setText(message.getContent() == null ? "" : message.getDisplayText(true));
        } else {
            holder.timeText.setText("");
            holder.detailText.setText("");
        }

        // A non-empty remark replaces the message preview with the draft-prefixed remark.
        if (!TextUtils.isEmpty(data.getRemark())) {
            holder.detailText.setText("[草稿]" + data.getRemark());
        }

        int unread = data.getUnread();

        // An unread count of 0 hides the badge and gives it radius 0, while the count text is
        // always set.
        holder.badgeView.setVisibility(unread == 0 ? View.GONE : View.VISIBLE);
        holder.badgeView.setBadgeRadius(unread == 0 ? 0.0f : 10.0f);
        holder.badgeView.setBadgeText(String.valueOf(unread));
        // Reset first because rows are recycled. The icon is shown again only for open groups, or
        // groups containing the current user, whose status is IN.
        holder.statusIcon.setVisibility(View.GONE);

        // 当前用户在会议中, 显示会议中的图标.
        if (data.isGroup()) {
            Group group = data.getGroup();
            if (group.isOpen() || group.containsMember(Contact.self)) {
                boolean isInConf = group.getInConfStatus().getSureStatusVariant() == Group.InConfStatus.IN;
                if (isInConf) {
                    holder.statusIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.statusIcon.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }

    private int selectedPosition2 = -1;

    /**
     * Rebuilds and notifies synchronously, so call it on the main thread, where the list reads
     * items.
     */
    public void refresh() {
        this.items = loadSortedItems();
        this.notifyDataSetChanged();
    }

    private static void loadImage(ImageView imageView, Contact contact) {
        // Made visible first because the slot may have been hidden for a group with fewer members.
        imageView.setVisibility(View.VISIBLE);
        contact.showAvatar(false, imageView);
    }

    public void setMode(int i) {
        this.lastPosition = i;
    }

    public int getMode() {
        return lastPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition2;
    }

    public void setSelectedPosition(int i) {
        selectedPosition2 = i;
    }

    /**
     * Records lastRefreshTime after notifying, and postRefresh uses that time to throttle. The
     * runnable runs on the thread of whatever handler it was posted to.
     */
    Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            Logger.warn("notifyDataSetChangedCallback");
            items = loadSortedItems();
            ConversationListAdapter.this.notifyDataSetChanged();
            lastRefreshTime = System.currentTimeMillis();
        }
    };

    /**
     * Any pending run is removed first, so a burst of calls leads to one refresh. More than 1000
     * ms after the last refresh, or if the clock went backwards, it runs at once; otherwise it
     * runs 100 ms after the latest call. For example, with a refresh at t=0 and calls at 300 and
     * 350, one run happens at 450.
     */
    public void postRefresh(Handler handler) {
        long now = System.currentTimeMillis();
        if (now < lastRefreshTime || now - lastRefreshTime > 1000) {
            handler.removeCallbacks(refreshRunnable);
            handler.post(refreshRunnable);
        } else {
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 100);
        }
    }

    /**
     * Caches a row's child views so getView does not look them up each time.
     */
    private static final class ViewHolder {
        ChatSession call;

        RoundImageView badgeView;
        LinearLayout container;
        ImageView callIcon;
        TextView nameText;
        TextView detailText;
        TextView timeText;
        ImageView statusIcon;
        ViewGroup groupContainer;
        RoundImageView avatar;
        RoundImageView avatarFirst;
        RoundImageView avatarSecond;
        TextView labelFirst;
        TextView labelSecond;
        RoundImageView[] participantAvatars = new RoundImageView[4];
    }
}
