package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Settings live in the SharedPreferences store their singleton names, so what one run writes is
 * what the next run reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsStoreTest {

    private Context context;

    @Before
    public void initApp() {
        context = RuntimeEnvironment.getApplication();
        AppContext.init(RuntimeEnvironment.getApplication(), "mingxin");
    }

    @Test
    public void settingIsKeptInItsStoreForTheNextRun() {
        // A value left by an earlier run is read back.
        context.getSharedPreferences("mhsdk", Context.MODE_PRIVATE).edit()
                .putString("LOGIN_TOKEN", "token-1").commit();
        assertEquals("token-1", LoginKeys.getInstance().tokenKey.get(""));

        // What this run writes is in the store at once.
        AppSettings.getInstance().serverHostIndex.set(3);
        SharedPreferences mhapp = context.getSharedPreferences("mhapp", Context.MODE_PRIVATE);
        assertEquals(3, mhapp.getInt("SERVER_HOST_INDEX", -1));

        // null clears a key, so the default answers again.
        LoginKeys.getInstance().statusKey.set(LoginApi.LoginStatus.LOGGED_IN.getCode());
        LoginKeys.getInstance().statusKey.set(null);
        assertNull(LoginKeys.getInstance().statusKey.get(null));
        assertFalse(context.getSharedPreferences("mhsdk", Context.MODE_PRIVATE).contains("LOGIN_STATUS"));
    }

    @Test
    public void unsetSettingsGiveTheirDefaults() {
        assertTrue(AppSettings.getInstance().https.get());
        assertEquals(0, (int) AppSettings.getInstance().serverHostIndex.get());
        assertEquals("未知位置", AppSettings.getInstance().sifaSelectedDistrict.get());
        assertNull(LoginKeys.getInstance().userKey.get());
    }
}
