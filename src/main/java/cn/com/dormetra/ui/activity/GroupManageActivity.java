/*
 * Lets the user manage one group, found from the "groupid" extra. The screen shows whether a share
 * account and conference authority are on, which contacts are the main classroom and main lecturer
 * devices, and how many members await approval or confirmation. Each switch or row sends a server
 * request through HttpApi or GroupSubmitHelper. Only on success is the change copied into the
 * shared Group object, saved with PhoneCallDatabase and shown in the label, and a failed switch
 * request flips the switch back. Contact picks come back through onActivityResult under request
 * codes 1, 2 or 3, and group change events are forwarded as messages to handleResult, which
 * recounts pending members or closes the screen.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.CallSchedule;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.phonecall.PhoneCallDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

import unnamed.CallSessionHolder;
import unnamed.DialogUtils;
import unnamed.HttpApi;
import unnamed.JsonUtils;
import unnamed.Logger;
import unnamed.NotifyDispatcher;
import unnamed.RequestCallbacks;
import unnamed.GroupSubmitHelper;
import unnamed.ThreadUtils;
import unnamed.ViewUtils;

public class GroupManageActivity extends BaseActivity {

    @BindView(R.id.switch_openShareid) CheckBox switchOpenShareid; // 开通群账号
    @BindView(R.id.switch_openConfAuthority) CheckBox switchOpenConfAuthority;
    @BindView(R.id.layout_pendingMembers) View layoutPendingMenbers; // 群成员审批代码块
    @BindView(R.id.layout_transfer_owner) View layoutTransferOwner; // 转让群主
    @BindView(R.id.layout_openShareid) View layoutOpenShareId; // 开通群账号
    @BindView(R.id.layout_setMainClass) View layoutSetMainClass;
    @BindView(R.id.layout_setMainLecture) View layoutSetMainLecture;
    @BindView(R.id.tv_mainClass) TextView tvMainClass;
    @BindView(R.id.tv_mainLecture) TextView tvMainLecture;

    /**
     * The group being managed. Every listener reads its id and writes accepted changes into this
     * same object, which groupChangedListener compares by identity.
     */
    private Group group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manage);
        ButterKnife.bind(this);
        // Registered before any views are filled; onDestroy removes it so group events stop
        // reaching this screen once it is destroyed.
        Group.addChangedListener(groupChangedListener);

        Intent intent = getIntent();
        String groupId = intent.getStringExtra("groupid");
        // With no "groupid" extra the field stays unset, and everything below reads group, so
        // callers must pass the id of a known group.
        if (!TextUtils.isEmpty(groupId)) {
            group = Group.findGroupById(groupId);
        }

        setupViews();

        // Real-name groups show the pending-members row instead of the share-account row, and
        // other groups show the reverse, so exactly one of the two rows is visible.
        if (group.isRealName()) {
            layoutPendingMenbers.setVisibility(View.VISIBLE);
            layoutOpenShareId.setVisibility(View.GONE);
        } else {
            layoutPendingMenbers.setVisibility(View.GONE);
            layoutOpenShareId.setVisibility(View.VISIBLE);
        }

        // The switches are set here, before their listeners are attached further down, so this
        // initial state does not start a server request.
        switchOpenShareid.setChecked(group.hasShareId());
        switchOpenConfAuthority.setChecked(group.isOpenConfAuthority());

        // A null or empty id shows the not-set label; otherwise the stored contact id text is
        // looked up to show that contact's display name. The main lecturer below follows the same
        // rule.
        if (group.getMainClassID() == null || group.getMainClassID().length() == 0) {
            tvMainClass.setText("未设置");
        } else {
            Contact contactMainClass = Contact.findByIdText(group.getMainClassID());
            tvMainClass.setText(contactMainClass.getDisplayName());
        }
        // 主讲人机位
        if (group.getMainLecturID() == null || group.getMainLecturID().length() == 0) {
            tvMainLecture.setText("未设置");
        } else {
            Contact contactMainLecture = Contact.findByIdText(group.getMainLecturID());
            tvMainLecture.setText(contactMainLecture.getDisplayName());
        }

        // Attached last, after all initial values are in place; from here on each user toggle or
        // tap starts a request or a picker.
        switchOpenShareid.setOnCheckedChangeListener(shareIdCheckListener);
        switchOpenConfAuthority.setOnCheckedChangeListener(confAuthorityCheckListener);
        layoutPendingMenbers.setOnClickListener(pendingMembersClickListener);
        layoutTransferOwner.setOnClickListener(transferOwnerClickListener);
        layoutSetMainClass.setOnClickListener(setMainClassClickListener);
        layoutSetMainLecture.setOnClickListener(setMainLectureClickListener);


    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_group_manage;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume so the count reflects changes made on the pending-members
        // screen opened from this one.
        refreshPendingCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Group.removeChangedListener(groupChangedListener);
    }

    /**
     * Opens the pending-members list for this group, passing its id under the same "groupid" key
     * this screen reads.
     */
    View.OnClickListener pendingMembersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(GroupManageActivity.this, GroupPendingMembersActivity.class);
            intent.putExtra("groupid", group.getId());
            startActivity(intent);
        }
    };

    /**
     * Toggling the share switch enables or disables the group's share account on the server. The
     * new state is stored locally only once the server agrees.
     */
    CompoundButton.OnCheckedChangeListener shareIdCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            String groupId = group.getId();
            HttpApi.JsonCallback resultCallback = new HttpApi.JsonCallback() {
                @Override
                public void onSuccess(final JSONObject response) {
                    // Callbacks may arrive off the UI thread, so view and group changes are posted
                    // to the main thread.
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The switch already shows isChecked, so this fires no change event.
                            // The "shareid" from the response, or null when it is absent, replaces
                            // the group's share id and is saved.
                            switchOpenShareid.setChecked(isChecked);
                            group.setShareId(JsonUtils.optString(response, "shareid", null));
                            PhoneCallDatabase.getInstance().updateGroup(group);
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, JSONObject response) {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is removed while the switch is flipped back, because
                            // otherwise the revert would fire this listener and send the opposite
                            // request; it is attached again right after.
                            switchOpenShareid.setOnCheckedChangeListener(null);
                            switchOpenShareid.setChecked(!isChecked);
                            switchOpenShareid.setOnCheckedChangeListener(shareIdCheckListener);
                            ViewUtils.showToast("操作失败，请重试");
                        }
                    });
                }
            };
            if (isChecked) {
                HttpApi.enableGroupShare(groupId, resultCallback);
            } else {
                HttpApi.disableGroupShare(groupId, resultCallback);
            }
        }
    };

    /**
     * Follows the same pattern as the share switch. It submits "NC" when turned on and "UC" when
     * turned off, stores flag 512 as isChecked on success, and reverts the switch with a toast on
     * failure.
     */
    CompoundButton.OnCheckedChangeListener confAuthorityCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            String groupId = group.getId();
            RequestCallbacks.EmptyCallback resultCallback = new RequestCallbacks.EmptyCallback() {
                @Override
                protected void onSuccessSimple() {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            group.setFlag(512, isChecked);
                            PhoneCallDatabase.getInstance().updateGroup(group);
                            switchOpenConfAuthority.setChecked(isChecked);
                        }
                    });
                }

                @Override
                protected void onFailureCode(int code) {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewUtils.showToast("设置失败");
                            switchOpenConfAuthority.setOnCheckedChangeListener(null);
                            switchOpenConfAuthority.setChecked(!isChecked);
                            switchOpenConfAuthority.setOnCheckedChangeListener(confAuthorityCheckListener);
                        }
                    });
                }
            };
            if (isChecked) {
                GroupSubmitHelper.submit(groupId, "NC", resultCallback);
            } else {
                GroupSubmitHelper.submit(groupId, "UC", resultCallback);
            }
        }
    };

    /**
     * Only the group owner may transfer. The picker is started with request code 1 and a list of
     * contact ids it should not offer.
     */
    private View.OnClickListener transferOwnerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!group.isOwnerSelf()) {
                progressHandler.showMessage("您不是群主，不能转让");
                return;
            }

            Intent intent = new Intent(GroupManageActivity.this, PickContactActivity.class);
            intent.putExtra("title", "选择新群主");
            // The user's own id is always disabled, so the current owner cannot pick themself.
            ArrayList<Long> disabled = new ArrayList<>();
            disabled.add(Contact.self.getContactId());
            ArrayList<Contact> members = new ArrayList<>(group.getMembers());
            for (Contact member : members) {//盒子不能作群主
                Object[] objects = new Object[1];
                objects[0] = member.getDisplayName() + "是否是盒子" + member.isGroup();
                Logger.info(objects);
                // In a real-name group every member whose isGroup() is true is also disabled; in
                // other groups only self is disabled. Each member is logged either way.
                if (group.isRealName()) {
                    if (member.isGroup()) disabled.add(member.getContactId());
                }
            }
            intent.putExtra("disabledIdList", disabled);
            intent.putExtra("groupid", group.getId());
            startActivityForResult(intent, 1);
        }
    };

    /**
     * Owner only. Opens the picker with "boxtype" set under request code 2, and the result goes to
     * setMainTarget as the main classroom.
     */
    private View.OnClickListener setMainClassClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!group.isOwnerSelf()) {
                progressHandler.showMessage("您不是群主，没有权限设置");
                return;
            }
            Intent intent = new Intent(GroupManageActivity.this, PickContactActivity.class);
            intent.putExtra("title", "选择主教室");
            intent.putExtra("boxtype", true);
            intent.putExtra("groupid", group.getId());
            startActivityForResult(intent, 2);
        }
    };
    /**
     * Same as the main classroom row, but under request code 3, so the pick is applied as the main
     * lecturer.
     */
    private View.OnClickListener setMainLectureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!group.isOwnerSelf()) {
                progressHandler.showMessage("您不是群主，没有权限设置");
                return;
            }

            Intent intent = new Intent(GroupManageActivity.this, PickContactActivity.class);
            intent.putExtra("title", "选择主讲人机位");
            intent.putExtra("boxtype", true);
            intent.putExtra("groupid", group.getId());
            startActivityForResult(intent, 3);

        }
    };

    /**
     * Tells setMainTarget which of the group's two main roles a pick applies to, and so which
     * request field and label it changes.
     */
    public enum MainRoleType {
        MAINCLASSROOM, //主教室
        MAINCLECTURER //主讲人机位
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored for all three request codes.
        if (resultCode != Activity.RESULT_OK) return;
        final long[] newOwnerIds;
        final Contact newOwner;
        switch (requestCode) {
            case 1:
                newOwnerIds = data.getLongArrayExtra("cn.com.dormetra.selected_contact_ids");
                // A transfer needs exactly one selected id that resolves to a known contact; any
                // other result does nothing. The transfer runs only after the user confirms the
                // dialog.
                if (newOwnerIds.length == 1) {
                    newOwner = Contact.findById(newOwnerIds[0]);
                    if (newOwner != null) {

                        DialogUtils.showAlertDialogAsyncWithMessage(this, "群主管理权转让",
                                "确定将群主管理权转让给" + newOwner.getDisplayName() + "？转让后您将无法管理本群。",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        transferOwner(newOwner);
                                    }
                                });

                    }
                }
                break;
            case 2: {
                setMainTarget(MainRoleType.MAINCLASSROOM, data);
            }
            break;
            case 3: {
                setMainTarget(MainRoleType.MAINCLECTURER, data);
            }
            break;
            default:
        }
    }

    /**
     * Applies a picker result to one role. If the picker reports the empty choice, the role is
     * cleared by sending an empty string; otherwise exactly one selected contact is needed and its
     * id string is sent. For example, a main-classroom pick of one contact sends {groupid,
     * mainclassroom: its id}, and on success the id is stored, the group is saved and the
     * contact's name is shown.
     */
    private void setMainTarget(final MainRoleType role, Intent data) {
        boolean isSelectNullBoxType = data.getBooleanExtra("isSelectNullBoxType", false);
        final long[] newOwnerIds = data.getLongArrayExtra("cn.com.dormetra.selected_contact_ids");
        if (isSelectNullBoxType) {
            // The request is started from a background thread named "selectClassroom", and the
            // result is applied back on the main thread.
            ThreadUtils.execute("selectClassroom", new Runnable() {
                @Override
                public void run() {
                    final HashMap<String, Object> params = new HashMap<>();
                    params.put("groupid", group.getId());
                    if (role == MainRoleType.MAINCLASSROOM) {
                        params.put("mainclassroom", "");
                    } else if (role == MainRoleType.MAINCLECTURER) {
                        params.put("mainlecturer", "");
                    }
                    HttpApi.modifyGroup(false, params, new HttpApi.JsonCallback() {
                        @Override
                        public void onSuccess(final JSONObject obj) {
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Clearing stores an empty id, which onCreate later shows as
                                    // not set.
                                    if (role == MainRoleType.MAINCLASSROOM) group.setMainClassID(""); else group.setMainLecturID("");
                                    PhoneCallDatabase.getInstance().updateGroup(group);
                                    if (role == MainRoleType.MAINCLASSROOM) {
                                        tvMainClass.setText("未设置");
                                    } else if (role == MainRoleType.MAINCLECTURER) {
                                        tvMainLecture.setText("未设置");
                                    }
                                }
                            });

                        }

                        @Override
                        public void onFailure(final int statusCode, final JSONObject response) {

                        }
                    });
                }
            });
        } else {
            // More or fewer than one selection leaves the role unchanged.
            if (newOwnerIds.length == 1) {
                final Contact selected = Contact.findById(newOwnerIds[0]);

                ThreadUtils.execute("selectClassroom", new Runnable() {
                    @Override
                    public void run() {
                        final HashMap<String, Object> params = new HashMap<>();
                        params.put("groupid", group.getId());
                        if (role == MainRoleType.MAINCLASSROOM) {
                            params.put("mainclassroom", selected.getContactIdString());
                        } else if (role == MainRoleType.MAINCLECTURER) {
                            params.put("mainlecturer", selected.getContactIdString());
                        }
                        HttpApi.modifyGroup(false, params, new HttpApi.JsonCallback() {
                            @Override
                            public void onSuccess(final JSONObject obj) {
                                ThreadUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (role == MainRoleType.MAINCLASSROOM) group.setMainClassID(selected.getContactIdString()); else group.setMainLecturID(selected.getContactIdString());
                                        PhoneCallDatabase.getInstance().updateGroup(group);
                                        if (role == MainRoleType.MAINCLASSROOM) {
                                            tvMainClass.setText(selected.getDisplayName());
                                        } else if (role == MainRoleType.MAINCLECTURER) {
                                            tvMainLecture.setText(selected.getDisplayName());
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(final int statusCode, final JSONObject response) {

                            }
                        });
                    }
                });

            }
        }

    }

    /**
     * Sends the new owner's id for this group while a progress indicator is shown. On success the
     * local group gets the new owner, is saved and this screen closes, and the progress is hidden
     * with a success or failure message.
     */
    protected final void transferOwner(final Contact newOwner) {
        progressHandler.showProgress("正在转让群主管理权...");
        HashMap<String, Object> params = new HashMap<>();
        params.put("groupid", group.getId());
        params.put("owner", newOwner.getContactIdString());
        HttpApi.modifyGroup(true, params, new HttpApi.JsonCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        group.setOwner(newOwner);
                        PhoneCallDatabase.getInstance().updateGroup(group);
                        finish();
                        refreshPendingCount();
                    }
                });
                progressHandler.hideProgress("转让成功");
            }

            @Override
            public void onFailure(int statusCode, JSONObject obj) {
                progressHandler.hideProgress("操作失败，请重试");
            }
        });
    }

    /**
     * Counts invited contacts plus pending members. Invited contacts are collected from every call
     * schedule returned for the group, skipping members and pending members, and the set keeps
     * each contact once across schedules. Example: schedules naming A, B and A again, with B
     * already a member, plus two pending members, give 1 + 2 = 3.
     */
    private void refreshPendingCount() {
        TextView tvPendingCount = (TextView) findViewById(R.id.tv_pending_members_count);
        // invited contacts that are neither members nor pending members yet
        HashSet<Contact> invited = new HashSet<>();
        for (CallSchedule invite : CallSchedule.queryByAccount(group, true)) {
            for (CallSessionHolder holder : invite.getItems()) {
                Contact friend = holder.getCallSession();
                if (!group.containsMember(friend) && !group.isPendingMember(friend)) {
                    invited.add(friend);
                }
            }
        }
        tvPendingCount.setText(String.format("待批准/待确认成员（%d）",
                invited.size() + group.getPendingMembers().size()));
    }

    /**
     * Handles messages posted by groupChangedListener: 20101 recounts pending members and 20102
     * closes the screen. Other codes do nothing here.
     */
    @Override
    public final void handleResult(Message msg) {
        switch (msg.what) {
            case 20101:
                refreshPendingCount();
                break;
            case 20102:
                finish();
                break;
        }
    }

    /**
     * Reacts only to events for this screen's own group object, compared by identity. The
     * parameter hides the field, so the field is reached through GroupManageActivity.this.
     */
    NotifyDispatcher.ChangeListener<Group> groupChangedListener = new NotifyDispatcher.ChangeListener<Group>() {
        @Override
        public void onChanged(Group group, int type, Object[] params) {
            if (group == GroupManageActivity.this.group) {
                // forward the event to the UI handler
                switch (type) {
                    // Types 2 and 102 lead to closing, 121 and 123 lead to a recount, and 122 and
                    // 135 are posted as 20105 and 20104. The event type travels as the message
                    // payload.
                    case 2:
                    case 102:
                        progressHandler.postMessage(20102, Integer.valueOf(type));
                        break;
                    case 121:
                    case 123:
                        Logger.info("LSD", "changedListener监听到群成员有变化");
                        progressHandler.postMessage(20101, Integer.valueOf(type));
                        break;
                    case 122:
                        progressHandler.postMessage(20105, Integer.valueOf(type));
                        break;
                    case 135:
                        progressHandler.postMessage(20104, Integer.valueOf(type));
                        break;
                }
            }
        }
    };
}
