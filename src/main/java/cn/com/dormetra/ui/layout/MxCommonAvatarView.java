/*
 * Shows either one full-size avatar or a grid of up to four member avatars. The setters store a
 * group and/or contact and call refreshAvatars, which picks a mode and switches visibility between
 * the grid container and the single default image. onLayout sizes the grid cells from the view's
 * own size.
 */
package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;

import java.util.List;

public class MxCommonAvatarView extends RelativeLayout {
	/**
	 * The slot count drives the grid: onLayout uses its square root as cells per row and column,
	 * and refreshAvatars fills at most this many members.
	 */
	private int[] avatarIds = { R.id.iv_avatar_1,
			R.id.iv_avatar_2,
			R.id.iv_avatar_3,
			R.id.iv_avatar_4 };
	private ImageView[] avatars;
	private ViewGroup container;
	private ImageView defaultAvatar;
	
	private Group group;
	private Contact contact;

	public MxCommonAvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.item_venus_avatar, this);
		// In the layout editor only the inflation runs, and the view lookups and fields they set
		// are skipped.
		if (!isInEditMode()) {
			container = (ViewGroup) findViewById(R.id.ll_container);
			avatars = new ImageView[avatarIds.length];
			for (int i = 0; i < avatarIds.length; i++) {
				avatars[i] = (ImageView) findViewById(avatarIds[i]);
			}
			defaultAvatar = (ImageView) findViewById(R.id.iv_default_avatar);
			defaultAvatar.setAlpha(1f);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (isInEditMode()) {
			super.onLayout(changed, l, t, r, b);
			return;
		}
		int width = r - l;
		int height = b - t;
		// With four slots sqrt is 2, so a 120 by 80 view gets 60 by 40 cells.
		int sqrt = (int) Math.sqrt(avatarIds.length);
		for (int i = 0; i < avatarIds.length; i++) {
			ViewGroup.LayoutParams lp = avatars[i].getLayoutParams();
			lp.width = width / sqrt;
			lp.height = height / sqrt;
			avatars[i].setLayoutParams(lp);
		}
		super.onLayout(changed, l, t, r, b);
	}

	public void setGroup(Group group) {
		this.group = group;
		refreshAvatars();
	}
	
	public void setContact(Contact contact) {
		this.contact = contact;
		refreshAvatars();
	}
	public void setSession(ChatSession session) {
		// A session carrying both shows the group, since refreshAvatars checks the group first.
		this.group = session.getGroup();
		this.contact = session.getContact();
		refreshAvatars();
	}

	private void refreshAvatars() {
		if (group != null) {
			if (group.isOpen()) {
				setAvatarsVisible(false);
				defaultAvatar.setImageResource(R.drawable.ic_open_group);
			} else {
				setAvatarsVisible(true);
				List<Contact> members = group.getSortedMembers();
				for (int i = 0; i < avatars.length; i++) {
					// Slots past the member count are hidden; a two-member group shows two images
					// and hides two.
					if (i < members.size()) {
						ImageView avatar = avatars[i];
						Contact member = members.get(i);
						avatar.setVisibility(VISIBLE);
						// Sizes come from the last layout, so before the first layout both are 0
						// and false is passed.
						member.showAvatar(Math.max(avatar.getWidth(), avatar.getHeight()) > 64, avatar);
					} else {
						avatars[i].setVisibility(GONE);
					}
				}
			}
		} else {
			setAvatarsVisible(false);
			if (contact != null) {
				contact.showAvatar(true, defaultAvatar);
			} else {
				defaultAvatar.setImageResource(R.drawable.mx_head_bg);
			}
		}
	}

	private void setAvatarsVisible(boolean visible) {
		container.setVisibility(visible ? VISIBLE : GONE);
		defaultAvatar.setVisibility(visible ? GONE : VISIBLE);
	}
}
