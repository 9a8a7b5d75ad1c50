package cn.com.dormetra.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.activity.SessionActivity;
import stubserver.GroupsModule;
import stubserver.StubServer;
import stubserver.Users;

@RunWith(RobolectricTestRunner.class)
public class GroupJoinByQrTest {

    @Test
    public void scanningAGroupsCodeInTheDiscoverTabJoinsIt() {
        StubServer server = StubServer.start();
        Users.User me = Logins.account(server, "13800000320", "张三");
        Users.User li = Logins.account(server, "13800000321", "李四");
        GroupsModule groups = server.module(GroupsModule.class);
        String id = groups.create(li.id, "读书会", false, li.id);
        // the code 李四's group share screen shows
        JsonObject code = new JsonObject();
        code.addProperty("plat", "mobile");
        code.addProperty("type", "join");
        code.addProperty("shareid", groups.enableShare(id));
        code.addProperty("id", String.valueOf(li.id));
        String codeId = groups.addDimension(code);
        AppDriver app = new AppDriver();
        app.launch();
        Logins.stored(app, server, "13800000320", "张三");
        app.launch();

        app.click(R.id.rb_join);
        app.click(R.id.ll_scan_group);
        Ui.typeFirst(app, "http://app.qrvendor.cn.example?id=" + codeId);
        Ui.clickText(app, "确定");
        app.await(() -> app.top() instanceof SessionActivity, 20000);

        assertTrue(groups.members(id).contains(me.id));
        Group group = Group.findGroupById(id);
        assertTrue(group.containsSelf());
        assertEquals(ChatSession.findByGroup(group, false).getId(), app.top().getIntent().getIntExtra("id", -1));
    }
}
