/*
 * Browses a directory tree of departments and members, and searches it by name. initViews first
 * runs a worker-thread query of the root o=legalservices; when it succeeds, the root is recorded
 * as baseDn and loadDepartment is called. loadDepartment requests the level below a dn and, on the
 * main thread, splits the dn into a clickable path bar, stores the child departments and members,
 * and calls refreshList. refreshList rebuilds the department rows as ListView header views above
 * the member adapter. Typing in the search box replaces the lists with name matches, clearing it
 * returns to the root, and the back key either leaves the search or climbs one path level.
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

import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.ui.activity.ContactDetailActivity;
import cn.com.dormetra.ui.activity.MainActivity;
import cn.com.dormetra.ui.layout.ClearEditText;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AddressQueries;
import unnamed.GroupContactAdapter;
import unnamed.EnterpriseApi;
import com.google.gson.JsonObject;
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

// 部门和联系人列表
public final class ContactFragment extends BaseFragment {
    /**
     * Single shared instance returned by getInstance, so every caller gets the same fragment
     * object.
     */
    private static ContactFragment instance;

    public interface ContactCallback {

    }

    ContactCallback listener;

    /**
     * Back is consumed in two cases. If the search box has focus, its text is cleared, which makes
     * the text watcher reload the root, and focus moves to the list or else to the path bar. If
     * the box does not have focus and the path has two or more items, the last item is dropped and
     * the new last one, the parent department, is loaded. Otherwise the method returns false so
     * the host handles back.
     */
    @Override
    public boolean handleKey(int key, KeyEvent keyEvent) {
        if (key == KeyEvent.KEYCODE_BACK && searchBox != null) {
            if (searchBox.hasFocus()) {
                //call back 时  搜索框正在聚焦
                System.out.println("不居中");
                searchBox.setText("");
                if (!contactListView.requestFocus()) {
                    deptRecyclerView.requestFocus();
                }

                return true;
            } else {
                //call back  搜索框没有聚焦
                if (pathItems != null && pathItems.size() > 1) {
                    // pathItems runs from the root first to the current department last, so for
                    // ou=dev,o=legalservices the list is [legalservices, dev] and back loads
                    // o=legalservices.
                    pathItems.remove(pathItems.size() - 1);//删除本级
                    if (pathItems.get(pathItems.size() - 1) != null) {
                        loadDepartment(pathItems.get(pathItems.size() - 1).getDn());//加载上一级
                        return true;
                    }
                }

            }
        }
        return false;
    }

    /**
     * Creates the instance lazily on the first call, without any locking.
     */
    public static ContactFragment getInstance() {
        if (instance == null) {
            instance = new ContactFragment();
        }
        return instance;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contact;
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a MainActivity host is given refreshHandler.
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.setHandler(refreshHandler);
        }
    }

    // 刷新UI
    public Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 reloads only when the fragment arguments carry contactChanged=true, and
            // then resets the flag so a repeated message does nothing until the flag is set again.
            switch (msg.what) {
                case 1:
                    Bundle data = getArguments();
                    if (data != null && data.getBoolean("contactChanged")) {
                        reload();
                        contactAdapter.notifyDataSetChanged();//联系人发生变化时，重新载入数据
                        data.putBoolean("contactChanged", false);
                    }
                    break;
            }
        }
    };

    @Override
    public void initViews(View rootView) {
        Bundle data = getArguments();
        if (data != null) {
            // With no arguments, both fields keep the Java default of false; with arguments, a
            // missing showDevicesItem key reads as true.
            showRealNameGroups = data.getBoolean("showRealNameGroups", false);
            showDevicesItem = data.getBoolean("showDevicesItem", true);
        }

        contactListView = (ListView) rootView.findViewById(R.id.contact_list);
        searchBox = (ClearEditText) rootView.findViewById(R.id.search_et_input);//初始化输入框
        deptRecyclerView = (RecyclerView) rootView.findViewById(R.id.dept_recycler);//部门通讯录路径recycle Layout
        emptyView=rootView.findViewById(R.id.contact_empty_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Horizontal, so the department path reads left to right like a breadcrumb.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//水平布局
        deptRecyclerView.setLayoutManager(layoutManager);

        // The root query logs its result, then loadDepartment fills the path bar and lists from
        // the root.
        loadLegalServices();//查询根节点通讯录信息
    }

    ListView contactListView; //联系人列表
    GroupContactAdapter contactAdapter;

    ClearEditText searchBox;//联系人搜索框 蓝色

    TagRecyclerAdapter pathAdapter;
    RecyclerView deptRecyclerView; //部门通讯录路径recycle

    /**
     * Members of the current department or the current search results; refreshList wraps this list
     * in a new GroupContactAdapter.
     */
    List<MemberInfo> contacts; //数据源

    TagRecyclerAdapter.OnItemClickListener pathClickListener = new TagRecyclerAdapter.OnItemClickListener() {//部门点击事件
        @Override
        public void onItemClick(int position) {
            // Clicking a path tag reloads that level; loadDepartment then rebuilds pathItems from
            // that dn, so every deeper tag disappears.
            if (pathItems != null && pathItems.size() > 0) {
                Logger.info("点击部门名称" + pathItems.get(position).getDn());
                loadDepartment(pathItems.get(position).getDn());
            }
        }
    };

    /**
     * Path bar entries built by loadDepartment, root first; a successful search clears this list.
     */
    List<OrgTree.OrgUnit> pathItems; //部门路径 数据源
    List<OrgTree.OrgUnit> departments; //部门蓝色背景
    String currentPath; //当前的path
    String departmentCount; //部门的数量
    /**
     * Value of the first component of the current dn, for example dev for ou=dev,o=legalservices.
     */
    String currentKey;//首层次ou

    View emptyView; //空视图

    boolean showRealNameGroups;
    boolean showDevicesItem;

    private GroupItemAdapter headerAdapter; //蓝色背景的部门条

    /**
     * Rebuilds the whole list. It removes the previous department headers, adds one header view
     * for each non-header row of a new GroupItemAdapter, where a click loads that department, and
     * then sets a fresh member adapter. Old headers are removed through the holders saved last
     * time, because removeHeaderView needs the exact view instances that were added.
     */
    final void refreshList() {
        //是否显示其他界面
        boolean keyEmpty = TextUtils.isEmpty((searchBox == null) ? "" : searchBox.getText().toString());
        // The path bar and the empty view are shown only while the search box is empty, that is,
        // while browsing rather than searching.
        deptRecyclerView.setVisibility(keyEmpty ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(keyEmpty ? View.VISIBLE : View.GONE);


       headerAdapter = new GroupItemAdapter(getActivity(), departments);//添加headerView

        if (headerHolders != null && headerHolders.size() > 0) {
            for (GroupItemAdapter.ViewHolder holder : headerHolders) { //移除之前添加的部门头视图
                contactListView.removeHeaderView(holder.rootView);
            }
        }
        headerHolders.clear();

        if (departments != null && departments.size() > 0) {
            for (int i = 0; i < headerAdapter.getCount(); i++) {
                if (!headerAdapter.isHeader(i)) {
                    final OrgTree.OrgUnit item = (OrgTree.OrgUnit) headerAdapter.getItem(i);
                    View view = headerAdapter.getView(i, null, contactListView);
                    contactListView.addHeaderView(view);//向ListView中添加headerView

                    // The holder is kept so the next refresh can remove this header view.
                    GroupItemAdapter.ViewHolder holder = (GroupItemAdapter.ViewHolder) view.getTag();
                    headerHolders.add(holder);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadDepartment(item.getDn());
                        }
                    });
                }

            }
        }

        contactAdapter = new GroupContactAdapter(getActivity(), contacts);//绑定listView和adapter
        contactListView.setAdapter(contactAdapter);//子选项联系人列表链接
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(searchBox.getText())) { //如果当前正在搜索，则需要处理搜索框样式。
            searchBox.setIsLeft(true);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    //查询根节点(o=legalservices)下的通讯录信息
    private void loadLegalServices() {
        // The root query is issued from a worker thread; its callback does no view work itself and
        // leaves that to loadDepartment, which switches to the main thread.
        ThreadUtils.runOnWorker(new Runnable() { //子线程
            @Override
            public void run() {
                Set<String> abcd = new HashSet<>();
                abcd.add("ALL");
                AddressQueries.queryAddressWithTypes(
                        "o=legalservices",
                        "SUBTREE",
                        abcd,
                        new RequestCallbacks.ResultCallback() {
                            @Override
                            public void onSuccess(JsonObject fi) {
                                super.onSuccess(fi);
                                Logger.info("律师通讯录信息" + fi); //levels=SUBTREE  获取根节点信息
                                // the browsing and the name search start at this root
                                baseDn = "o=legalservices";
                                loadDepartment(baseDn);
                            }
                        });
            }
        });
    }

    /**
     * Requests the entries one level below dn. On success, the JSON is parsed into an OrgTree on
     * the main thread; on failure, the path bar is redrawn and a toast is shown.
     */
    public void loadDepartment(final String dn) {//加载指定部门(dn)下一级的数据
        EnterpriseApi.sendRequestWithCallback("ONELEVEL", dn, "ALL", new RequestCallbacks.ResultCallback() {
                    @Override
                    public void onSuccess(final JsonObject fi) {
                        super.onSuccess(fi);
                        // A null or empty response is ignored, which leaves the previous lists on
                        // screen.
                        if (fi == null || (fi != null && fi.size() <= 0)) return;
                        Logger.info("query success:" + fi.toString());
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                JsonElement result1 = (JsonElement) fi;
                                OrgTree statusResult = EnterpriseApi.getStatusResult(result1);
                                departments = statusResult.getOrgUnits();//1.蓝色背景部门
                                contacts = statusResult.getAllEntries();//2.通讯录成员列表

                                //部门或者通讯录人员
                                if (departments != null) {
                                    // The department count is stored as a string so it can be put
                                    // on the current path item through setSize.
                                    departmentCount = String.valueOf(departments.size());//string departments 统计
                                } else {
                                    departmentCount="0";
                                }

                                //部门路径
                                pathItems = new ArrayList<>();

                                // dn is split at commas and walked from the last component to the
                                // first, so the root comes first in pathItems. Each item's dn is
                                // the substring of the full dn that starts at that component, and
                                // its ou is the text after the first '='. For
                                // ou=dev,o=legalservices, i=1 gives dn o=legalservices and ou
                                // legalservices, and i=0 gives the full dn and ou dev.
                                String[] result = dn.split(",");
                                if (result != null && result.length > 0) { //是否含','
                                    for (int i = result.length - 1; i >= 0; i--) {//每一段按'='取出ou
                                        OrgTree.OrgUnit info = new OrgTree.OrgUnit();
                                        // Only the first component, which is the current level,
                                        // gets the department count and sets currentPath and
                                        // currentKey.
                                        if (i == 0) {
                                            info.setDn(dn.substring(dn.indexOf(result[i]), dn.length()));
                                            info.setOu(result[i].substring(result[i].indexOf("=") + 1, result[i].length()));
                                            info.setSize(departmentCount);
                                            currentPath = dn.substring(dn.indexOf(result[i]), dn.length());
                                            currentKey = result[i].substring(result[i].indexOf("=") + 1, result[i].length());
                                        } else {
                                            info.setDn(dn.substring(dn.indexOf(result[i]), dn.length()));
                                            info.setOu(result[i].substring(result[i].indexOf("=") + 1, result[i].length()));
                                        }

                                        pathItems.add(info);
                                    }
                                }

                                pathAdapter = new TagRecyclerAdapter(pathItems);
                                pathAdapter.setListener(pathClickListener);

                                deptRecyclerView.setAdapter(pathAdapter); //部门通讯录 人员结构

                                // Member ids are registered through EnterpriseApi before the list
                                // is drawn.
                                EnterpriseApi.addMemberIds(contacts);
                                refreshList();//刷新列表
                            }
                        });
                    }

                    @Override
                    public void onFailure(int errorCode, JsonObject fi) {
                        super.onFailure(errorCode, fi);
                        Logger.info("query fail:");
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the lists keep their previous data; only the path bar
                                // is redrawn.
                                if (pathAdapter != null) {
                                    pathAdapter.notifyDataSetChanged();
                                }
                                ViewUtils.showToast("加载失败");
                            }
                        });
                    }
                });
    }

    @Override public void bindListeners(final Activity activity, final View rootView) {
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击列表项时，若搜索框为空则隐藏键盘
                if (TextUtils.isEmpty(searchBox.getText())) {
                    // Hiding the keyboard and focusing the list takes focus away from the empty
                    // search box.
                    ViewUtils.hideKeyboard(getActivity(), searchBox);//隐藏键盘
                    contactListView.requestFocus();
                }

                // Positions below getHeaderViewsCount are department header rows, which have their
                // own click listeners set in refreshList.
                if (position >= contactListView.getHeaderViewsCount()) {//跳过头部的部门条
                    Object item = contactListView.getItemAtPosition(position);//联系人信息 数据源
                    if (item instanceof MemberInfo) {//类型判别
                        // Any member type other than PERSON is treated as a group.
                        int contactType = Contact.TYPE_GROUP;//通讯类别
                        if ("PERSON".equals( ((MemberInfo) item).getType() )) {
                            contactType = Contact.TYPE_PERSON;
                        }

                        // getOrCreate is tried first, and findOrCreate with false as its third
                        // argument is tried only if that returns null. Only a contact with an id
                        // above zero opens the detail screen; any other result reports the member
                        // as unregistered.
                        Contact contact = Contact.getOrCreate(Long.valueOf(((MemberInfo) item).getId()), contactType);
                        if (contact == null) {
                            contact = Contact.findOrCreate(Long.valueOf(((MemberInfo) item).getId()), contactType, false);
                        }

                        if (contact != null && contact.getContactId() > 0) {
                            // 打开联系人详情
                            Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
                            // The detail screen receives only the local contact id, under the key
                            // contact_id.
                            intent.putExtra("contact_id", contact.getContactId());
                            getActivity().startActivity(intent);

                            if (listener != null) {
                            }
                        }
                        else {
                            ViewUtils.showToast("该成员未注册");
                        }
                    }
                }
            }
        });

        // Every text change sends a request: an empty box reloads the root department, and any
        // other text searches names with SUBTREE scope under baseDn, the root recorded by
        // loadLegalServices.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                String queryContent = s.toString();

                if (TextUtils.isEmpty(queryContent)) {//无搜索的情况下，默认 legalServices
                    loadLegalServices();
                } else {
                    //如果是搜索
                    EnterpriseApi.sendRequestWithTag(queryContent, baseDn, "SUBTREE", "NAME", new RequestCallbacks.ParamListCallback(){
                        @Override
                        public void onSuccess(final JsonArray fd) {
                            super.onSuccess(fd);

                            //切回主线程刷新列表
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Search results replace the members, and departments and
                                    // pathItems are cleared so the list shows only matches;
                                    // refreshList also hides the path bar while text is present.
                                    contacts = EnterpriseApi.getEnterpriseMemberList(fd);
                                    if (departments != null) {
                                        departments.clear();
                                    }
                                    if (pathItems != null) {
                                        pathItems.clear();
                                    }
                                    reload();
                                }
                            });
                        }
                    });
                }
            }

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void afterTextChanged(Editable s) {

            }
        });
    }

    //重新加载列表
    public void reload() {
        Logger.info();
        // The adapter is cleared first, so the list is empty while refreshList rebuilds the
        // headers and sets a new adapter.
        contactListView.setAdapter(null);
        refreshList();
    }

    /**
     * Holders of the header views currently added; it is created with the fragment so refreshList
     * can clear it even on the first call.
     */
    private ArrayList<GroupItemAdapter.ViewHolder> headerHolders = new ArrayList<>();

    /**
     * Root dn used as the search base; it is set only when the root query succeeds.
     */
    private String baseDn;
}
