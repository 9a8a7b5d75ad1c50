package cn.com.dormetra.fence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.FenceMapActivity;
import cn.com.dormetra.ui.activity.GroupInfoActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import stubserver.ConfModule;
import stubserver.ContactsModule;
import stubserver.FenceModule;
import stubserver.GroupsModule;
import stubserver.StubServer;
import stubserver.Users;

@RunWith(RobolectricTestRunner.class)
public class FenceMapTest {

    @Test
    public void theMemberMapShowsAReportedMemberWhoseMarkerCallsThem() {
        // the call screen's blinking status would otherwise spin the clock in one frame loop
        ShadowChoreographer.setPaused(true);
        StubServer server = StubServer.start();
        Users.User me = Logins.account(server, "13800000710", "张三");
        Users.User li = Logins.account(server, "13800000711", "李四");
        server.module(ContactsModule.class).befriend(me, li);
        GroupsModule groups = server.module(GroupsModule.class);
        String id = groups.createFence(me.id, "北京市", li.id);
        groups.save(me.id, id);
        server.module(FenceModule.class).report(li, 116.40, 39.91, "北京市东城区东长安街", Collections.singletonList(id));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
        AppDriver app = new AppDriver();
        app.launch();
        Logins.stored(app, server, "13800000710", "张三");
        app.launch();

        app.click(R.id.rb_join);
        app.click(R.id.ll_group);
        app.clickText("北京市");
        shadowOf(app.top()).clickMenuItem(R.id.action_group_detail);
        app.settleShort();
        assertTrue(app.top() instanceof GroupInfoActivity);
        app.click(R.id.row_fence);
        assertTrue(app.top() instanceof FenceMapActivity);
        MapView mapView = app.view(R.id.fence_map_map);
        AMap map = mapView.getMap();
        app.await(() -> map.getMapScreenMarkers().size() == 1, 10000);

        // the keypad's 9 zooms out (its focus mark is one of the keys under the map)
        float zoom = map.getCameraPosition().zoom;
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_9));
        assertTrue(map.getCameraPosition().zoom < zoom);
        Marker marker = map.getMapScreenMarkers().get(0);
        assertEquals(39.91, marker.getPosition().latitude, 0.01);
        assertEquals(116.40, marker.getPosition().longitude, 0.01);
        Point p = map.getProjection().toScreenLocation(marker.getPosition());
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y - 4, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y - 4, 0));
        app.settleShort();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否呼叫李四", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.await(() -> app.top() instanceof SessionActivity, 20000);
        String conf = server.module(ConfModule.class).conferenceOf(li.id);
        assertNotNull(conf);
        assertEquals(conf, app.top().getIntent().getStringExtra("conferenceId"));
    }
}
