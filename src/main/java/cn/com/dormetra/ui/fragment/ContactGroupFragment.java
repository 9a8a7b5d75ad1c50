/*
 * Shows an organization directory as a drill-down list. loadContacts fetches the root record on a
 * worker thread and then calls loadGroup with its dn. loadGroup requests one level under a dn,
 * stores the sub-units in groups and the members in contacts, rebuilds the breadcrumb path from
 * the dn and calls refreshList. refreshList renders each sub-unit as a ListView header row and the
 * members in the adapter body. Typing in the search box replaces this view with a subtree name
 * search under rootId and clears the sub-units and breadcrumb, while the back key and breadcrumb
 * taps navigate by calling loadGroup again.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.ui.activity.ContactDetailActivity;
import cn.com.dormetra.ui.activity.MainActivity;
import cn.com.dormetra.ui.layout.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import unnamed.EnterpriseApi;
import unnamed.EnterpriseResp;
import com.google.gson.JsonObject;
import unnamed.GroupContactAdapter;
import unnamed.GroupItemAdapter;
import unnamed.Logger;
import com.google.gson.JsonArray;
import unnamed.MemberInfo;
import unnamed.OrgTree;
import unnamed.RequestCallbacks;
import com.google.gson.JsonElement;
import unnamed.TagRecyclerAdapter;
import unnamed.ThreadUtils;
import unnamed.ViewUtils;

/**
 * 首页-联系人分组界面fragment
 */
public class ContactGroupFragment extends BaseFragment {

    /**
     * 全局对象
     */
    private static ContactGroupFragment sInstance;

    /**
     * Creates the fragment lazily on the first call and keeps it in the static field, so every
     * later call returns that same fragment rather than a new one.
     */
    public static ContactGroupFragment getInstance() {
        if (sInstance == null) {
            sInstance = new ContactGroupFragment();
        }
        return sInstance;
    }

    // 搜索栏
    ClearEditText searchEditText;

    // 面包屑栏
    RecyclerView recyclerView;

    //////实时联系人内容嵌套区域///////
    // 实时联系人所在空View
    TextView emptyView;
    // 实时联系人布局
    ListView groupListView;
    //某个ALL装载的无分组人员
    GroupContactAdapter adapter;
    //某个ONELEVEAL装载的分组列表
    List<OrgTree.OrgUnit> groups;
    //////////////

    /**
     * 联系人列表
     */
    List<MemberInfo> contacts;

    /**
     * MainActivity receives this handler in onAttach. A message with what 1 re-renders the list
     * only when the arguments bundle carries contactChanged true, then resets the flag so that
     * later messages do nothing until the flag is set again. Other what values are ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    Bundle data = getArguments();// 获得从Activity中Put的值
                    if (data != null) {
                        boolean changed = data.getBoolean("contactChanged");
                        if (changed) {
                            refresh();
                            adapter.notifyDataSetChanged();
                            data.putBoolean("contactChanged", false);
                        }
                    }
                    break;
            }
        }

        ;
    };

    /**
     * 面包屑
     */
    List<OrgTree.OrgUnit> groupPath;


    /**
     * 点击部门面包屑颜色样式
     */
    TagRecyclerAdapter.OnItemClickListener pathClickListener = new TagRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {


            // Tapping a crumb reloads that crumb's dn. loadGroup then rebuilds groupPath from that
            // dn alone, so the crumbs deeper than the tapped one disappear.
            if (groupPath != null&&groupPath.size()>0) {

                Logger.info("点击部门名称"+groupPath.get(position).getDn());


                loadGroup(groupPath.get(position).getDn());
            }
        }
    };

    /**
     * Told after a clicked member has been handled by onContactClick; when it is null, nobody is
     * notified.
     */
    OnContactSelectedListener selectionListener;

    /**
     * Member count of the last loaded level, in the form "(n)". It is copied onto every breadcrumb
     * unit built by the same loadGroup call.
     */
    String groupLabel;

    /**
     * 这个是当前文件夹的路径
     */
    String selectedPath;
    /**
     * 这个是当前文件夹的名字
     */
    String selectedName;
    /**
     * 根部门的dn
     */
    String rootId;

    /**
     * 是否显示实名分组
     */
    boolean showRealNameGroups;
    /**
     * 是否显示设备联系人
     */
    public boolean showDevicesContact;

    /*显示设备选项*/
    boolean showDevicesItem;
    /**
     * 面包屑适配器
     */
    TagRecyclerAdapter breadcrumbAdapter;

    /**
     * Callback for a host that needs to react once a directory member has been opened.
     */
    public static interface OnContactSelectedListener {
        public void onContactSelected();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_group;
    }

    @Override
    public void onAttach(Activity activity) {
        // The handler is handed over only when the host is MainActivity, so other hosts cannot
        // trigger the contactChanged refresh.
        super.onAttach(activity);

        // 获取当前Activity对象，并将当前handler传递过去，以便从Activity将值发送给Fragment
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setHandler(handler);
        }
    }

    @Override
    public void initViews(View rootView) {
        // 当前Fragment的参数
        Bundle data = getArguments();
        // 获得初次启动时由Activity传递过来的值，以便对该Fragment进行初始化
        if (data != null) {
            // When no arguments are set, both flags keep their field defaults of false; with
            // arguments, a missing showDevicesItem reads as true.
            showRealNameGroups = data.getBoolean("showRealNameGroups", false);
            showDevicesItem = data.getBoolean("showDevicesItem", true);
        }

        groupListView = (ListView) rootView.findViewById(R.id.lv_contacts);//获取实时联系人listview
        searchEditText = (ClearEditText) rootView.findViewById(R.id.search_edt);//获取通讯录搜索输入框
        recyclerView = (RecyclerView) rootView.findViewById(R.id.breadcrumbBar);
        emptyLayout = rootView.findViewById(R.id.emptyLayout);
        emptyView = (TextView) rootView.findViewById(R.id.empty_contact_tv);
        // A horizontal layout makes the breadcrumb bar a single scrolling row of crumbs.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        // Loading starts as soon as the views are found. Every field that the load callbacks touch
        // must therefore be assigned above this line.
        loadContacts();
    }

    @Override
    public final void bindListeners(Activity activity, View rootView) {
        // 实时联系人条目点击事件监听
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // 搜索框为空时收起键盘
                if (TextUtils.isEmpty(searchEditText.getText())){
                    ViewUtils.hideKeyboard(getActivity(), searchEditText);
                    groupListView.requestFocus();
                }
                // Positions before the header count belong to the sub-unit rows that refreshList
                // adds, and those rows carry their own click listeners, so they are skipped here.
                if (position < groupListView.getHeaderViewsCount()) {
                    return;
                }

                Object obj = groupListView.getItemAtPosition(position);
                // 条目为成员时，查找对应联系人并处理点击
                if (obj instanceof MemberInfo) {
                    int type;
                    // Only a type of exactly "PERSON" maps to a person contact; any other type,
                    // including null, is treated as a group.
                    if ("PERSON".equals(((MemberInfo) obj).getType())) {
                        type = Contact.TYPE_PERSON;
                    } else {
                        type = Contact.TYPE_GROUP;
                    }
                    // Tries getOrCreate first and falls back to findOrCreate with false when that
                    // returns null. Only a contact with a positive id is opened; otherwise the
                    // "not registered" toast is shown.
                    Contact contact = Contact.getOrCreate(Long.valueOf(((MemberInfo) obj).getId()), type);
                    if (contact == null) {
                        contact = Contact.findOrCreate(Long.valueOf(((MemberInfo) obj).getId()), type, false);
                    }
                    if (contact != null && contact.getContactId() > 0) {
                        onContactClick(v, contact);
                        if (selectionListener != null) {
                            selectionListener.onContactSelected();
                        }
                    } else {
                        ViewUtils.showToast("该成员未注册");
                    }
                }

            }
        });

        // 联系人搜索框输入事件监听
        searchEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                String name = cs.toString();
                // Clearing the text reloads the whole directory from the root. Any non-empty text
                // sends a SUBTREE search by NAME under rootId on each change.
                if (TextUtils.isEmpty(name)) {
                    loadContacts();
                } else {
                    EnterpriseApi.sendRequestWithTag(name, rootId, "SUBTREE", "NAME", new RequestCallbacks.ParamListCallback() {

                        @Override
                        public void onSuccess(JsonArray obj) {
                            final JsonArray result = (JsonArray) obj;
                            super.onSuccess(result);
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The matches replace contacts. groups and groupPath are
                                    // emptied so that refresh shows only members with no sub-unit
                                    // headers, and refreshList hides the breadcrumb because the
                                    // keyword is non-empty.
                                    contacts = EnterpriseApi.getEnterpriseMemberList(result);//人员
                                    groups.clear();
                                    groupPath.clear();

                                    refresh();
                                }
                            });
                        }
                    });
                }
            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    @Override
    public final boolean handleKey(int keyCode, KeyEvent event) {

        // Only the back key is handled, and the key is consumed only in the two cases below. In
        // every other case false is returned so that the host handles it.
        if (KeyEvent.KEYCODE_BACK == keyCode && searchEditText != null) {

            if (searchEditText.hasFocus()==true) {//搜索框有焦点时
                System.out.println("不居中");
                // Emptying the text fires the text watcher, which reloads the directory from the
                // root.
                searchEditText.setText("");//清空搜索界面
                if (!groupListView.requestFocus()) {
                    recyclerView.requestFocus();

                }
                return true;
            } else {
                // With a path such as [root, sales, east], "east" is removed and the dn of "sales"
                // is loaded. A path of one crumb is at the root, so nothing is popped.
                if (groupPath != null && groupPath.size() > 1) {

                    // 点击返回按钮返回上一层级
                    groupPath.remove(groupPath.size() - 1);
                    if (groupPath.get(groupPath.size() - 1) != null) {

                        // 加载上一层部门
                        loadGroup(groupPath.get(groupPath.size() - 1).getDn());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the whole list from the current groups and contacts without sending a request.
     * Header rows from the previous build are removed before new ones are added.
     */
    final void refreshList() {
        String keyword = searchEditText == null ? "" : searchEditText.getText()
                .toString();
        // An empty keyword means browse mode, so the breadcrumb and the empty layout are shown;
        // during a search both are hidden.
        if (TextUtils.isEmpty(keyword)) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }
        // On older ListView versions addHeaderView is accepted only while no adapter is set. The
        // adapter is therefore detached here and set again at the end.
        groupListView.setAdapter(null);
        groupAdapter = new GroupItemAdapter(getActivity(), groups);
        if (headerHolders != null && headerHolders.size() > 0) {
            for (GroupItemAdapter.ViewHolder holder : headerHolders) {
                groupListView.removeHeaderView(holder.rootView);
            }
        }
        headerHolders.clear();
        if (groups != null && groups.size() > 0) {
            // Each non-header item of GroupItemAdapter becomes a header view of the ListView.
            // Tapping that header calls loadGroup on the unit's dn.
            for (int i = 0; i < groupAdapter.getCount(); i++) {
                if (!groupAdapter.isHeader(i)) {
                    final OrgTree.OrgUnit item = (OrgTree.OrgUnit) groupAdapter.getItem(i);
                    View v = groupAdapter.getView(i, null, groupListView);
                    groupListView.addHeaderView(v);
                    GroupItemAdapter.ViewHolder holder = (GroupItemAdapter.ViewHolder) v.getTag();
                    headerHolders.add(holder);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg) {
                            // 点击分组名加载该部门
                            loadGroup(item.getDn());
                        }
                    });
                }
            }
        }
        // The member adapter is created anew on each rebuild through createAdapter, so a subclass
        // override takes effect on every refresh.
        adapter = createAdapter();
        groupListView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(searchEditText.getText())) {
            searchEditText.setIsLeft(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Supplies the member adapter for contacts; subclasses override it to use a different row
     * type.
     */
    public GroupContactAdapter createAdapter() {

        return new GroupContactAdapter(getActivity(), contacts);
    }

    /**
     * 点击联系人头像
     *
     * @param view
     * @param contact
     */
    void onContactClick(View view, final Contact contact) {
        // Opens the detail screen, keyed by the contact id under "contact_id". Subclasses override
        // this method to change what a click does.
        Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
        intent.putExtra("contact_id", contact.getContactId());
        getActivity().startActivity(intent);
    }


    /**
     * Holders of the header rows currently attached to groupListView. refreshList uses them to
     * remove those rows before adding new ones.
     */
    private ArrayList<GroupItemAdapter.ViewHolder> headerHolders = new ArrayList<>();


    private void loadContacts() {
        // Each completion path below posts event 10001 to the controller after this loading call.
        getController().showLoading("正在加载数据");
        ThreadUtils.runOnWorker(new Runnable() {

            @Override
            public void run() {
                // 加载企业的用户信息
                EnterpriseApi.sendRequest(new RequestCallbacks.ParamListCallback() {
                    @Override
                    public void onFailure(final int statusCode, JsonArray obj) {
                        // On failure the empty hint is shown on the main thread, and rootId stays
                        // unset.
                        final JsonArray payload = (JsonArray) obj;
                        super.onFailure(statusCode, payload);
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                emptyView.setVisibility(View.VISIBLE);
                                getController().postEvent(10001, null);

                            }
                        });
                        Logger.info("不存在通讯录：" + payload);
                    }

                    @Override
                    public void onSuccess(JsonArray obj) {
                        JsonArray tempPayload = (JsonArray) obj;
                        super.onSuccess(tempPayload);
                        final JsonArray payload = tempPayload;
                        Logger.info("存在通讯录：" + payload);
                        // The response is parsed on the callback thread. Only the view updates and
                        // the loadGroup call are moved to the main thread.
                        contactRecord = EnterpriseApi.getEnterpriseResponse(payload);
                        if (contactRecord != null) {
                            Logger.info("queryContacts" + contactRecord.toString());
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // rootId becomes the root of every later name search, and
                                    // loading the root dn builds a breadcrumb with the root as its
                                    // only crumb.
                                    rootId = contactRecord.getDn();
                                    loadGroup(contactRecord.getDn());
                                    // 通讯录存在，隐藏提示
                                    emptyView.setVisibility(View.GONE);
                                    searchEditText.setVisibility(View.VISIBLE);
                                    getController().postEvent(10001, null);
                                }
                            });
                        } else {
                            // A payload that parses to null is treated like a missing directory:
                            // the empty hint is shown.
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 提示未加载到数据
                                    emptyView.setVisibility(View.VISIBLE);
                                    Logger.info("解析数据为空");
                                    getController().postEvent(10001, null);
                                }
                            });
                        }

                    }


                });
            }
        });
    }

    /*点击部门后获得人员和部门*/

    private GroupItemAdapter groupAdapter;
    /**
     * Root record from the last successful loadContacts; its dn is stored in rootId.
     */
    private EnterpriseResp contactRecord;
    View emptyLayout;

    /**
     * Loads the sub-units and members directly under dn (ONELEVEL, ALL). On failure only event
     * 10001 is posted, and the previous list, breadcrumb and selection stay as they were.
     */
    public final void loadGroup(final String dn) {
        getController().showLoading("正在加载数据");
        EnterpriseApi.sendRequestWithCallback("ONELEVEL", dn, "ALL", new RequestCallbacks.ResultCallback() {
            @Override
            public void onFailure(int statusCode, JsonObject obj) {
                final JsonObject payload = (JsonObject) obj;
                super.onFailure(statusCode, payload);
                Logger.info("query fail:");
                getController().postEvent(10001, null);

            }

            @Override
            public void onSuccess(JsonObject obj) {
                final JsonObject tempPayload = (JsonObject) obj;
                super.onSuccess(tempPayload);
                final JsonObject payload = tempPayload;
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        getController().postEvent(10001, null);
                        // An empty payload changes nothing except posting event 10001.
                        if (payload != null
                                && (payload == null || payload.size() > 0)) {
                            Logger.info("query success:" + payload.toString());
                            OrgTree tree = EnterpriseApi
                                    .getStatusResult((JsonElement) payload);
                            groups = tree.getOrgUnits();//部门

                            contacts = tree.getAllEntries();//人员

                            // The label counts members. It falls back to "(0)" only when there are
                            // no sub-units, and otherwise reads contacts.size().
                            if (groups != null) {
                                groupLabel = "(" + String.valueOf(contacts.size()) + ")";
                            } else {
                                groupLabel = "(0)";
                            }

                            // 设置面包屑
                            groupPath = new ArrayList<OrgTree.OrgUnit>();

                            // The dn components are walked from last to first, so the root comes
                            // first. For "ou=b,ou=a,o=c" the crumbs are "o=c" named c, then
                            // "ou=a,o=c" named a, then the full dn named b. Each crumb's dn is the
                            // suffix of dn starting at that component, found with indexOf.
                            String[] dns = dn.split(",");
                            if (dns != null && dns.length > 0) {
                                for (int i = dns.length - 1; i >= 0; i--) {
                                    OrgTree.OrgUnit orgUnit = new OrgTree.OrgUnit();
                                    // The last crumb built, i equal to 0, is the current level.
                                    // Its full dn and its name are kept as selectedPath and
                                    // selectedName.
                                    if (i == 0) {
                                        orgUnit.setDn(dn.substring(
                                                dn.indexOf(dns[i]), dn.length()));
                                        orgUnit.setOu(dns[i].substring(
                                                dns[i].indexOf("=") + 1,
                                                dns[i].length()));
                                        String path = dn.substring(
                                                dn.indexOf(dns[i]), dn.length());
                                        String name = dns[i].substring(
                                                dns[i].indexOf("=") + 1,
                                                dns[i].length());

                                        selectedPath = path;
                                        selectedName = name;

                                    } else {
                                        orgUnit.setDn(dn.substring(
                                                dn.indexOf(dns[i]), dn.length()));
                                        orgUnit.setOu(dns[i].substring(
                                                dns[i].indexOf("=") + 1,
                                                dns[i].length()));
                                    }
                                    orgUnit.setSize(groupLabel);
                                    groupPath.add(orgUnit);
                                }
                            }

                            // A new breadcrumb adapter is set on each load, and its click listener
                            // reloads the tapped crumb.
                            breadcrumbAdapter = new TagRecyclerAdapter(
                                    groupPath);
                            breadcrumbAdapter.setListener(pathClickListener);
                            recyclerView
                                    .setAdapter(breadcrumbAdapter);

                            // The member ids are registered with EnterpriseApi before the list is
                            // drawn.
                            EnterpriseApi.addMemberIds(contacts);
                            refreshList();
                        }
                    }
                });
            }

        });
    }


    public final void setSelectionListener(OnContactSelectedListener listener) {
        selectionListener = listener;
    }

    /**
     * Re-renders the current groups and contacts without a request. The handler and the search
     * callback call it.
     */
    public final void refresh() {
        Logger.info();
        groupListView.setAdapter(null);
        refreshList();
    }


}
