package cn.com.dormetra.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.LoginActivity;
import stubserver.StubServer;

/** A number the server does not know is offered sign-up; the account is made and logged in. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    @Test
    public void unknownNumberSignsUpAndLogsInToProfileStep() {
        StubServer server = StubServer.start();
        String account = "008613900000002";
        AppDriver app = new AppDriver();
        assertTrue(app.launch() instanceof LoginActivity);

        app.click(R.id.login_btn_next);
        app.type(R.id.phoneText, "13900000002");
        app.click(R.id.sendCodeButton);
        app.await(() -> "该号码尚未注册，请先注册".equals(ShadowToast.getTextOfLatestToast()), 10000);
        app.settleShort();
        // the sign-up step is the phone step again, on top of the first one
        assertEquals("继续", ((Button) onTop(app, R.id.clickButton)).getText().toString());

        onTop(app, R.id.sendCodeButton).performClick();
        app.await(() -> StubServer.lastSmsCode(account) != null, 10000);
        ((EditText) onTop(app, R.id.passwordText)).setText(StubServer.lastSmsCode(account));
        onTop(app, R.id.clickButton).performClick();
        app.await(() -> app.top().findViewById(R.id.nick_name) != null, 30000);
        assertNotNull(server.users().byAccount(account));
        assertTrue(app.top() instanceof LoginActivity);

        // in the avatar dialog, 取消 only closes it
        onTop(app, R.id.avatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        app.settleShort();
        assertTrue(app.top() instanceof LoginActivity);
    }

    /** The view in the login screen's topmost step (the steps are stacked in one container). */
    private static View onTop(AppDriver app, int id) {
        return app.top().getFragmentManager().findFragmentById(R.id.container).getView().findViewById(id);
    }
}
