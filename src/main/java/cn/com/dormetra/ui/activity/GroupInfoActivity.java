/*
 * Shows one group's settings screen, built from the Group whose id arrives in the "group" intent
 * extra. From it the user can rename the group, set aliases or departments, toggle options, invite
 * or remove members, transfer ownership, clear history, and quit or disband. initViews binds the
 * views, picks which rows are visible from ownership and the real-name and open states, and
 * attaches the listener fields. GroupMemberAdapter fills the grid with sorted members plus
 * trailing add and manage cells. groupChangeListener turns change codes into progressHandler
 * messages with the what values that handleResult switches on. Most server edits update the Group
 * and its PhoneCallDatabase row inside the success callback.
 */
package cn.com.dormetra.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dormetra.R;
import cn.com.dormetra.entity.AppInfo;
import cn.com.dormetra.phonecall.ChatMessage;
import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.phonecall.PhoneCallDatabase;
import cn.com.dormetra.ui.layout.RoundImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import junit.framework.Assert;

import org.json.JSONObject;

import unnamed.AppContext;
import unnamed.AsyncImageLoader;
import unnamed.CallLauncher;
import unnamed.CommonUtils;
import unnamed.CommonUtils.SimpleCallback;
import unnamed.DialogUtils;
import unnamed.DialogUtils.InputValidator;
import unnamed.HttpApi;
import unnamed.HttpApi.JsonCallback;
import unnamed.NotifyDispatcher;
import unnamed.ObjectCodec;
import unnamed.ProgressHandler;
import unnamed.ThreadUtils;
import unnamed.ViewUtils;
import unnamed.Logger;

/**
 * Needs a "group" extra holding a group id. The activity finishes in initViews when
 * Group.findGroupById returns null. Most listeners are fields so that initViews, and the verify
 * listener when it re-attaches itself, can refer to them by name.
 */
public class GroupInfoActivity extends BaseActivity {
    /**
     * Can be swapped for a new instance on message 20105. Its editMode flag is read and written by
     * onKeyDown, itemClickListener, clearEditModeTask and handleResult.
     */
    GroupMemberAdapter adapter;
    /**
     * Assigned once in initViews and shared by every listener and callback. groupChangeListener
     * matches incoming change events against this exact instance by reference.
     */
    Group group;
    private GridView memberGrid = null;
    private TextView nameText = null;
    private TextView ownerText = null;
    private TextView noticeText = null;
    private CheckBox publicCheckBox = null;
    private CheckBox allowJoinCheckBox = null;
    private CheckBox notifyCheckBox = null;
    private View inviteRow = null;
    CheckBox verifyCheckBox = null;
    Button actionButton = null;
    private View membersRow;
    private View enterpriseRow;
    private View renameRow;
    private View fenceRow;
    private View adminRow;
    private View ownerTransferRow;
    private View dissolveRow;
    private View shareRow;
    private View manageRow;
    private View pollRow;
    /**
     * Switches on the what values that groupChangeListener posts. Any value without a case, 20102
     * included, does nothing here.
     */
    @Override
    public final void handleResult(Message var1) {
        switch(var1.what) {
            case 20101:
                Logger.info(new Object[]{"LSD", "用户成员属性改变"});
                // After a membership change the count is refreshed first, then edit mode is
                // dropped so selection icons don't linger on a reshuffled grid, then the grid is
                // rebuilt.
                this.refreshMemberCount();
                if(this.adapter.editMode) {
                    this.adapter.editMode = false;
                }

                if(this.nameText != null) {
                    this.nameText.setText(this.group.getDisplayName());
                }
                this.adapter.notifyDataSetChanged();
                break;
            case 20103:
                if(this.nameText != null) {
                    this.nameText.setText(this.group.getDisplayName());
                }
                break;
            case 20104:
                this.adapter.notifyDataSetChanged();
                // Here the share row is only ever shown, never hidden. It needs a private,
                // non-real-name group that self owns and that has a share id.
                if(!this.group.isOpen() && !this.group.isRealName() && this.group.getOwner() != null && this.group.getOwner().equals(Contact.self) && this.group.hasShareId()) {
                    this.shareRow.setVisibility(View.VISIBLE);
                    this.shareRow.setOnClickListener(this.shareClickListener);
                }
                if(this.group.getOwner() != null && this.group.getOwner().equals(Contact.self)) {
                    this.manageRow.setVisibility(View.VISIBLE);
                } else {
                    this.manageRow.setVisibility(View.GONE);
                }

                // Ownership may have moved. The owner gets the dismiss label and everyone else
                // gets the quit label, the same rule used in initViews.
                this.actionButton.setText(this.group.isOwnerSelf()?R.string.btn_dismiss_group:R.string.btn_quit_group);
                break;
            case 20105:
                // A fresh adapter re-reads and re-sorts the members and starts with editMode
                // false.
                this.adapter = new GroupInfoActivity.GroupMemberAdapter();
                this.memberGrid.setAdapter(this.adapter);
        }

    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_group_info;
    }

    @Override
    public final void initViews() {
        super.initViews();
        String var1 = this.getIntent().getStringExtra("group");
        this.group = Group.findGroupById(var1);
        if(this.group == null) {
            this.finish();
        } else {
            // The refresh is called with false and no callback, so nothing here waits for it.
            this.group.refreshDetailIfStale(false, null);
            // Only the enterprise edition sets this title. Its text comes from the app name stored
            // under "app_info".
            if(AppContext.isEnterpriseEdition()){
                AppInfo appInfo = (AppInfo)ObjectCodec.fromBase64("app_info");
                String appName = null == appInfo ? "" : appInfo.getAppName();
                // An empty app name gives a two-slot array of nulls, so the fallback title text is
                // used. Otherwise the name is split on "司法": "X司法通" splits into ["X", "通"], and
                // "X司法" is passed to the format string.
                String[] appNameStr23 = TextUtils.isEmpty(appName) ? new String[2] : appName.split("司法");
                appName = getResources().getString(R.string.group_info_enterprise, new Object[]{null == appNameStr23 || null == appNameStr23[0] ? "司法通" : appNameStr23[0] + "司法"});
                ((TextView)this.findViewById(R.id.tv_enterprise_title)).setText(appName);
            }
            this.memberGrid = (GridView) this.findViewById(R.id.members_grid);
            this.nameText = (TextView)this.findViewById(R.id.text_name);
            this.ownerText = (TextView)this.findViewById(R.id.text_nickname);
            this.noticeText = (TextView)this.findViewById(R.id.text_department);
            this.publicCheckBox = (CheckBox)this.findViewById(R.id.checkbox_public);
            this.allowJoinCheckBox = (CheckBox)this.findViewById(R.id.checkbox_invite);
            this.notifyCheckBox = (CheckBox)this.findViewById(R.id.checkbox_notify);
            this.inviteRow = this.findViewById(R.id.row_invite);
            this.verifyCheckBox = (CheckBox)this.findViewById(R.id.checkbox_verify);
            this.actionButton = (Button)this.findViewById(R.id.btn_action);
            membersRow = findViewById(R.id.row_members);
            enterpriseRow = findViewById(R.id.row_enterprise);
            renameRow = findViewById(R.id.row_rename);
            fenceRow = findViewById(R.id.row_fence);
            adminRow = findViewById(R.id.row_admin);
            ownerTransferRow = findViewById(R.id.row_owner_transfer);
            dissolveRow = findViewById(R.id.row_dissolve);
            shareRow = findViewById(R.id.row_share);
            manageRow = findViewById(R.id.row_manage);
            pollRow = findViewById(R.id.row_poll);

            // Check states are set before the check listeners are attached further down. That way
            // these setChecked calls neither persist anything nor start the verify request.
            this.nameText.setText(this.group.getDisplayName());
            this.publicCheckBox.setChecked(this.group.isFavourite());
            // Flag 8 and flag 16 are read here and written back by allowJoinCheckListener and
            // verifyCheckListener.
            this.allowJoinCheckBox.setChecked(this.group.hasFlag(8));
            this.notifyCheckBox.setChecked(this.group.isShowNameInSession());
            this.verifyCheckBox.setChecked(this.group.hasFlag(16));
            this.actionButton.setText(this.group.isOwnerSelf()?R.string.btn_dismiss_group:R.string.btn_quit_group);
            // The enterprise row appears only for real-name groups.
            this.enterpriseRow.setVisibility(this.group.isRealName()?View.VISIBLE:View.GONE);
            this.ownerText.setText(this.group.getMemberDisplayName(Contact.self));
            this.noticeText.setText(this.group.getMemberRemark(Contact.self));
            // Owner is compared with equals here but with == in several listeners. The manage row
            // is shown only to the owner.
            if(this.group.getOwner() != null && this.group.getOwner().equals(Contact.self)) {
                this.manageRow.setVisibility(View.VISIBLE);
            } else {
                this.manageRow.setVisibility(View.GONE);
            }

            // Real-name groups hide the alias row and the invite row but keep the owner-transfer
            // row. Other groups hide the owner-transfer row, so each of the two self-edit dialogs
            // is reachable only in its own kind of group.
            if(this.group.isRealName()) {
                this.adminRow.setVisibility(View.GONE);
                this.inviteRow.setVisibility(View.GONE);
            } else {
                this.ownerTransferRow.setVisibility(View.GONE);
            }

            // An open group also hides the invite row unless isSelfNotAttacher is true.
            if(this.group.isOpen() && !this.group.isSelfNotAttacher()) {
                this.inviteRow.setVisibility(View.GONE);
            }

            // At this point the share row depends only on a share id. onResume narrows it to the
            // owner.
            if(this.group.hasShareId()) {
                this.shareRow.setVisibility(View.VISIBLE);
                this.shareRow.setOnClickListener(this.shareClickListener);
            }

            this.membersRow.setOnClickListener(this.membersClickListener);
            this.renameRow.setOnClickListener(this.renameClickListener);
            this.fenceRow.setOnClickListener(this.fenceClickListener);
            // Opens the alias dialog for self. ownerAliasClickListener asserts the group is not
            // real-name, which matches this row being hidden for real-name groups.
            this.adminRow.setOnClickListener(this.ownerAliasClickListener);
            // This row opens the department dialog for self, not the transfer picker.
            // departmentClickListener asserts the group is real-name, which matches this row being
            // hidden otherwise.
            this.ownerTransferRow.setOnClickListener(this.departmentClickListener);
            this.dissolveRow.setOnClickListener(this.dissolveClickListener);
            this.manageRow.setOnClickListener(this.manageClickListener);
            this.pollRow.setOnClickListener(this.pollClickListener);

            // The single action button serves both owner and member. quitClickListener and
            // quitOrDisband pick the path from ownership.
            this.actionButton.setOnClickListener(this.quitClickListener);
            this.publicCheckBox.setOnCheckedChangeListener(this.publicCheckListener);
            this.allowJoinCheckBox.setOnCheckedChangeListener(this.allowJoinCheckListener);
            this.notifyCheckBox.setOnCheckedChangeListener(this.notifyCheckListener);
            this.verifyCheckBox.setOnCheckedChangeListener(this.verifyCheckListener);
            this.shareRow.setOnClickListener(this.shareClickListener);
            this.adapter = new GroupInfoActivity.GroupMemberAdapter();
            this.memberGrid.setAdapter(this.adapter);
            // Item taps, context menus and raw touches are all routed through the fields below.
            this.memberGrid.setOnItemClickListener(this.itemClickListener);
            this.memberGrid.setOnCreateContextMenuListener(this.contextMenuListener);
            this.memberGrid.setOnTouchListener(this.touchListener);
            this.gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
                public boolean onSingleTapUp(MotionEvent var1) {
                    // A single tap schedules clearEditModeTask 300 ms later. A tap that reaches a
                    // grid item cancels it in itemClickListener, so only taps that hit no item end
                    // edit mode.
                    GroupInfoActivity.this.progressHandler.postDelayed(GroupInfoActivity.this.clearEditModeTask, 300L);
                    // Returning false leaves the touch to the grid, so item clicks and the
                    // long-press context menu still run.
                    return false;
                }

                public boolean onDown(MotionEvent var1) {
                    return false;
                }

                public void onShowPress(MotionEvent var1) {
                }

                public boolean onScroll(MotionEvent var1, MotionEvent var2, float var3, float var4) {
                    return false;
                }

                public void onLongPress(MotionEvent var1) {
                }

                public boolean onFling(MotionEvent var1, MotionEvent var2, float var3, float var4) {
                    return false;
                }
            });
            // Runs last, so membersRow is already bound when its visibility is set.
            this.refreshMemberCount();
        }
    }

    /**
     * The label uses the group's full member count, not the adapter's, whose grid is capped at 20
     * cells. With zero members the members row is hidden.
     */
    final void refreshMemberCount() {
        ((TextView)this.findViewById(R.id.text_member)).setText(String.format("全体成员（%d）", new Object[]{Integer.valueOf(this.group.getMemberCount())}));
        this.membersRow.setVisibility(this.group.getMemberCount() > 0?View.VISIBLE:View.GONE);
    }

    @Override
    protected void onCreate(Bundle var1) {
        super.onCreate(var1);
        // Registered in onCreate and removed in onDestroy, so change events reach this activity
        // only while it exists.
        Group.addChangedListener(this.groupChangeListener);
    }

    @Override
    protected void onResume() {
        // Re-evaluated on every resume. Only the owner sees the manage row, and the share row
        // needs both ownership and a share id. This replaces the initViews choice, which showed
        // share for any group with a share id.
        super.onResume();
        if(this.group.getOwner() != null && this.group.getOwner().equals(Contact.self)) {
            if(this.group.hasShareId()) {
                this.shareRow.setVisibility(View.VISIBLE);
            } else {
                this.shareRow.setVisibility(View.GONE);
            }

            this.manageRow.setVisibility(View.VISIBLE);
        } else {
            this.manageRow.setVisibility(View.GONE);
            this.shareRow.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no group change is delivered to a destroyed
        // activity.
        Group.removeChangedListener(this.groupChangeListener);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int var1, KeyEvent var2) {
        boolean var3;
        // Key code 4 is KeyEvent.KEYCODE_BACK. In edit mode Back leaves edit mode and consumes the
        // key instead of closing the screen.
        if(var1 == 4 && this.adapter.editMode) {
            this.adapter.editMode = false;
            this.adapter.notifyDataSetChanged();
            var3 = true;
        } else {
            var3 = super.onKeyDown(var1, var2);
        }

        return var3;
    }

    @Override
    public boolean onContextItemSelected(MenuItem var1) {
        // The item ids are the string resource ids that contextMenuListener used when it built the
        // menu. A menu is only built for member cells, so the position maps to a Contact.
        ContextMenu.ContextMenuInfo var2 = var1.getMenuInfo();
        if(var2 instanceof AdapterView.AdapterContextMenuInfo) {
            AdapterView.AdapterContextMenuInfo var3 = (AdapterView.AdapterContextMenuInfo)var2;
            final Contact var4 = (Contact)this.adapter.getItem(var3.position);
            switch(var1.getItemId()) {
                case R.string.menu_alias:
                    // After the alias dialog succeeds the grid is redrawn, since cells show each
                    // member's group display name.
                    showAliasDialog(this, this.progressHandler, this.group, var4, new SimpleCallback() {
                        public void onResult(Object var1) {
                            GroupInfoActivity.this.adapter.notifyDataSetChanged();
                        }
                    });
                    break;
                case R.string.menu_department:
                    showDepartmentDialog(this, this.progressHandler, this.group, var4, new SimpleCallback() {
                        public void onResult(Object var1) {
                            GroupInfoActivity.this.adapter.notifyDataSetChanged();
                        }
                    });
                    break;
                case R.string.menu_profile:
                    // The profile entry opens the contact detail screen for the long-pressed
                    // member.
                    Intent var5 = new Intent(this, ContactDetailActivity.class);
                    var5.putExtra("contact_id", var4.getContactId());
                    this.startActivity(var5);
            }
        }

        return true;
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public final void onItemClick(AdapterView<?> var1, View var2, int var3, long var4) {
            // Cancels the delayed edit-mode reset that onSingleTapUp posted for this same tap, so
            // a tap on a cell never also ends edit mode.
            GroupInfoActivity.this.progressHandler.removeCallbacks(GroupInfoActivity.this.clearEditModeTask);
            final Contact var2x = (Contact)GroupInfoActivity.this.adapter.getItem(var3);
            Intent var6;
            // A null item means one of the trailing cells after the members, the add cell first
            // and then the manage cell.
            if(var2x == null) {
                if(var3 == GroupInfoActivity.this.adapter.getMemberCount()) {
                    // The add cell opens the member picker with request code 0, and
                    // onActivityResult case 0 receives the chosen ids.
                    var6 = new Intent(GroupInfoActivity.this, GroupAddingMemberActivity.class);
                    var6.putExtra("cn.com.dormetra.groupid", GroupInfoActivity.this.group.getId());
                    GroupInfoActivity.this.startActivityForResult(var6, 0);
                } else if(var3 == GroupInfoActivity.this.adapter.getMemberCount() + 1 && Contact.self == GroupInfoActivity.this.group.getOwner()) {
                    GroupInfoActivity.this.adapter.editMode = !GroupInfoActivity.this.adapter.editMode;
                    GroupInfoActivity.this.adapter.notifyDataSetChanged();
                }
            } else if(GroupInfoActivity.this.adapter.editMode) {
                // In edit mode the owner can remove any member except the owner by tapping it.
                // Non-owners tapping in edit mode get no reaction.
                if(var2x != GroupInfoActivity.this.group.getOwner() && Contact.self == GroupInfoActivity.this.group.getOwner()) {
                    GroupInfoActivity.setAdminMember(GroupInfoActivity.this.progressHandler, GroupInfoActivity.this.group, var2x);
                }
            } else {
                // Outside edit mode a tapped member opens its contact detail screen.
                var6 = new Intent(GroupInfoActivity.this, ContactDetailActivity.class);
                var6.putExtra("contact_id", var2x.getContactId());
                GroupInfoActivity.this.startActivity(var6);
            }

        }
    };
    View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        public final void onCreateContextMenu(ContextMenu var1, View var2, ContextMenu.ContextMenuInfo var3) {
            if(var3 instanceof AdapterView.AdapterContextMenuInfo) {
                AdapterView.AdapterContextMenuInfo var4 = (AdapterView.AdapterContextMenuInfo)var3;
                Contact var5 = (Contact)GroupInfoActivity.this.adapter.getItem(var4.position);
                // Only the owner gets a context menu, and only on member cells. It offers the
                // profile, plus department for real-name groups or alias for all others.
                if(var5 != null && Contact.self == GroupInfoActivity.this.group.getOwner()) {
                    var1.setHeaderTitle(GroupInfoActivity.this.group.getMemberDisplayName(var5));
                    var1.add(0, R.string.menu_profile, 0, R.string.menu_profile);
                    if(GroupInfoActivity.this.group.isRealName()) {
                        var1.add(0, R.string.menu_department, 0, R.string.menu_department);
                    } else {
                        var1.add(0, R.string.menu_alias, 0, R.string.menu_alias);
                    }
                }
            }

        }
    };
    GestureDetector gestureDetector = null;
    /**
     * Hands every grid touch to gestureDetector, which is created in initViews before the grid can
     * receive touches.
     */
    @SuppressLint("ClickableViewAccessibility")
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        public final boolean onTouch(View var1, MotionEvent var2) {
            return GroupInfoActivity.this.gestureDetector.onTouchEvent(var2);
        }
    };
    /**
     * Posted by onSingleTapUp and cancelled by itemClickListener. It redraws only when edit mode
     * was actually on, avoiding a needless re-sort.
     */
    Runnable clearEditModeTask = new Runnable() {
        public final void run() {
            if(GroupInfoActivity.this.adapter.editMode) {
                GroupInfoActivity.this.adapter.editMode = false;
                GroupInfoActivity.this.adapter.notifyDataSetChanged();
            }

        }
    };
    /**
     * Builds the title as display name plus member count, e.g. "Team(5)". It opens the share-id
     * screen only when the group id is non-null.
     */
    private View.OnClickListener shareClickListener  = new View.OnClickListener() {
        public void onClick(View var1) {
            final String var2 = GroupInfoActivity.this.group.getId();
            String var3 = GroupInfoActivity.this.group.getDisplayName() + "(" + String.valueOf(GroupInfoActivity.this.group.getMemberCount()) + ")";
            if(var2 != null) {
                Intent var4 = new Intent(GroupInfoActivity.this, GroupShareIdActivity.class);
                var4.putExtra("groupid", var2);
                var4.putExtra("actionBarTitle", var3);
                GroupInfoActivity.this.startActivity(var4);
            }
        }
    };
    private View.OnClickListener fenceClickListener = new View.OnClickListener() {
        public void onClick(View var1) {
            Intent var2 = new Intent(GroupInfoActivity.this,FenceMapActivity.class);
            var2.putExtra("gid", GroupInfoActivity.this.group.getId());
            // The fence screen gets the group id under "gid" and type 1.
            var2.putExtra("type", 1);
            GroupInfoActivity.this.startActivity(var2);
        }
    };

    private View.OnClickListener membersClickListener = new View.OnClickListener() {
        public void onClick(View var1) {
            // Opens the full member list. The grid here shows at most 20 cells.
            Intent var2 = new Intent(GroupInfoActivity.this,GroupContactsActivity.class);
            var2.putExtra("groupid", GroupInfoActivity.this.group.getId());
            GroupInfoActivity.this.startActivity(var2);
        }
    };
    private View.OnClickListener renameClickListener = new View.OnClickListener() {
        public void onClick(View var1) {
            // In a real-name group only the owner may rename. Everyone else gets a toast and no
            // dialog.
            if(GroupInfoActivity.this.group.isRealName() && !GroupInfoActivity.this.group.isOwnerSelf()) {
                ViewUtils.showToast("此群为实名团队，只有群主可以修改群聊名称");
            } else if(CallLauncher.checkGroupMember(GroupInfoActivity.this.group, GroupInfoActivity.this.progressHandler, "")) {
                final String var2 = GroupInfoActivity.this.group.getName();
                final EditText var3 = new EditText(GroupInfoActivity.this);
                var3.setText(var2);
                // Puts the cursor at the end of the current name. The guard avoids calling
                // setSelection on an empty or null name.
                if(!TextUtils.isEmpty(var2)) {
                    var3.setSelection(var2.length());
                }

                (new AlertDialog.Builder(GroupInfoActivity.this)).setTitle(R.string.dialog_title_input_name).setView(var3).setOnCancelListener((DialogInterface.OnCancelListener)null).setNegativeButton(17039360, (DialogInterface.OnClickListener)null).setPositiveButton(17039370, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface var1, int which) {
                        final String var3x = var3.getText().toString().trim();
                        // The entry is trimmed first, so a name that differs only by surrounding
                        // spaces counts as unchanged and sends nothing.
                        if(!CommonUtils.isEqual(var3x, var2)) {
                            if(TextUtils.isEmpty(var3x)) {
                                ViewUtils.showToast("输入不能为空");
                            } else {
                                // 非单字节字符按两个长度计算
                                int var4 = 0;
                                if(var3x != null && !"".equals(var3x)) {
                                    int extra = 0;
                                    for(char ch : var3x.toCharArray()) {
                                        // A char counts once when casting it to byte and back
                                        // leaves it unchanged, as for every char from 0 to 127,
                                        // and otherwise adds one. Example: "ab群名" has length 4
                                        // plus 2 extra, giving 6.
                                        if((char)(byte)ch != ch) {
                                            extra++;
                                        }
                                    }
                                    var4 = var3x.length() + extra;
                                }
                                // The limit is 32 weighted units: 32 ASCII chars or 16 CJK chars
                                // pass, while 17 CJK chars give 34 and are rejected before any
                                // request.
                                if(var4 > 32) {
                                    ViewUtils.showToast("您输入的群名过长");
                                } else {
                                    // The progress shown here is closed by message 10001, which
                                    // both the success path and the failure path send.
                                    GroupInfoActivity.this.progressHandler.showProgressById(R.string.com_is_processing);
                                    HashMap var5 = new HashMap();
                                    var5.put("groupid", GroupInfoActivity.this.group.getId());
                                    var5.put("name", var3x);
                                    // The request carries only the group id and the new name.
                                    HttpApi.modifyGroup(true, var5, new JsonCallback() {
                                        public void onSuccess(JSONObject var1) {
                                            // Group name, header text and database row are updated
                                            // together on the UI thread, and only after the server
                                            // accepted the name.
                                            GroupInfoActivity.this.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    GroupInfoActivity.this.group.changeName(var3x, Contact.self);
                                                    GroupInfoActivity.this.nameText.setText(var3x);
                                                    PhoneCallDatabase.getInstance().updateGroup(GroupInfoActivity.this.group);
                                                }
                                            });
                                            // Sent right after posting the runnable. It does not
                                            // wait for the local update to finish.
                                            GroupInfoActivity.this.progressHandler.sendMessage(10001, (Object)null);
                                        }

                                        public void onFailure(int var1, JSONObject var2) {
                                            // On failure the local name stays as it was. Message
                                            // 10004 carries the action_failed string, then 10001
                                            // follows.
                                            GroupInfoActivity.this.progressHandler.sendMessage(10004, Integer.valueOf(R.string.action_failed));
                                            GroupInfoActivity.this.progressHandler.sendMessage(10001, (Object)null);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }).show();
            }
        }
    };
    private View.OnClickListener ownerAliasClickListener = new View.OnClickListener() {
        public void onClick(View var1) {
            // This row is hidden for real-name groups in initViews, so reaching here with one
            // breaks that layout rule.
            Assert.assertTrue(!GroupInfoActivity.this.group.isRealName());
            GroupInfoActivity.showAliasDialog(GroupInfoActivity.this, GroupInfoActivity.this.progressHandler, GroupInfoActivity.this.group, Contact.self, new SimpleCallback() {
                public void onResult(Object var1) {
                    // After the alias change the self line shows getMemberNickname. initViews
                    // filled it from getMemberDisplayName.
                    GroupInfoActivity.this.ownerText.setText(GroupInfoActivity.this.group.getMemberNickname(Contact.self));
                    GroupInfoActivity.this.adapter.notifyDataSetChanged();
                }
            });
        }
    };
    private View.OnClickListener manageClickListener = new View.OnClickListener() {
        public void onClick(View var1) {
            // The manage screen is reachable only through manageRow, which is visible to the owner
            // alone.
            Intent var2 = new Intent(GroupInfoActivity.this,GroupManageActivity.class);
            var2.putExtra("groupid", GroupInfoActivity.this.group.getId());
            GroupInfoActivity.this.startActivity(var2);
        }
    };
    private View.OnClickListener pollClickListener = new View.OnClickListener() {
        public void onClick(View var1) {
            Intent var2 = new Intent(GroupInfoActivity.this,GroupPollActivity.class);
            var2.putExtra("groupid", GroupInfoActivity.this.group.getId());
            GroupInfoActivity.this.startActivity(var2);
        }
    };
    private View.OnClickListener departmentClickListener = new View.OnClickListener() {
        public void onClick(View var1) {
            // This row is visible only for real-name groups, which the assertion restates.
            Assert.assertTrue(GroupInfoActivity.this.group.isRealName());
            GroupInfoActivity.showDepartmentDialog(GroupInfoActivity.this, GroupInfoActivity.this.progressHandler, GroupInfoActivity.this.group, Contact.self, new SimpleCallback() {
                public void onResult(Object var1) {
                    // The department dialog's callback passes the new remark string, which becomes
                    // the self department line.
                    String var2 = (String)var1;
                    GroupInfoActivity.this.noticeText.setText(var2);
                    GroupInfoActivity.this.adapter.notifyDataSetChanged();
                }
            });
        }
    };
    private View.OnClickListener dissolveClickListener = new View.OnClickListener() {
        public void onClick(View var1) {
            (new AlertDialog.Builder(GroupInfoActivity.this)).setTitle(R.string.dialog_title_clear_history).setMessage(R.string.dialog_message_clear_history).setNegativeButton(17039360, (DialogInterface.OnClickListener)null).setPositiveButton(17039370, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface var1, int var2) {
                    ChatSession var3 = ChatSession.findByGroup(GroupInfoActivity.this.group, false);
                    if(var3 != null) {
                        var3.clearHistory();
                    }

                }
            }).show();
        }
    };
    private View.OnClickListener ownerTransferClickListener = new View.OnClickListener() {
        public void onClick(View var1) {
            // Non-owners get a toast and no picker.
            if(!GroupInfoActivity.this.group.isOwnerSelf()) {
                GroupInfoActivity.this.progressHandler.showToast("您不是群主，不能转让");
            } else {
                ArrayList var2 = new ArrayList();
                // Self is always in the disabled list, so the owner cannot pick themselves.
                var2.add(Long.valueOf(Contact.self.getContactId()));
                /* 获取群成员*/
                ArrayList var3 = new ArrayList(GroupInfoActivity.this.group.getMembers());
                Iterator var4 = var3.iterator();

                while(var4.hasNext()) {
                    Contact var5 = (Contact)var4.next();
                    Logger.info(new Object[] { var5.getDisplayName() + "是否是盒子" + var5.isGroup() });
                    // 根据是否是group排除人
                    if(var5.isGroup()) {
                        var2.add(Long.valueOf(var5.getContactId()));
                    }
                }

                Intent var6 = new Intent(GroupInfoActivity.this, PickContactActivity.class);
                var6.putExtra("title", "选择新群主");
                var6.putExtra("disabledIdList", var2);
                var6.putExtra("groupid", GroupInfoActivity.this.group.getId());
                // Request code 1 routes the picked id to the transfer branch of onActivityResult.
                GroupInfoActivity.this.startActivityForResult(var6, 1);
            }

        }
    };

    private View.OnClickListener quitClickListener = new View.OnClickListener() {
        public void onClick(View var1) {
            (new AlertDialog.Builder(GroupInfoActivity.this)).setTitle(R.string.dialog_title_quit_group).setMessage(GroupInfoActivity.this.group.isOwnerSelf()? 
            		R.string.dialog_quit_group_message_2 : R.string.dialog_quit_group_message_1
            	).setNegativeButton(17039360, (DialogInterface.OnClickListener)null).setPositiveButton(17039370, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface var1, int var2) {
                    GroupInfoActivity.this.progressHandler.showProgressById(R.string.com_is_processing);
                    // Without flag 16, or in an open group, the group is left directly. Otherwise
                    // removeUserFromGroup is called first and quitOrDisband runs after it.
                    if(!GroupInfoActivity.this.group.hasFlag(16)) {
                        GroupInfoActivity.this.quitOrDisband();
                    } else if(GroupInfoActivity.this.group.isOpen()) {
                        GroupInfoActivity.this.quitOrDisband();
                    } else {
                        HttpApi.removeUserFromGroup(GroupInfoActivity.this.group, new JsonCallback() {
                            public void onSuccess(JSONObject var1) {
                                GroupInfoActivity.this.quitOrDisband();
                            }

                            public void onFailure(int var1, JSONObject var2) {
                                // Code -1 stops the quit and shows a network error. Any other
                                // failure code still goes on to leave the group.
                                if(var1 == -1) {
                                    GroupInfoActivity.this.progressHandler.dismissProgressWithMessageById(R.string.network_error_possibly);
                                } else {
                                    GroupInfoActivity.this.quitOrDisband();
                                }

                            }
                        });
                    }
                }
            }).show();
        }
    };

    CompoundButton.OnCheckedChangeListener publicCheckListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton var1, boolean var2) {
            // Stored only locally: the Group is updated and its database row saved at once, with
            // no server call.
            GroupInfoActivity.this.group.setFavourite(var2);
            PhoneCallDatabase.getInstance().updateGroup(GroupInfoActivity.this.group);
        }
    };
    CompoundButton.OnCheckedChangeListener allowJoinCheckListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton var1, boolean var2) {
            // Flag 8 is written and saved locally only, with no request.
            GroupInfoActivity.this.group.setFlag(8, var2);
            PhoneCallDatabase.getInstance().updateGroup(GroupInfoActivity.this.group);
        }
    };
    CompoundButton.OnCheckedChangeListener notifyCheckListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton var1, boolean var2) {
            // The checkbox was initialised from isShowNameInSession, and toggling it writes flag
            // 64 and saves the row locally.
            GroupInfoActivity.this.group.setFlag(64, var2);
            PhoneCallDatabase.getInstance().updateGroup(GroupInfoActivity.this.group);
        }
    };
    CompoundButton.OnCheckedChangeListener verifyCheckListener = new CompoundButton.OnCheckedChangeListener() {
        // Unlike the other checkboxes this toggle is confirmed by the server first. The checkbox
        // shows the new state at once and is reverted if the request fails.
        public void onCheckedChanged(final CompoundButton var1, final boolean var2) {
            final GroupInfoActivity me = GroupInfoActivity.this;
            final ProgressHandler handler = GroupInfoActivity.this.progressHandler;
            final Group group = me.group;
            final JsonCallback callback = new JsonCallback() {
                @Override
                public void onSuccess(JSONObject var1) {
                }
                @Override
                public void onFailure(int var1, JSONObject var2) {
                }
            };
            handler.showProgressById(R.string.com_is_processing);
            final JsonCallback jsonCb = new JsonCallback() {
                public void onSuccess(JSONObject var1) {
                    // Flag 16 changes locally only after success, so Group and database never
                    // claim a state the server rejected.
                    group.setFlag(16, var2);
                    PhoneCallDatabase.getInstance().updateGroup(group);
                    handler.sendMessage(10001, null);
                    if (callback != null) {
                        callback.onSuccess(var1);
                    }
                }
                public void onFailure(int var1, JSONObject var2x) {
                    // The failure message depends on the direction of the failed toggle, using
                    // var2, the requested state.
                    handler.sendMessage(10004, var2 ? R.string.about_open_verify_failed : R.string.about_close_verify_failed);
                    handler.sendMessage(10001, null);
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is detached around the revert. Otherwise setChecked
                            // would fire this listener again and send the opposite request.
                            me.verifyCheckBox.setOnCheckedChangeListener(null);
                            me.verifyCheckBox.setChecked(!var2);
                            me.verifyCheckBox.setOnCheckedChangeListener(me.verifyCheckListener);
                        }
                    });
                    if (callback != null) {
                        callback.onFailure(var1, var2x);
                    }
                }
            };
            // Checked calls addUserToGroup and unchecked calls removeUserFromGroup, both reporting
            // to jsonCb.
            if (var2) {
                HttpApi.addUserToGroup(true, group, jsonCb);
            } else {
                HttpApi.removeUserFromGroup(group, jsonCb);
            }
        }
    };

    CompoundButton.OnCheckedChangeListener unusedCheckListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton var1, boolean var2) {
            Assert.assertTrue(false);
        }
    };
    NotifyDispatcher.ChangeListener<Group> groupChangeListener = new NotifyDispatcher.ChangeListener<Group>() {
        public void onChanged(Group var1, int var2, Object[] var3) {
            // Events for any other Group instance are dropped, since the comparison is by
            // reference.
            if(var1 == GroupInfoActivity.this.group) {
                switch(var2) {
                    // Codes 2 and 102 become message 20102. Codes 121, 123, 131 and 132 become
                    // 20101, 122 becomes 20105, 133 becomes 20103 and 135 becomes 20104. The group
                    // code travels as the message object.
                    case 2:
                    case 102:
                        GroupInfoActivity.this.progressHandler.sendMessage(20102, Integer.valueOf(var2));
                        break;
                    case 121:
                    case 123:
                    case 131:
                    case 132:
                        Logger.info(new Object[]{"LSD", "changedListener监听到群成员有变化"});
                        GroupInfoActivity.this.progressHandler.sendMessage(20101, Integer.valueOf(var2));
                        break;
                    case 122:
                        GroupInfoActivity.this.progressHandler.sendMessage(20105, Integer.valueOf(var2));
                        break;
                    case 133:
                        // After sending 20103 control reaches default's break, so nothing more
                        // happens for 133.
                        GroupInfoActivity.this.progressHandler.sendMessage(20103, Integer.valueOf(var2));
                    default:
                        break;
                    case 135:
                        GroupInfoActivity.this.progressHandler.sendMessage(20104, Integer.valueOf(var2));
                }
            }

        }
    };

    /**
     * Grid cells are the sorted members first, then 0 to 2 trailing action cells, with the whole
     * grid capped at 20 cells.
     */
    final class GroupMemberAdapter extends BaseAdapter {
        /**
         * A sorted copy of the group's members, rebuilt on construction and on every
         * notifyDataSetChanged.
         */
        ArrayList<Contact> members;
        /* 编辑模式 */
        boolean editMode = false;
        LayoutInflater inflater;

        GroupMemberAdapter() {
            this.inflater = GroupInfoActivity.this.getLayoutInflater();
            // Sorting in the constructor means getCount and getItem are valid as soon as the
            // adapter is set on the grid.
            this.sortMembers();
        }

        private void sortMembers() {
            /* 加载成员列 */
            this.members = new ArrayList(GroupInfoActivity.this.group.getMembers());
            Collections.sort(this.members, new Comparator() {
                public final int compare(Object var1, Object var2) {
                    /* 群主在前，自己在后，其余按群内显示名排序 */
                    Contact me = (Contact)var1;
                    Contact other = (Contact)var2;
                    // rc starts at -1, so when me is the owner it sorts first. With owner O, self
                    // S and members B and A, the order is O, A, B, S.
                    int rc = -1;
                    if(me != GroupInfoActivity.this.group.getOwner()) {
                        if(other == GroupInfoActivity.this.group.getOwner()) {
                            rc = 1;
                        } else if(me == Contact.self) {
                            // Self sorts after every non-owner. When other is self and me is
                            // neither owner nor self, rc stays -1, so me goes first.
                            rc = 1;
                        } else if(other != Contact.self) {
                            String var4 = GroupInfoActivity.this.group.getMemberDisplayName(me);
                            String var3 = GroupInfoActivity.this.group.getMemberDisplayName(other);
                            // Display names are ordered by String.compareTo, which compares UTF-16
                            // code units, not locale collation.
                            rc = var4.compareTo(var3);
                        }
                    }

                    return rc;
                }
            });
        }
        /* 获取成员数 */
        @Override
        public final int getCount() {
            // Example: as owner with 3 members the count is 3 + 2 = 5. With 25 members it is
            // capped to 20.
            return Math.min(this.members.size() + this.getHeaderCount(), 20);
        }
        /* 成员之后附加的按钮格数 */
        private int getHeaderCount() {
            // The owner gets two trailing cells, add and manage. When isSelfAttacher is true there
            // are none, and everyone else gets only the add cell.
            return GroupInfoActivity.this.group.isOwnerSelf()?2:(GroupInfoActivity.this.group.isSelfAttacher()?0:1);
        }

        /**
         * Members actually shown, so the first trailing cell sits at this index. With the owner
         * and 25 members this is 20 - 2 = 18, so positions 18 and 19 are add and manage.
         */
        public final int getMemberCount() {
            return this.getCount() - this.getHeaderCount();
        }

        @Override
        public final Object getItem(int var1) {
            // Positions at or past getMemberCount return null, which callers use to tell trailing
            // cells from members.
            return var1 < this.getMemberCount()?this.members.get(var1):null;
        }

        @Override
        public final long getItemId(int var1) {
            return (long)var1;
        }

        /**
         * Reuses convertView through a GroupMemberViewHolder stored as its tag, so findViewById
         * runs only when a cell is first inflated.
         */
        @Override
        public final View getView(int var1, View var2, ViewGroup var3) {
            // 4 is View.INVISIBLE, which hides an icon but keeps its space, so cell sizes stay the
            // same.
            int visibility = 4;
            GroupInfoActivity.GroupMemberAdapter.GroupMemberViewHolder holder;
            if(var2 == null) {
                var2 = this.inflater.inflate(R.layout.item_member_grid, var3, false);
                holder = new GroupInfoActivity.GroupMemberAdapter.GroupMemberViewHolder();
                holder.contentLayout = (RelativeLayout)var2.findViewById(R.id.content_view);
                holder.avatarView = (RoundImageView)var2.findViewById(R.id.image_portrait);
                holder.nameText = (TextView)var2.findViewById(R.id.text_name);
                holder.selectIcon = (ImageView)var2.findViewById(R.id.icon_select);
                holder.adminIcon = (ImageView)var2.findViewById(R.id.icon_admin);
                var2.setTag(holder);
            } else {
                holder = (GroupInfoActivity.GroupMemberAdapter.GroupMemberViewHolder)var2.getTag();
            }

            final Contact member = (Contact)this.getItem(var1);
            // Records which member this recycled holder now shows. The avatar callback checks this
            // before drawing.
            holder.member = member;
            if(member == null) {
                holder.nameText.setText("");
                holder.selectIcon.setVisibility(visibility);
                holder.avatarView.setRectRadius(0.0F);
                // The first trailing cell gets the add icon and the second the manage icon. Square
                // corners set above tell these cells apart from rounded member avatars.
                if(var1 == this.getMemberCount()) {
                    holder.avatarView.setImageResource(R.drawable.icon_group_add);
                } else if(var1 == this.getMemberCount() + 1) {
                    holder.avatarView.setImageResource(R.drawable.icon_group_manage);
                }

                // Action cells are hidden while editing, so only members can be tapped for
                // removal.
                holder.contentLayout.setVisibility(this.editMode?visibility:0);
            } else {
                holder.contentLayout.setVisibility(0);
                holder.nameText.setText(GroupInfoActivity.this.group.getMemberDisplayName(member));
                // The select mark appears on every member except the owner while editing, matching
                // the cells itemClickListener lets the owner remove.
                holder.selectIcon.setVisibility(this.editMode && member != GroupInfoActivity.this.group.getOwner()?0:visibility);
                final GroupInfoActivity.GroupMemberAdapter.GroupMemberViewHolder holderRef = holder;
                member.getAvatarDrawable(GroupInfoActivity.this, new AsyncImageLoader.ImageLoadListener() {
                    public boolean onLoaded(BitmapDrawable var1, String var2, boolean var3) {
                        // The view may have been recycled for another member before the image
                        // arrived. In that case the drawable is dropped.
                        if(holderRef.member == member) {
                            holderRef.avatarView.setImageDrawable(var1);
                        }

                        return false;
                    }

                    public void onProgress(int var1) {
                        // While the avatar loads, a default icon chosen by the contact type is
                        // shown.
                        int var2 = Contact.defaultIcons.mapStatusToResource(member.getContactType());
                        holderRef.avatarView.setImageResource(var2);
                    }
                });
                holder.avatarView.setRectRadius(4.0F);
            }

            // The admin mark follows isMemberAttacher for the cell's item. Trailing cells pass
            // null here.
            if(GroupInfoActivity.this.group.isMemberAttacher(member)) {
                holder.adminIcon.setVisibility(0);
            } else {
                holder.adminIcon.setVisibility(8);
            }

            return var2;
        }

        @Override
        public final void notifyDataSetChanged() {
            // Every notification rebuilds the sorted list from the group, so the grid follows
            // membership changes.
            // The rebuild, the base notification and the redraw go to the UI thread, so this can be
            // called from network callbacks such as the one in inviteMembers.
            GroupInfoActivity.this.runOnUiThread(new Runnable() {
                public final void run() {
                    GroupInfoActivity.GroupMemberAdapter.this.sortMembers();
                    GroupInfoActivity.GroupMemberAdapter.super.notifyDataSetChanged();
                    GroupInfoActivity.this.findViewById(R.id.members_row).postInvalidate();
                }
            });
        }

        /**
         * Per-cell view references plus the member currently bound, stored as the convertView tag.
         */
        public final class GroupMemberViewHolder {
            RelativeLayout contentLayout;
            RoundImageView avatarView;
            TextView nameText;
            ImageView selectIcon;
            ImageView adminIcon;
            Contact member;

            public GroupMemberViewHolder() {
            }
        }
    }

    @Override
    protected void onActivityResult(int var1, int var2, Intent var3) {
        super.onActivityResult(var1, var2, var3);
        // -1 is Activity.RESULT_OK. Cancelled pickers are ignored.
        if(var2 == -1) {
            long[] var4;
            switch(var1) {
                // Request 0 comes from the add cell in itemClickListener.
                case 0:
                    var4 = var3.getLongArrayExtra("cn.com.dormetra.selected_contact_ids");
                    if(var4.length > 0) {
                        // The ids are turned into a set of contacts, so a duplicate pick is
                        // invited once.
                        final HashSet var7 = new HashSet(Contact.findByIds(var4));
                        boolean var6 = true;
                        String var5;
                        // For real-name groups a single contact failing isOwnedOrBoxed(true,
                        // false) triggers a confirm dialog. Its text says the invitee must agree,
                        // and also the owner when self is not the owner.
                        if(this.group.isRealName()) {
                            Iterator var8 = var7.iterator();

                            while(var8.hasNext()) {
                                Contact var9 = (Contact)var8.next();
                                if(!var9.isOwnedOrBoxed(true, false)) {
                                    var6 = false;
                                    break;
                                }
                            }

                            if(!var6) {
                                if(!this.group.isOwnerSelf()) {
                                    var5 = "实名团队需要群主和被邀请人都同意后才能进入。现在邀请？";
                                } else {
                                    var5 = "实名团队需要对方同意后才能进入。现在邀请？";
                                }

                                (new AlertDialog.Builder(this)).setTitle("邀请入群").setMessage(var5).setNegativeButton(17039360, (DialogInterface.OnClickListener)null).setPositiveButton("邀请", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface var1, int var2) {
                                        GroupInfoActivity.this.inviteMembers(var7);
                                    }
                                }).show();
                                // Returns so the invite runs only from the dialog's button, not
                                // also from the direct call below.
                                return;
                            }
                        }

                        // Non-real-name groups, or real-name groups where every pick passed the
                        // check, are invited at once.
                        this.inviteMembers(var7);
                    }
                    break;
                // Request 1 comes from the owner-transfer picker. Only a single selection whose
                // contact is found proceeds to the confirm dialog.
                case 1:
                    var4 = var3.getLongArrayExtra("cn.com.dormetra.selected_contact_ids");
                    if(var4.length == 1) {
                        final Contact var10 = Contact.findById(var4[0]);
                        if(var10 != null) {
                            DialogUtils.showAlertDialogAsyncWithMessage(this, "群主管理权转让", "确定将群主管理权转让给" + var10.getDisplayName() + "？转让后您将无法管理本群。", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface var1, int var2) {
                                    final ProgressHandler progressHandler = GroupInfoActivity.this.progressHandler;
                                    progressHandler.showProgress("正在转让群主管理权...");
                                    HashMap var3 = new HashMap();
                                    var3.put("groupid", GroupInfoActivity.this.group.getId());
                                    // The new owner is sent as its contact id string, together
                                    // with the group id.
                                    var3.put("owner", var10.getContactIdString());
                                    HttpApi.modifyGroup(true, var3, new JsonCallback() {
                                        public void onSuccess(JSONObject var1) {
                                            GroupInfoActivity.this.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    // Owner, database row, button label, grid order and
                                                    // member count are all updated after success, on the
                                                    // UI thread. The new owner sorts first in the grid.
                                                    GroupInfoActivity.this.group.setOwner(var10);
                                                    PhoneCallDatabase.getInstance().updateGroup(GroupInfoActivity.this.group);
                                                    GroupInfoActivity.this.actionButton.setText(GroupInfoActivity.this.group.isOwnerSelf()?R.string.btn_dismiss_group:R.string.btn_quit_group);
                                                    GroupInfoActivity.this.adapter.notifyDataSetChanged();
                                                    GroupInfoActivity.this.refreshMemberCount();
                                                }
                                            });
                                            // The success text is shown right after posting the UI
                                            // update. The failure path leaves the owner unchanged.
                                            progressHandler.dismissProgressWithMessage("转让成功");
                                        }

                                        public void onFailure(int var1, JSONObject var2) {
                                            progressHandler.dismissProgressWithMessage("操作失败，请重试");
                                        }
                                    });
                                }
                            });
                        }
                    }
            }

        }
    }

    /**
     * Shared by the direct path and the real-name confirm dialog in onActivityResult.
     */
    private void inviteMembers(HashSet<Contact> var1) {
        this.progressHandler.showProgress("正在添加群成员...");
        this.group.addMembers(var1, new JsonCallback() {
            public void onSuccess(JSONObject var1) {
                // Safe from a callback thread because the adapter's notifyDataSetChanged posts its
                // work to the UI thread.
                GroupInfoActivity.this.adapter.notifyDataSetChanged();
                GroupInfoActivity.this.progressHandler.sendMessage(10001, (Object)null);
            }

            public void onFailure(int var1, JSONObject var2) {
                // On failure the progress is closed with group_add_failed, and no local change is
                // made here.
                GroupInfoActivity.this.progressHandler.dismissProgressWithMessageById(R.string.group_add_failed);
            }
        });
    }

    /**
     * Removes member from the group on the server. Only on success is it also removed from the
     * local Group. It is static, so it depends only on the handler and group passed in.
     */
    public static void setAdminMember(final ProgressHandler progressHandler, final Group group, final Contact member) {
        progressHandler.showProgressById(R.string.com_is_processing);
        HttpApi.removeGroupMember(group, member, new JsonCallback() {
            public void onSuccess(JSONObject var1) {
                // removeMember is called with true. Any resulting change event reaches this screen
                // through groupChangeListener.
                group.removeMember(member, true);
                progressHandler.sendMessage(10001, (Object)null);
            }

            public void onFailure(int var1, JSONObject var2) {
                progressHandler.sendMessage(10004, Integer.valueOf(R.string.remove_member_failed));
                progressHandler.sendMessage(10001, (Object)null);
            }
        });
    }

    /**
     * Edits member's nickname within group. The caller's callback receives the new alias on the UI
     * thread after the server accepts it. Static, so it relies only on its arguments.
     */
    public static void showAliasDialog(final Activity activity, final ProgressHandler progressHandler, final Group group, final Contact member, final SimpleCallback callback) {
        final String currentAlias = group.getMemberNickname(member);
        DialogUtils.showInputDialogAsync(activity, activity.getString(R.string.dialog_title_input_alias), null, currentAlias, new InputValidator() {
            public boolean validate(final String newAlias) {
                // An unchanged alias sends nothing and shows no progress.
                if(!CommonUtils.isEqual(newAlias, currentAlias)) {
                    progressHandler.showProgressById(R.string.com_is_processing);
                    SimpleCallback var2 = new SimpleCallback() {
                        @Override
                        public void onResult(Object var1) {
                            group.setMemberNickname(member, (String)var1);
                            PhoneCallDatabase.getInstance().updateGroupMember(group, member);
                            if(callback != null) {
                                callback.onResult(var1);
                            }
                        }
                    };
                    HashMap var3 = new HashMap();
                    var3.put("groupid", group.getId());
                    var3.put("userid", String.valueOf(member.getContactId()));
                    var3.put("gnick", newAlias);
                    final SimpleCallback simpleCallback = var2;
                    // The alias is sent under the "gnick" key (group nickname). The nickname and the database row
                    // are updated only after success, and on the UI thread.
                    HttpApi.modifyMemberRemark(var3, new JsonCallback() {
                        public void onSuccess(JSONObject var1) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if(simpleCallback != null) {
                                        simpleCallback.onResult(newAlias);
                                    }

                                }
                            });
                            progressHandler.sendMessage(10001, (Object)null);
                        }

                        public void onFailure(int var1, JSONObject var2) {
                            progressHandler.sendMessage(10004, Integer.valueOf(R.string.group_modify_alias_error));
                            progressHandler.sendMessage(10001, (Object)null);
                        }
                    });
                }

                // Returns true whether or not a request was sent.
                return true;
            }
        });
    }

    /**
     * Same flow as showAliasDialog, but it edits the member remark, sent under "remark". Callers
     * use it as the department for real-name groups.
     */
    public static void showDepartmentDialog(final Activity activity, final ProgressHandler progressHandler, final Group group, final Contact member, final SimpleCallback callback) {
        final String currentRemark = group.getMemberRemark(member);
        // Real-name groups get the department title and all others the remark title.
        String var5 = !group.isRealName() ? activity.getString(R.string.dialog_title_input_remark) : "设置部门信息";

        DialogUtils.showInputDialogAsync(activity, var5, (String)null, currentRemark, new InputValidator() {
            public boolean validate(final String newRemark) {
                if(!CommonUtils.isEqual(newRemark, currentRemark)) {
                    progressHandler.showProgressById(R.string.com_is_processing);
                    SimpleCallback var2 = new SimpleCallback() {
                        @Override
                        public void onResult(Object var1) {
                            // Remark and database row change only once the server has accepted the
                            // new value.
                            group.setMemberRemark(member, (String)var1);
                            PhoneCallDatabase.getInstance().updateGroupMember(group, member);
                            if(callback != null) {
                                callback.onResult(var1);
                            }
                        }
                    };
                    HashMap var3 = new HashMap();
                    var3.put("groupid", group.getId());
                    var3.put("userid", String.valueOf(member.getContactId()));
                    var3.put("remark", newRemark);
                    final SimpleCallback simpleCallback = var2;
                    HttpApi.modifyMemberRemark(var3, new JsonCallback() {
                        public void onSuccess(JSONObject var1) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if(simpleCallback != null) {
                                        simpleCallback.onResult(newRemark);
                                    }

                                }
                            });
                            progressHandler.sendMessage(10001, (Object)null);
                        }

                        public void onFailure(int var1, JSONObject var2) {
                            // The failure message reuses the alias error string.
                            progressHandler.sendMessage(10004, Integer.valueOf(R.string.group_modify_alias_error));
                            progressHandler.sendMessage(10001, (Object)null);
                        }
                    });
                }

                return true;
            }
        });
    }

    /**
     * The owner disbands through dismissGroup and anyone else leaves through removeGroupMember for
     * self. Both paths end the same way on success.
     */
    final void quitOrDisband() {
    	
        // Ownership is tested by reference with Contact.self.
        if(this.group.getOwner() == Contact.self) {
            HttpApi.dismissGroup(this.group, new JsonCallback() {
                public void onSuccess(JSONObject var1) {
                    GroupInfoActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            // An open group stays known locally and only gets a text message in
                            // its chat. A private group drops self, is removed from Group's
                            // registry, and the screen closes.
                            if(GroupInfoActivity.this.group.isOpen()) {
                                ChatMessage.createGroupText(GroupInfoActivity.this.group, "您已退出公开群");
                            } else {
                                GroupInfoActivity.this.group.removeMember(Contact.self, true);
                                Group.removeGroup(GroupInfoActivity.this.group);
                            }
                            finish();
                        }
                    });
                    // Sent whether or not the posted runnable has finished, so the progress closes
                    // right away.
                    progressHandler.sendMessage(10001, (Object)null);
                }
                public void onFailure(int var1, JSONObject var2) {
                    // Failure code 404 is handled exactly like success, so the local group is
                    // still cleaned up and the screen closed.
                    if(var1 == 404) {
                        GroupInfoActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                if(GroupInfoActivity.this.group.isOpen()) {
                                    ChatMessage.createGroupText(GroupInfoActivity.this.group, "您已退出公开群");
                                } else {
                                    GroupInfoActivity.this.group.removeMember(Contact.self, true);
                                    Group.removeGroup(GroupInfoActivity.this.group);
                                }
                                finish();
                            }
                        });
                    } else {
                        // Other failures keep the screen open with a network error. Message 10001
                        // then closes the progress.
                        GroupInfoActivity.this.progressHandler.sendMessage(10004, Integer.valueOf(R.string.network_error_possibly));
                    }
                    progressHandler.sendMessage(10001, (Object)null);
                }
            });
        } else {
            // A non-owner leaves by removing self as a member. Its success and 404 handling mirror
            // the dismiss path above.
            HttpApi.removeGroupMember(this.group, Contact.self, new JsonCallback() {
                public void onSuccess(JSONObject var1) {
                    GroupInfoActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if(GroupInfoActivity.this.group.isOpen()) {
                                ChatMessage.createGroupText(GroupInfoActivity.this.group, "您已退出公开群");
                            } else {
                                GroupInfoActivity.this.group.removeMember(Contact.self, true);
                                Group.removeGroup(GroupInfoActivity.this.group);
                            }
                            finish();
                        }
                    });
                    progressHandler.sendMessage(10001, (Object)null);
                }

                public void onFailure(int var1, JSONObject var2) {
                    if(var1 == 404) {
                        GroupInfoActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                if(GroupInfoActivity.this.group.isOpen()) {
                                    ChatMessage.createGroupText(GroupInfoActivity.this.group, "您已退出公开群");
                                } else {
                                    GroupInfoActivity.this.group.removeMember(Contact.self, true);
                                    Group.removeGroup(GroupInfoActivity.this.group);
                                }
                                finish();
                            }
                        });
                    } else {
                        GroupInfoActivity.this.progressHandler.sendMessage(10004, Integer.valueOf(R.string.network_error_possibly));
                    }
                    progressHandler.sendMessage(10001, (Object)null);
                }
            });
        }
    }
}
