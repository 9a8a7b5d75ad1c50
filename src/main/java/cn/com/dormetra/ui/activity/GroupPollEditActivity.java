/*
 * Edits one poll of a group, either a new one or an existing one picked by type. onCreate resolves
 * the group from the "groupid" extra, loads or creates the poll, fills the views from it and wires
 * the row click listeners. Choice dialogs and two picker screens write the user's choices straight
 * into the poll and its views, and the pickers return through onActivityResult by request code.
 * The save action in the options menu checks name, time, members and terminal in that order, then
 * adds or updates the poll through Group and closes.
 */
package cn.com.dormetra.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.dormetra.phonecall.CallDetail;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;

import java.util.ArrayList;

import unnamed.JsonHelper;
import com.google.gson.JsonArray;
import unnamed.MenuDialog;
import com.google.gson.JsonElement;
import unnamed.ViewUtils;

public class GroupPollEditActivity extends BaseActivity {
    @BindView(R.id.rl_group_poll)
    RelativeLayout rlGroupPoll;

    @BindView(R.id.rl_group_poll_type)
    RelativeLayout rlGroupPollType;

    @BindView(R.id.rl_group_poll_time)
    RelativeLayout rlGroupPollTime;

    @BindView(R.id.rl_group_poll_terminal)
    RelativeLayout rlGroupPollTerminal;

    @BindView(R.id.rl_group_poll_num)
    RelativeLayout rlGroupPollNum;

    @BindView(R.id.et_group_poll_name)
    EditText etGroupPollName;

    @BindView(R.id.tv_group_poll_type)
    TextView tvGroupPollType;

    @BindView(R.id.tv_group_poll_time)
    TextView tvGroupPollTime;

    @BindView(R.id.tv_group_poll_terminal)
    TextView tvGroupPollTerminal;

    @BindView(R.id.tv_group_poll_num)
    TextView tvGroupPollNum;

    boolean isNewPoll;
    /**
     * Poll type from the intent. -1 means create; any other value selects an existing poll and
     * later decides between add and update on save.
     */
    int pollType;
    /**
     * The poll being edited: every picker and dialog writes into it, and save hands it to Group.
     */
    CallDetail poll;
    private Group pollManager;

    /**
     * Raw ids from the member picker, kept alongside the JSON form stored in the poll.
     */
    long[] selectedContactIds;
    JsonArray contactIdCollection;

    /**
     * Member ids offered back to the picker as its current selection.
     */
    ArrayList<Long> selectedIdList;

    //==================================================
    //================ Activity Override ===============

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_poll_edit);
        // Binding must come before any view access below, because the bound fields stay null until
        // then.
        ButterKnife.bind(this);
        super.initView();

        Intent intent = getIntent();
        String pollGroupId = intent.getStringExtra("groupid");
        pollType = intent.getIntExtra("GroupPollType", -1);
        if (!TextUtils.isEmpty(pollGroupId)) {
            pollManager = Group.findGroupById(pollGroupId);
        }
        // A missing or empty group id leaves pollManager null. finish() does not stop this method,
        // so the else branch keeps the rest from running.
        if (pollManager == null) {
            finish();
        } else {
            etGroupPollName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Any edit makes the name bold, matching how chosen values are shown bold
                    // elsewhere on this screen.
                    etGroupPollName.getPaint().setFakeBoldText(true);
                }
            });
            // -1 starts a blank poll; otherwise the poll stored under this type is loaded and
            // shown.
            if (pollType == -1) {
                poll = new CallDetail();
            } else {
                poll = pollManager.getPollByType(pollType);
                etGroupPollName.setText(poll.getName());
                etGroupPollName.requestFocus();
                etGroupPollName.getPaint().setFakeBoldText(true);
                // The poll's fields carry this screen's values: number holds the time label,
                // normalizedNumber the terminal name, countryIso the member-count label, direction
                // the split count and lookupKey the member ids as JSON.
                tvGroupPollTime.setText(poll.getNumber());
                tvGroupPollTime.getPaint().setFakeBoldText(true);
                tvGroupPollTerminal.setText(poll.getNormalizedNumber());
                tvGroupPollTerminal.getPaint().setFakeBoldText(true);
                tvGroupPollNum.setText(poll.getCountryIso());
                tvGroupPollNum.getPaint().setFakeBoldText(true);
                // Direction 0 shows the picture-in-picture label. Any other value shows the number
                // plus the split suffix, so 4 shows "4分屏".
                if (poll.getDirection() == 0) {
                    tvGroupPollType.setText("画中画");
                } else {
                    tvGroupPollType.setText(poll.getDirection() + "分屏");
                }
                tvGroupPollType.getPaint().setFakeBoldText(true);
                // Built here when editing. For a new poll it stays null until members are picked.
                selectedIdList = new ArrayList<>();
                if (!TextUtils.isEmpty(poll.getLookupKey())) {
                    // The key is a JSON array of ids such as [5,9]. That gives two members, a
                    // count label of 2 and selectedIdList [5, 9], with each element's text parsed
                    // as a Long.
                    contactIdCollection = JsonHelper.parseArray(poll.getLookupKey());
                    tvGroupPollNum.setText("选择成员" + contactIdCollection.size());
                    if (contactIdCollection != null && contactIdCollection.size() > 0) {
                        for (JsonElement item : contactIdCollection) {
                            selectedIdList.add(Long.valueOf(item.toString()));
                        }
                    }
                }
            }
            // Applied to new and loaded polls alike: label gets the group id, and type gets the
            // requested type, which is -1 for a new poll.
            poll.setLabel(pollGroupId);
            poll.setType(pollType);
            rlGroupPollTime.setOnClickListener(timeClickListener);
            rlGroupPollType.setOnClickListener(typeClickListener);
            rlGroupPollTerminal.setOnClickListener(terminalClickListener);
            rlGroupPollNum.setOnClickListener(contactClickListener);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.group_poll_menu, menu);
        // The listener goes on the action view itself, because clicks on a custom action view do
        // not reach onOptionsItemSelected.
        menu.findItem(R.id.action_group_message)
                .getActionView()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks run in order and stop at the first gap: empty name, then empty
                        // time label, then no member ids, then a terminal id of zero or less. Each
                        // shows its own toast and keeps the screen open.
                        if (!TextUtils.isEmpty(etGroupPollName.getText().toString())) {
                            // The name is stored before the other checks, so it stays in the poll
                            // even if a later check fails.
                            poll.setName(etGroupPollName.getText().toString());
                            if (TextUtils.isEmpty(poll.getNumber())) {
                                ViewUtils.showToast("请设置轮播时间");
                            } else if (TextUtils.isEmpty(poll.getLookupKey())) {
                                ViewUtils.showToast("请选择轮播成员");
                            } else if (poll.getDate() <= 0) {
                                ViewUtils.showToast("请选择设置轮播的盒子");
                            } else {
                                // A negative type means the poll was created here, so it is added;
                                // otherwise it is passed to updatePoll.
                                if (pollType < 0) {
                                    Group.addPoll(poll);
                                    isNewPoll = false;
                                } else {
                                    Group.updatePoll(poll);
                                }
                                ViewUtils.showToast("完成");
                                finish();
                            }
                        }else {
                            ViewUtils.showToast("请输入轮播分组名称");
                        }
                    }
                });
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_poll_edit;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers leave the poll and the views unchanged.
        if (resultCode == RESULT_OK) {
            // 0: single terminal picked, 1: poll members picked
            switch (requestCode) {
                case 0:
                    long[] selectedTerminalIds = data.getLongArrayExtra("cn.com.dormetra.selected_contact_ids");
                    data.getBooleanExtra("isSelectNullBoxType", false);
                    // Only the first returned id is used, since this picker runs in single-select
                    // mode. That id becomes the poll's date, which save requires to be positive,
                    // while the name is shown only if the contact is found.
                    Contact contact = Contact.findById(selectedTerminalIds[0]);
                    if (contact != null) {
                        tvGroupPollTerminal.setText(contact.getDisplayName());
                        tvGroupPollTerminal.getPaint().setFakeBoldText(true);
                        poll.setNormalizedNumber(contact.getDisplayName());
                    }
                    poll.setDate(selectedTerminalIds[0]);
                    break;
                case 1:
                    selectedContactIds = data.getLongArrayExtra("cn.com.dormetra.selected_contact_ids");
                    JsonArray idArray = new JsonArray();
                    selectedIdList = new ArrayList<>();
                    // Ids go both into a JSON array for lookupKey and into selectedIdList for the
                    // next picker launch. Ids 5 and 9 give lookupKey "[5,9]" and a count label of
                    // 2, the form onCreate parses back.
                    for(long id : selectedContactIds){
                        idArray.add(id);
                        selectedIdList.add(id);
                    }
                    // timestamps also receives the raw id array.
                    poll.setTimestamps(selectedContactIds);
                    tvGroupPollNum.setText("选择成员" + selectedContactIds.length);
                    tvGroupPollNum.getPaint().setFakeBoldText(true);
                    poll.setCountryIso("选择成员" + selectedContactIds.length);
                    poll.setLookupKey(idArray.toString());
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //==================================================
    //================ Instance Listener ===============

    View.OnClickListener terminalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Request code 0 routes the single pick to the terminal branch of onActivityResult.
            final Intent intent = new Intent(GroupPollEditActivity.this, PickContactActivity.class);
            intent.putExtra("title", "选择轮播终端");
            intent.putExtra("boxtype", false);
            intent.putExtra("groupid", pollManager.getId());
            intent.putExtra("multi-select", false);
            startActivityForResult(intent, 0);
        }
    };


    View.OnClickListener contactClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same picker as the terminal row but in multi-select mode, with request code 1 for
            // the member branch.
            final Intent intent = new Intent(GroupPollEditActivity.this, PickContactActivity.class);
            intent.putExtra("title", "选择轮播终端");
            intent.putExtra("boxtype", false);
            intent.putExtra("groupid", pollManager.getId());
            intent.putExtra("multi-select", true);
            // Passes the current selection. For a new poll with no pick yet this is null.
            intent.putExtra("selectedIdList", selectedIdList);
            startActivityForResult(intent, 1);
        }
    };


    View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MenuDialog menuDialog = new MenuDialog(GroupPollEditActivity.this, R.menu.poll_time_select_menu);
            menuDialog.setItemListener(timeMenuListener);
            menuDialog.show();
        }
    };
    View.OnClickListener typeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MenuDialog menuDialog = new MenuDialog(GroupPollEditActivity.this, R.menu.poll_type_select_menu);
            menuDialog.setItemListener(typeMenuListener);
            menuDialog.show();
        }
    };

    /**
     * Each choice writes a display label into number, which save checks, and the length in seconds
     * into duration. For example, the three-minute item stores its label and 180.
     */
    MenuDialog.MenuItemListener timeMenuListener = new MenuDialog.MenuItemListener() {
        @Override
        public void onItemSelected(MenuItem item, Object entity) {
            switch (item.getItemId()) {
                case R.id.action_poll_time_10S:
                    tvGroupPollTime.setText("10S");
                    poll.setNumber("10S");
                    poll.setDuration(10);
                    break;
                case R.id.action_poll_time_30S:
                    tvGroupPollTime.setText("30S");
                    poll.setNumber("30S");
                    poll.setDuration(30);
                    break;
                case R.id.action_poll_time_01M:
                    tvGroupPollTime.setText("一分钟");
                    poll.setNumber("一分钟");
                    poll.setDuration(60);
                    break;
                case R.id.action_poll_time_03M:
                    tvGroupPollTime.setText("三分钟");
                    poll.setNumber("三分钟");
                    poll.setDuration(180);
                    break;
            }

            // Bolding runs after the switch, so it applies even if no case matched.
            tvGroupPollTime.getPaint().setFakeBoldText(true);
        }
    };

    /**
     * Each choice sets direction to the split count, 0 for picture-in-picture, and shows the
     * written-out label. When the poll is reopened, onCreate shows the stored number instead, so 9
     * appears as "9分屏".
     */
    MenuDialog.MenuItemListener typeMenuListener = new MenuDialog.MenuItemListener() {
        @Override
        public void onItemSelected(MenuItem item, Object entity) {

            switch (item.getItemId()) {
                case R.id.action_poll_type_01:
                    tvGroupPollType.setText("画中画");
                    poll.setDirection(0);
                    break;
                case R.id.action_poll_type_02:
                    tvGroupPollType.setText("二分屏");
                    poll.setDirection(2);
                    break;
                case R.id.action_poll_type_03:
                    tvGroupPollType.setText("三分屏");
                    poll.setDirection(3);
                    break;
                case R.id.action_poll_type_04:
                    tvGroupPollType.setText("四分屏");
                    poll.setDirection(4);
                    break;
                case R.id.action_poll_type_06:
                    tvGroupPollType.setText("六分屏");
                    poll.setDirection(6);
                    break;
                case R.id.action_poll_type_08:
                    tvGroupPollType.setText("八分屏");
                    poll.setDirection(8);
                    break;
                case R.id.action_poll_type_09:
                    tvGroupPollType.setText("九分屏");
                    poll.setDirection(9);
                    break;
                case R.id.action_poll_type_10:
                    tvGroupPollType.setText("十分屏");
                    poll.setDirection(10);
                    break;
                case R.id.action_poll_type_16:
                    tvGroupPollType.setText("十六分屏");
                    poll.setDirection(16);
                    break;
            }

            tvGroupPollType.getPaint().setFakeBoldText(true);
        }
    };
}
