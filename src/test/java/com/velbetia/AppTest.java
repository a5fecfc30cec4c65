/*
 * Runs the app's screens under Robolectric and checks their layouts, localized strings, saved
 * preferences and the activities they start. Each test builds an activity with setup, drives its
 * views by id, then reads the next started intent to follow the navigation to the next screen. The
 * default SharedPreferences field is the same store the screens use, so values written before
 * setup are what a screen loads, and values read after a click are what it saved.
 */
package com.velbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The screens open from the launcher, with their layouts, strings and settings. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Robolectric gives each test a fresh application, so these preferences start empty and the
     * tests asserting a missing key don't see earlier tests' writes.
     */
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Intent next(Activity a) {
        // getNextStartedActivity consumes the intent, so a second call returns the following one
        // or null; null means the click started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void opensLoginScreen() {
        FirstActivity a = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertEquals("Login", text(a, R.id.logBtn));
        assertEquals("User name", ((EditText) a.findViewById(R.id.editUser)).getHint().toString());
        // Setup copies the chart scripts under VelbeTia/js in the files directory, next to where
        // the generated page refers to js/highcharts.js.
        File js = new File(a.getFilesDir(), "VelbeTia/js");
        assertTrue(new File(js, "highcharts.js").isFile());
        assertTrue(new File(js, "highcharts-3d.js").isFile());
    }

    @Test
    public void loginWithAnEmptyFieldAsksAgain() {
        FirstActivity a = Robolectric.buildActivity(FirstActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.editUser)).setText("admin");
        // The password is left empty, so the click shows the first_login toast and starts nothing.
        a.findViewById(R.id.logBtn).performClick();
        assertEquals(a.getString(R.string.first_login), ShadowToast.getTextOfLatestToast());
        assertEquals(null, next(a));
    }

    @Test
    public void displaySettingsSaveLanguageAndInterval() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // The menu item opens SettingActivity, whose English radio button is preselected while no
        // language is stored.
        assertTrue(shadowOf(first).clickMenuItem(R.id.action_settings));
        Intent intent = next(first);
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());

        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        assertTrue(((RadioButton) s.findViewById(R.id.raden)).isChecked());
        ((RadioButton) s.findViewById(R.id.radar)).setChecked(true);
        ((EditText) s.findViewById(R.id.interval_edit)).setText("5");
        // Save stores the language code and the interval as an int, then restarts FirstActivity;
        // building that activity from the intent shows the login button in Arabic.
        s.findViewById(R.id.saveDisplay).performClick();
        assertEquals("ar", prefs.getString("language", ""));
        assertEquals(5, prefs.getInt("interval", 0));
        intent = next(s);
        assertEquals(FirstActivity.class.getName(), intent.getComponent().getClassName());

        FirstActivity arabic = Robolectric.buildActivity(FirstActivity.class, intent).setup().get();
        assertEquals("دخول", text(arabic, R.id.logBtn));
    }

    @Test
    public void displaySettingsCancelStoresNothing() {
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((RadioButton) s.findViewById(R.id.radfr)).setChecked(true);
        ((EditText) s.findViewById(R.id.interval_edit)).setText("9");
        // Cancel and Back both return to FirstActivity and store neither key, even though both
        // fields were changed.
        s.findViewById(R.id.cancelDisplay).performClick();
        assertEquals(FirstActivity.class.getName(), next(s).getComponent().getClassName());
        assertFalse(prefs.contains("language"));
        assertFalse(prefs.contains("interval"));
        s.onBackPressed();
        assertEquals(FirstActivity.class.getName(), next(s).getComponent().getClassName());
    }

    @Test
    public void displaySettingsKeepTheStoredIntervalForAnEmptyField() {
        prefs.edit().putInt("interval", 5).commit();
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((RadioButton) s.findViewById(R.id.radfr)).setChecked(true);
        ((EditText) s.findViewById(R.id.interval_edit)).setText("");
        // An empty interval field leaves the stored 5 as it was, while the language choice is
        // still saved.
        s.findViewById(R.id.saveDisplay).performClick();
        assertEquals("fr", prefs.getString("language", ""));
        assertEquals(5, prefs.getInt("interval", 0));
        assertEquals(FirstActivity.class.getName(), next(s).getComponent().getClassName());
    }

    @Test
    public void serverSettingsShowTheSavedConnection() {
        // The connection is read from the keys ip, instanse, port, suser and spass, spelled
        // exactly as here.
        prefs.edit().putString("ip", "127.0.0.1").putString("instanse", "MNR").putString("port", "1433")
                .putString("suser", "dashboard").putString("spass", "secret").commit();
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        first.findViewById(R.id.userSetBtn).performClick();
        Intent intent = next(first);
        assertEquals(UserSettingActivity.class.getName(), intent.getComponent().getClassName());

        UserSettingActivity u = Robolectric.buildActivity(UserSettingActivity.class, intent).setup().get();
        assertEquals("127.0.0.1", text(u, R.id.editLocalIP));
        assertEquals("MNR", text(u, R.id.editInstanse));
        assertEquals("1433", text(u, R.id.Port));
        assertEquals("dashboard", text(u, R.id.edit_sql_user));
        assertEquals("secret", text(u, R.id.edit_sql_pass));
        u.onBackPressed();
        assertEquals(FirstActivity.class.getName(), next(u).getComponent().getClassName());
    }

    @Test
    public void serverSettingsNeedEveryRequiredField() {
        UserSettingActivity u = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        ((EditText) u.findViewById(R.id.editLocalIP)).setText("127.0.0.1");
        ((EditText) u.findViewById(R.id.Port)).setText("1433");
        ((EditText) u.findViewById(R.id.edit_sql_user)).setText("dashboard");
        // With the SQL password left empty, both Customize and Download show setting_invalid and
        // start nothing; ShadowToast.reset clears the first button's toast, so the second check
        // sees only its own.
        for (int button : new int[] {R.id.db_customize_btn, R.id.downloadBtn}) {
            ShadowToast.reset();
            u.findViewById(button).performClick();
            assertEquals(u.getString(R.string.setting_invalid), ShadowToast.getTextOfLatestToast());
            assertEquals(null, next(u));
        }
    }

    @Test
    public void dashboardOpensWithItsDrawerAndThePage() {
        // Empty chart lists still give a drawer of four fixed entries, each with a title and an
        // icon drawable, an action bar titled after the first entry, and a WebView that loads
        // VelbeTia/test.html from the files directory.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putStringArrayListExtra("chart_names", new ArrayList<String>())
                .putStringArrayListExtra("chart_ids", new ArrayList<String>());
        MainActivity m = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ListView drawer = (ListView) m.findViewById(R.id.list_slidermenu);
        String[] titles = {"All charts", "Debit by account", "Account age", "Profit"};
        assertEquals(titles.length, drawer.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.title)).getText().toString());
            assertTrue(((ImageView) row.findViewById(R.id.icon)).getDrawable() != null);
        }
        assertEquals("All charts", m.getActionBar().getTitle().toString());
        WebView page = (WebView) m.findViewById(R.id.webView1);
        File html = new File(m.getFilesDir(), "VelbeTia/test.html");
        assertEquals("file://" + html.getAbsolutePath(), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theTimedRefreshEndsWithTheDashboard() throws InterruptedException {
        prefs.edit().putInt("interval", 1).commit();
        ActivityController<MainActivity> dashboard = Robolectric.buildActivity(MainActivity.class).setup();
        // refresher is the thread started for the stored interval of 1; after destroy it has to
        // end within the five-second join, or the last assertion fails.
        Thread refresher = dashboard.get().refresher;
        assertTrue(refresher.isAlive());
        dashboard.destroy();
        refresher.join(5000);
        assertFalse(refresher.isAlive());
    }
}
