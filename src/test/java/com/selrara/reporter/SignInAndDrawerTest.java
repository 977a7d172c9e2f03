package com.selrara.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInAndDrawerTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void drawerOpensSettingsLiveAbout() {
        MainActivity a = MainActivityTest.openOffline();
        a.findViewById(R.id.ly_menu).performClick();
        ListView menu = a.findViewById(R.id.list_slidermenu);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Settings", ((TextView) menu.getChildAt(0)).getText().toString());
        Class<?>[] screens = {settingActivity.class, StreamActivity.class, AboutActivity.class};
        for (int i = 0; i < screens.length; i++) {
            menu.performItemClick(menu.getChildAt(i), i, i);
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }

        settingActivity settings = Robolectric.buildActivity(settingActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.edt_ip_address)).setText("http://10.0.0.2:8080");
        settings.findViewById(R.id.btn_save).performClick();
        assertEquals("http://10.0.0.2:8080", PrefHelper.getString(PrefHelper.PREF_KEY_IP_ADDRESS, ""));
        assertTrue(settings.isFinishing());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.txt_version)).getText().toString());
    }

    @Test
    public void logoutWithPendingRow() {
        PrefHelper.setBoolean(PrefHelper.PREF_KEY_IS_LOGGED_IN, true);
        PrefHelper.setString(PrefHelper.PREF_KEY_API_TOKEN, "t1");
        MainActivityTest.addRow("/sdcard/a.mp4", 100, 1000, "pending");
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, fileUploadingService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        MainActivity a = MainActivityTest.openOffline();

        ((ListView) a.findViewById(R.id.list_slidermenu)).performItemClick(null, 3, 3);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().startsWith("Upload is in progress"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DBAdapter db = new DBAdapter(app).open();
        assertEquals(0, db.getUserFilesPending().getCount());
        db.close();
        assertEquals(fileUploadingService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertFalse(PrefHelper.getBoolean(PrefHelper.PREF_KEY_IS_LOGGED_IN, false));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertTrue(a.isFinishing());
        loginActivity login = Robolectric.buildActivity(loginActivity.class, next).setup().get();
        assertFalse(login.isFinishing());
    }
}
