/*
 * Covers sign-in, the side drawer and logout under Robolectric. Sign-in runs against a MediaServer
 * on a random local port, so the tests wait through MainActivityTest.waitFor instead of only
 * idling the looper. Outcomes are read from PrefHelper's stored values and from the shadow's queue
 * of started or stopped components, each taken once in order. The drawer tests open MainActivity
 * offline through MainActivityTest helpers.
 */
package com.selrara.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrara.reporter.util.PrefHelper;

import java.util.Collections;

import mediaserver.MediaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInAndDrawerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fills the three fields and presses login, then returns without waiting; the request may
     * still be running, so each caller waits for the outcome it expects.
     */
    static loginActivity signIn(String address, String user, String password) {
        loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_ip_address)).setText(address);
        ((EditText) login.findViewById(R.id.edt_username)).setText(user);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void signInStoresTokenAndOpensMain() throws Exception {
        MediaServer server = MediaServer.start();
        try {
            loginActivity login = signIn(server.address(), "ann", "secret");
            // The login screen finishing is the sign that the server answered and MainActivity was
            // started.
            MainActivityTest.waitFor(login::isFinishing);
            assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
            // The server makes its token from a UUID with the dashes removed, which leaves 32 hex
            // characters. A stored length of 32 therefore shows the token was kept whole.
            assertEquals(32, PrefHelper.getString(PrefHelper.PREF_KEY_API_TOKEN, "").length());
            assertEquals(server.address(), PrefHelper.getString(PrefHelper.PREF_KEY_IP_ADDRESS, ""));
            // A new login screen built after sign-in must finish at once and go straight to
            // MainActivity, from the stored login state alone.
            loginActivity again = Robolectric.buildActivity(loginActivity.class).setup().get();
            assertTrue(again.isFinishing());
            assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Stops Jetty and deletes the server's temp upload folder even when an assertion
            // fails.
            server.stop();
        }
    }

    @Test
    public void emptyPasswordAndWrongAddressStay() throws Exception {
        // An empty password must be rejected by the first toast. Port 1 on the loopback address is
        // expected to refuse the connection once the password is filled in.
        loginActivity login = signIn("http://127.0.0.1:1", "ann", "");
        assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.edt_password)).setText("secret");
        login.findViewById(R.id.btn_login).performClick();
        // Two toasts in all: the empty-field one and the failure one. The failure arrives
        // asynchronously, so the test must wait for it.
        MainActivityTest.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Login failed"));
        assertFalse(login.isFinishing());
        // A failed sign-in must leave the logged-in flag at its default of false.
        assertFalse(PrefHelper.getBoolean(PrefHelper.PREF_KEY_IS_LOGGED_IN, false));
    }

    @Test
    public void drawerOpensSettingsLiveAbout() {
        MainActivity a = MainActivityTest.openOffline();
        a.findViewById(R.id.ly_menu).performClick();
        ListView menu = a.findViewById(R.id.list_slidermenu);
        // Idling lets the opened list lay out its rows, so getChildAt returns views instead of
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Settings", ((TextView) menu.getChildAt(0)).getText().toString());
        // Drawer positions 0, 1 and 2 must start these screens in this order. Each click enqueues
        // one intent, which getNextStartedActivity consumes.
        Class<?>[] screens = {settingActivity.class, StreamActivity.class, AboutActivity.class};
        for (int i = 0; i < screens.length; i++) {
            menu.performItemClick(menu.getChildAt(i), i, i);
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }

        settingActivity settings = Robolectric.buildActivity(settingActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.edt_ip_address)).setText("http://10.0.0.2:8080");
        // Saving must store the address exactly as typed and close the screen.
        settings.findViewById(R.id.btn_save).performClick();
        assertEquals("http://10.0.0.2:8080", PrefHelper.getString(PrefHelper.PREF_KEY_IP_ADDRESS, ""));
        assertTrue(settings.isFinishing());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.txt_version)).getText().toString());
    }

    @Test
    public void logoutWithPendingRow() {
        // Sets up a logged-in user with one pending upload row and makes ActivityManager report
        // fileUploadingService as running, so that logout has to ask for confirmation first.
        PrefHelper.setBoolean(PrefHelper.PREF_KEY_IS_LOGGED_IN, true);
        MainActivityTest.addRow("/sdcard/a.mp4", 100, 1000, "pending");
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, fileUploadingService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        MainActivity a = MainActivityTest.openOffline();

        ((ListView) a.findViewById(R.id.list_slidermenu)).performItemClick(null, 3, 3);
        // The latest dialog must be the upload-in-progress warning shown in response to the
        // position 3 click above, which passes no row view.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().startsWith("Upload is in progress"));
        // Confirming must clear the pending rows, stop the upload service and open the login
        // screen; idling runs whatever the confirm posts.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DBAdapter db = new DBAdapter(app).open();
        assertEquals(0, db.getUserFilesPending().getCount());
        db.close();
        assertEquals(fileUploadingService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertTrue(a.isFinishing());
        // The login screen started by logout must stay open, unlike the sign-in test where it
        // skips to MainActivity, so the login state must have been cleared.
        loginActivity login = Robolectric.buildActivity(loginActivity.class, next).setup().get();
        assertFalse(login.isFinishing());
    }
}
