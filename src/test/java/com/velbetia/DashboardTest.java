/*
 * Signs in through FirstActivity against the server in TestSupport and checks the intent sent to
 * MainActivity and the HTML page written to VelbeTia/test.html. Reports are stored locally through
 * DBController the way the Save and Download steps do, and the connection comes from
 * TestSupport.storeConnection. Each test waits with waitFor or waitForToast, because sign-in and
 * chart loading finish after the click returns. The drawer test then drives MainActivity's items
 * and its Refresh menu and reads the rewritten page after each.
 */
package com.velbetia;

import static com.velbetia.TestSupport.SQL_PASS;
import static com.velbetia.TestSupport.storeConnection;
import static com.velbetia.TestSupport.waitFor;
import static com.velbetia.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import DBLayer.DBController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Signing in, and the dashboard's charts, drawer items and Refresh, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    Application app = RuntimeEnvironment.getApplication();
    DBController db = new DBController(app);
    /**
     * Deleted before each test and each drawer step, so the file existing afterwards proves the
     * page was written again.
     */
    File page = new File(app.getFilesDir(), "VelbeTia/test.html");

    /** What the Save and Download jobs store: the database and the user's report ids. */
    @Before
    public void storedSetup() throws Exception {
        // storeConnection with SQL_PASS saves the preferences the screens read for the server;
        // tests that need a refused connection call it again with a wrong password.
        storeConnection(app, SQL_PASS);
        page.delete();
    }

    void storeReports(String user, String password, String... reports) {
        db.createDBInfo("AccMain", user, password, 1);
        // The database id is the first tab-separated field of the first active database row, so
        // this relies on the AccMain entry created just above being that row.
        String dbId = db.getActiveDataBases().get(0).split("\t")[0];
        for (String id : reports) {
            // A report's kind is its first digit: 101 gives 1, 201 gives 2 and 302 gives 3,
            // matching the drawer groups Debit by account, Account age and Profit.
            db.createRepData(id, dbId, id.charAt(0) - '0');
        }
    }

    FirstActivity signIn(String user, String password) {
        FirstActivity a = Robolectric.buildActivity(FirstActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.editUser)).setText(user);
        ((EditText) a.findViewById(R.id.editPass)).setText(password);
        a.findViewById(R.id.logBtn).performClick();
        return a;
    }

    String page() throws Exception {
        return new String(Files.readAllBytes(page.toPath()), "UTF-8");
    }

    @Test
    public void signInBuildsAChartForEachStoredReport() throws Exception {
        storeReports("admin", "admin#1", "101", "102", "103", "201", "202", "301", "302");
        FirstActivity a = signIn("admin", "admin#1");
        // peekNextStartedActivity leaves the intent in place while polling, so the next line can
        // still take it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList("101", "102", "103", "201", "202", "301", "302"),
                intent.getStringArrayListExtra("chart_ids"));
        // Each chart name joins its group title and the report's own title with a hyphen, in the
        // same order as the ids.
        assertEquals(Arrays.asList("Debit by account-Cash and bank debit", "Debit by account-Account balances",
                "Debit by account-Customer credit", "Account age-Customer ageing", "Account age-Open receivables",
                "Profit-Monthly profit", "Profit-Half-year profit"), intent.getStringArrayListExtra("chart_names"));
        String html = page();
        assertTrue(html.startsWith("<html>"));
        assertTrue(html.contains("<script src=\"js/highcharts.js\"></script>"));
        // 101: column, monthly debit of each account and cost job
        assertTrue(html.contains("type: 'column'},title: {text: 'Debit by account-Cash and bank debit'}"));
        assertTrue(html.contains("categories: ['January','February','March'],},yAxis: {title: {text: 'Debit'}}"));
        // Series names join the account and the cost job with a hyphen, one series per pair.
        assertTrue(html.contains("name: 'Cash-Administration',data: [1200.0,800.0,500.0]},{name: 'Bank-Sales',data: [2500.0,0.0,1000.0]"));
        // 102: pie of the balances, labelled by the report line's own name where it has one
        assertTrue(html.contains("data: [['Cash on hand',2200.0],['Bank-Sales',2000.0]]"));
        // 103: bar of quarterly credit, listed in reverse
        assertTrue(html.contains("type: 'bar'},title: {text: 'Debit by account-Customer credit'}"));
        // The quarter categories and their values come out in reverse, as for every bar chart.
        assertTrue(html.contains("categories: ['Quarter 2','Quarter 1'],},yAxis: {title: {text: 'Credit'}}"));
        assertTrue(html.contains("name: 'Customers-Sales',data: [2500.0,0.0]"));
        // 201: 3D column of amounts aged into 30-day buckets
        assertTrue(html.contains("text: 'Account age-Customer ageing'"));
        assertTrue(html.contains("categories: ['30 Day','60 Day','More than 60Day']"));
        assertTrue(html.contains("data: [600.0,1800.0,1500.0]"));
        // 202: donut of what remains of each open journal line by its age
        assertTrue(html.contains("innerSize: 100"));
        // The donut's labels are ages written as decimals, and a value can be negative, as -2500.0
        // shows.
        assertTrue(html.contains("data: [['139.0',4000.0],['73.0',-2500.0],['36.0',1800.0],['18.0',600.0]]"));
        // 301: line of monthly profit; 302: column of half-year profit
        assertTrue(html.contains("plotLines"));
        assertTrue(html.contains("name: 'Sales',data: [3000.0,3600.0,4100.0]},{name: 'Expenses-Administration',data: [-1700.0,-1900.0,-2100.0]"));
        assertTrue(html.contains("categories: ['Half year 1','Half year 2']"));
        assertTrue(html.contains("name: 'Revenue-Sales',data: [10700.0,5200.0]"));
    }

    @Test
    public void signInWaitsForASlowServer() throws Exception {
        storeReports("admin", "admin#1", "102");
        // The server holds the login for 3.5 seconds and waitFor must still see MainActivity
        // started; the finally block resets the delay so later tests aren't slowed.
        TestSupport.server.loginDelayMillis = 3500;
        try {
            FirstActivity a = signIn("admin", "admin#1");
            waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        } finally {
            TestSupport.server.loginDelayMillis = 0;
        }
    }

    @Test
    public void signingInAgainListsEachChartOnce() throws Exception {
        storeReports("admin", "admin#1", "102");
        FirstActivity a = signIn("admin", "admin#1");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        shadowOf(a).getNextStartedActivity();
        // A second click on the same activity must not add the ids of the first sign-in again, so
        // the list is still only 102.
        a.findViewById(R.id.logBtn).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(Arrays.asList("102"), shadowOf(a).getNextStartedActivity().getStringArrayListExtra("chart_ids"));
    }

    @Test
    public void signInInArabicNamesChartsInArabic() throws Exception {
        // With ar stored before sign-in, chart titles, months, series names and quarter labels
        // come out in Arabic, the quarters still in reverse order.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("language", "ar").commit();
        storeReports("admin", "admin#1", "101", "103");
        FirstActivity a = signIn("admin", "admin#1");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        String html = page();
        assertTrue(html.contains("text: 'المدين حسب الحساب-مدين الصندوق والبنك'"));
        assertTrue(html.contains("categories: ['كانون الثاني','شباط','آذار']"));
        assertTrue(html.contains("name: 'الصندوق-الإدارة',data: [1200.0,800.0,500.0]"));
        assertTrue(html.contains("categories: ['2 ربع','1 ربع']"));
    }

    @Test
    public void signInWithUnknownCredentialsAsksAgain() throws Exception {
        storeReports("admin", "admin#1", "101");
        FirstActivity a = signIn("admin", "nope");
        // Credentials that match no stored database user give the same first_login toast as an
        // empty field, and nothing is started.
        assertEquals(a.getString(R.string.first_login), waitForToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void signInFailsWhenTheServerRefuses() throws Exception {
        // A wrong SQL password makes the server refuse the connection, so the toast is
        // setting_fetch_err rather than the credentials message.
        storeConnection(app, "wrong");
        storeReports("admin", "admin#1", "101");
        FirstActivity a = signIn("admin", "admin#1");
        assertEquals(a.getString(R.string.setting_fetch_err), waitForToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void signInFailsForAUserTheDatabaseDoesNotKnow() throws Exception {
        // clerk is stored locally, so sign-in passes the credential step, but the server's
        // database has no such user and the fetch fails.
        storeReports("clerk", "clerk#1", "102");
        FirstActivity a = signIn("clerk", "clerk#1");
        assertEquals(a.getString(R.string.setting_fetch_err), waitForToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void drawerItemsAndRefreshRebuildThePageWithTheirKind() throws Exception {
        storeReports("admin", "admin#1", "101", "201", "302");
        // dbname is stored here because the drawer items load charts without a sign-in having run
        // first.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("dbname", "AccMain").commit();
        Intent intent = new Intent(app, MainActivity.class)
                .putStringArrayListExtra("chart_names", new ArrayList<String>())
                .putStringArrayListExtra("chart_ids", new ArrayList<String>());
        MainActivity m = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ListView drawer = (ListView) m.findViewById(R.id.list_slidermenu);
        String[] kinds = {"Debit by account-", "Account age-", "Profit-"};
        Class<?>[] fragments = {DebitAccFragment.class, AccAgeFragment.class, TotalProfitFragment.class};
        // Items 1 to 3 each show their own fragment and rebuild the page with only their group's
        // charts; the action bar takes the group title without its hyphen, and waitFor also waits
        // for pDialog to close.
        for (int i = 1; i <= 3; i++) {
            page.delete();
            drawer.performItemClick(null, i, i);
            Class<?> fragment = fragments[i - 1];
            waitFor(() -> fragment.isInstance(shown(m)) && !m.pDialog.isShowing());
            assertEquals(kinds[i - 1].replace("-", ""), m.getActionBar().getTitle().toString());
            String html = page();
            for (int k = 0; k < kinds.length; k++) {
                assertEquals(k == i - 1, html.contains("text: '" + kinds[k]));
            }
        }
        page.delete();
        // sessions counts the server's open connections; after two overlapping Refreshes it must
        // fall back to at most this value, with no dialog left showing and the page rewritten for
        // the profit fragment that is still shown.
        int open = TestSupport.server.sessions.get();
        // two refreshes at once leave no dialog up and no connection open
        assertTrue(shadowOf(m).clickMenuItem(R.id.refresh));
        assertTrue(shadowOf(m).clickMenuItem(R.id.refresh));
        waitFor(() -> page.exists() && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)
                && TestSupport.server.sessions.get() <= open);
        assertTrue(page().contains("text: 'Profit-Half-year profit'"));
        assertFalse(page().contains("text: 'Debit by account-"));
        assertTrue(shown(m) instanceof TotalProfitFragment);
    }

    static Fragment shown(MainActivity m) {
        return m.getFragmentManager().findFragmentById(R.id.frame_container);
    }
}
