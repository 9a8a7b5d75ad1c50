package cn.com.dormetra.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import cn.com.dormetra.phonecall.ChatMessage;
import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.phonecall.PhoneCallDatabase;

import java.util.HashSet;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommonUtils;
import unnamed.DialogUtils;
import unnamed.HttpApi;
import unnamed.ViewUtils;

public class GroupCreatingActivity extends ContactSelectActivity {
    String groupName;
    View createButton;
    View createButtonAlt;
    View inviteButton;
    View checkboxContainer;
    CheckBox realNameCheckBox;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_group_selecting_measurable;
    }

    @Override
    public void initViews() {
        createButton = findViewById(R.id.btn_create_group);
        createButtonAlt = findViewById(R.id.btn_create_group_loc);
        inviteButton = findViewById(2131558691);
        checkboxContainer = findViewById(R.id.real_name_container);
        realNameCheckBox = (CheckBox) findViewById(R.id.cbox_real_name);
        super.initViews();
        inviteButton.setVisibility(View.GONE);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedContacts.size() > 0) {
                    progressHandler.showProgress(R.string.group_creation_wait);
                    Group group = new Group("", "");
                    group.setOwner(Contact.self);
                    group.setFlag(1, realNameCheckBox.isChecked());
                    for (Contact contact : selectedContacts) {
                        if (realNameCheckBox.isChecked()) {
                            group.addPendingMember(contact);
                        }else{
                            group.addMember(contact, "", "", false);
                        }
                    }

                    createGroupOnServer(group, false, new CommonUtils.SimpleCallback() {
                        @Override
                        public void onDone() {

                        }
                    });
                }
            }
        });
        createButtonAlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedContacts.size() > 0) {
                    progressHandler.showProgress(R.string.group_creation_wait);
                    Group group = new Group("", "");
                    group.setOwner(Contact.self);
                    group.setFlag(1, realNameCheckBox.isChecked());
                    for (Contact contact : selectedContacts) {
                        if (realNameCheckBox.isChecked()) {
                            group.addPendingMember(contact);
                        }else{
                            group.addMember(contact, "", "", false);
                        }
                    }

                    createGroupOnServer(group, false, new CommonUtils.SimpleCallback() {
                        @Override
                        public void onDone() {

                        }
                    });
                }
            }
        });
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInviteClicked();
            }
        });

        checkboxContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (realNameCheckBox.isEnabled()) {
                    realNameCheckBox.setChecked(!realNameCheckBox.isChecked());
                }
            }
        });
    }

    @Override
    public final void refreshOptionsMenu() {
        super.refreshOptionsMenu();
        createButton.setEnabled(selectedContacts.size() > 0);
        createButtonAlt.setEnabled(selectedContacts.size() > 0);
        inviteButton.setEnabled(selectedContacts.size() > 0);
    }

    @Override
    public final void confirmSelection() {
        HashSet<Contact> friends = new HashSet<Contact>();
        final HashSet<Contact> strangers = new HashSet<Contact>();
        for (Contact contact : selectedContacts) {
            if (contact.isOwnedOrBoxed(true, false)) {
                friends.add(contact);
            } else if (contact.isVisibleContact()) {
                friends.add(contact);
            } else {
                strangers.add(contact);
            }
        }
        if (friends.size() == 0 && selectedContacts.size() > 0) {
            String ownerName = ((Contact) selectedContacts.toArray()[0]).getDisplayName();
            if (strangers.size() > 1)
                ownerName += "等人";
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle("无法创建群聊")
                    .setMessage("您还不是" + ownerName + "的好友。请先向他们发送好友验证请求，通过后才能与他们创建群聊。是否现在发送？")
                    .setCancelable(false)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String inviteList = "";
                            for (Contact contact : strangers) {
                                inviteList += contact.getContactId() + ";";
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("addcontacts://" + inviteList));
                            startActivity(intent);
                        }
                    });
            builder.show();
        } else {
            if (realNameCheckBox.isChecked()) {
                DialogUtils.showInputDialogAsync(GroupCreatingActivity.this,
                        "团队名称",
                        "请输入实名团队名称：",
                        groupName,
                        new DialogUtils.InputValidator() {
                            @Override
                            public boolean validate(String input) {
                                boolean validInput = false;
                                if (input.length() == 0) {
                                    ViewUtils.showToast("请输入有效的群名称");
                                } else {
                                    int wordLength = 0;
                                    if (input != null && !"".equals(input)) {
                                        int len = input.length();
                                        char[] ch = input.toCharArray();
                                        for (int i = 0; i < ch.length; i++) {
                                            char c = ch[i];
                                            // characters outside one byte count twice
                                            if ((char) (byte) c != c) {
                                                len++;
                                            }
                                        }
                                        wordLength = len;
                                    }
                                    if (wordLength > 32) {
                                        ViewUtils.showToast("您输入的群名过长");
                                    } else {
                                        groupName = input;
                                        createGroupRequest(friends, strangers, input);
                                        validInput = true;
                                    }
                                }
                                return validInput;
                            }
                        });
            } else {
                createGroupRequest(friends, strangers, "");
            }
        }
    }

    private void createGroupRequest(final HashSet<Contact> friends, final HashSet<Contact> strangers, final String groupName) {
        progressHandler.showProgress(R.string.group_creation_wait);

        Group group = new Group("", groupName);
        group.setOwner(Contact.self);
        group.setFlag(1, realNameCheckBox.isChecked());
        group.setFlag(64, true);
            for (Contact contact : friends) {
                if (realNameCheckBox.isChecked()) {
                    group.addPendingMember(contact);
                }else{
                    group.addMember(contact, "", "", false);
            }
        }

        createGroupOnServer(group, false, new CommonUtils.SimpleCallback() {
            @Override
            public void onDone() {
                Intent intent = new Intent(GroupCreatingActivity.this, SessionActivity.class);
                intent.putExtra("id", ChatSession.findByGroup(group, true).getId());
                startActivity(intent);
                if (strangers.size() > 0) {

                    StringBuilder content = new StringBuilder("您无法邀请未将您加为好友的用户进入群聊，请先向");
                    int i=0;
                    for (Contact contact : strangers) {
                        if (i > 0) {
                            content.append("、");
                        }
                        String name = contact.getDisplayName();
                        content.append(String.format(Locale.getDefault(),
                                "<a href=\"addcontact://%d\">%s</a>",
                                contact.getContactId(),
                                name));
                        i++;
                    }
                    content.append("发送好友验证请求，对方通过后才能加入群聊。");
                    ChatMessage.createGroupText(group, content.toString(), '\u0001');
                }
            }
        });
    }

    void onInviteClicked() {
    }

    void createGroupOnServer(final Group group, final boolean addUsers, final CommonUtils.SimpleCallback callback) {
        HttpApi.createGroup(group, new HttpApi.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    String groupid = json.getString("groupid");
                    // Remove previous existing group
                    Group g = Group.findGroupById(groupid);
                    if (g != null) {
                        Group.removeGroup(g);
                    }
                    group.setId(groupid);
                    PhoneCallDatabase cdb = PhoneCallDatabase.getInstance();
                    cdb.saveGroup(group);
                    cdb.saveGroupMembers(group);
                    if (group.isRealName()) {
                        ChatMessage.createGroupText(group, "创建实名团队成功");
                        group.setFlag(16, true);
                        cdb.updateGroup(group);
                    } else if (!group.isRealName()) {
                        ChatMessage.createGroupText(group, "创建会议群成功");
                    } else if (addUsers) {
                        HttpApi.addUserToGroup(false, group, new HttpApi.JsonCallback() {
                            @Override
                            public void onSuccess(JSONObject json) {
                                group.setFlag(16, true);
                                PhoneCallDatabase.getInstance().updateGroup(group);
                            }

                            @Override
                            public void onFailure(int status, JSONObject json) {
                            }
                        });
                    }
                    if (callback != null) {
                        callback.onDone();
                    }
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressHandler.sendMessage(10003, R.string.create_group_failure);
                    Group.removeGroup(group);
                } finally {
                    progressHandler.sendMessage(10001, null);
                }
            }

            @Override
            public void onFailure(int status, JSONObject json) {
                if (status == 413) {
                    progressHandler.showError("您所创建的实名团队数目超过限制");
                } else {
                    progressHandler.showError(R.string.create_group_failure);
                }
                Group.removeGroup(group);
            }
        });
    }
}
