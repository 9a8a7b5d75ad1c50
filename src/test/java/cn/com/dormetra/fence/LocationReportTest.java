package cn.com.dormetra.fence;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.phonecall.Group;
import stubserver.FenceModule;
import stubserver.GroupsModule;
import stubserver.StubServer;
import stubserver.Users;

@RunWith(RobolectricTestRunner.class)
public class LocationReportTest {

    @Test
    public void whenTheOwnerOpensTheMapAMembersDeviceReportsWhereItIs() {
        StubServer server = StubServer.start();
        Users.User me = Logins.account(server, "13800000720", "张三");
        Users.User li = Logins.account(server, "13800000721", "李四");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        AppDriver app = new AppDriver();
        app.launch();
        Logins.stored(app, server, "13800000720", "张三");
        app.launch();
        String id = server.module(GroupsModule.class).createFence(li.id, "北京市", me.id);
        app.await(() -> Group.findGroupById(id) != null && Group.findGroupById(id).isFence(), 20000);

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9087);
        here.setLongitude(116.3975);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
        FenceModule fence = server.module(FenceModule.class);
        fence.open(id, li.id, 20, 120);
        app.settleShort();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        app.await(() -> fence.locationOf(id, me.id) != null, 10000);

        // the device reports WGS-84: its fix less the offset AMap adds in China
        assertEquals(116.3975, fence.locationOf(id, me.id)[0], 0.01);
        assertEquals(39.9087, fence.locationOf(id, me.id)[1], 0.01);
    }
}
