/*
 * Drives UserSettingActivity and MNRDataBaseActivity against the server on TestSupport's port and
 * checks what they list, check, store through DBController and write to preferences.
 * serverSettings fills the connection form, customize clicks Customize and builds
 * MNRDataBaseActivity from the started intent, and refresh waits for its progress dialog to close
 * before the rows are read. Refresh lists the server's databases, each with the user, password and
 * active flag stored locally under the same name.
 */
package com.velbetia;

import static com.velbetia.TestSupport.SQL_PASS;
import static com.velbetia.TestSupport.SQL_USER;
import static com.velbetia.TestSupport.port;
import static com.velbetia.TestSupport.waitFor;
import static com.velbetia.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import DBLayer.DBController;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Customizing, checking and saving the server's databases, and downloading the report list. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest {

    DBController db = new DBController(RuntimeEnvironment.getApplication());
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * The instance may be empty, as most tests use, or MNR, which
     * aNamedInstanceIsFoundThroughSqlBrowser reaches through SQL Browser.
     */
    UserSettingActivity serverSettings(String instance, String sqlPass) throws Exception {
        UserSettingActivity u = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        ((EditText) u.findViewById(R.id.editLocalIP)).setText("127.0.0.1");
        ((EditText) u.findViewById(R.id.editInstanse)).setText(instance);
        ((EditText) u.findViewById(R.id.Port)).setText(String.valueOf(port()));
        ((EditText) u.findViewById(R.id.edit_sql_user)).setText(SQL_USER);
        ((EditText) u.findViewById(R.id.edit_sql_pass)).setText(sqlPass);
        return u;
    }

    MNRDataBaseActivity customize(UserSettingActivity u) {
        u.findViewById(R.id.db_customize_btn).performClick();
        Intent intent = shadowOf(u).getNextStartedActivity();
        assertEquals(MNRDataBaseActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MNRDataBaseActivity.class, intent).setup().get();
    }

    static void refresh(MNRDataBaseActivity m) throws InterruptedException {
        m.findViewById(R.id.db_refresh_btn).performClick();
        // pDialog stays null until a job first shows it, so the wait checks for null before
        // isShowing.
        waitFor(() -> m.pDialog != null && !m.pDialog.isShowing());
    }

    /**
     * Fills row i as if typed; the arrays follow the order in which the databases are listed.
     */
    static void row(MNRDataBaseActivity m, int i, String user, String pass, boolean active) {
        m.mnrUsersEt[i].setText(user);
        m.mnrPassesEt[i].setText(pass);
        m.activeCk[i].setChecked(active);
    }

    @Test
    public void customizeHandsOnTheTypedServer() throws Exception {
        UserSettingActivity u = serverSettings("MNR", SQL_PASS);
        u.findViewById(R.id.db_customize_btn).performClick();
        Intent intent = shadowOf(u).getNextStartedActivity();
        assertEquals("127.0.0.1", intent.getStringExtra("server"));
        assertEquals("MNR", intent.getStringExtra("instanse"));
        assertEquals(String.valueOf(port()), intent.getStringExtra("port"));
        assertEquals(SQL_USER, intent.getStringExtra("suser"));
        assertEquals(SQL_PASS, intent.getStringExtra("spass"));
    }

    @Test
    public void refreshListsTheAccountingDatabasesWithTheirStoredUsers() throws Exception {
        db.createDBInfo("AccBranch", "branch", "branch#1", 1);
        db.createDBInfo("Gone", "old", "old#1", 1);
        MNRDataBaseActivity m = customize(serverSettings("", SQL_PASS));
        // Before any refresh the two rows come from the stored AccBranch and Gone. After refresh
        // the server's AccMain and AccBranch are listed and Gone is dropped; AccBranch keeps its
        // stored branch credentials, while AccMain, with nothing stored, starts empty and
        // unchecked.
        assertEquals(2, m.items.getChildCount());
        refresh(m);
        assertEquals(Arrays.asList("AccMain", "AccBranch"), m.DBName);
        assertEquals(2, m.items.getChildCount());
        assertEquals("AccMain", m.dbNamesTv[0].getText().toString());
        assertEquals("", m.mnrUsersEt[0].getText().toString());
        assertFalse(m.activeCk[0].isChecked());
        assertEquals("branch", m.mnrUsersEt[1].getText().toString());
        assertEquals("branch#1", m.mnrPassesEt[1].getText().toString());
        assertTrue(m.activeCk[1].isChecked());
        // an English screen keeps the check box first and the check button last
        LinearLayout item = (LinearLayout) m.items.getChildAt(0);
        assertTrue(((ViewGroup) item.getChildAt(0)).getChildAt(0) instanceof CheckBox);
        assertEquals(m.checkBt[0], ((ViewGroup) item.getChildAt(2)).getChildAt(0));
    }

    @Test
    public void refreshWithAWrongSqlPasswordShowsError() throws Exception {
        MNRDataBaseActivity m = customize(serverSettings("", "wrong"));
        refresh(m);
        // A refused connection toasts "Error" and leaves the list of rows empty.
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertEquals(0, m.items.getChildCount());
    }

    @Test
    public void aNamedInstanceIsFoundThroughSqlBrowser() throws Exception {
        MNRDataBaseActivity m = customize(serverSettings("MNR", SQL_PASS));
        refresh(m);
        assertEquals(Arrays.asList("AccMain", "AccBranch"), m.DBName);
    }

    @Test
    public void checkTellsWhetherTheDatabaseKnowsTheUser() throws Exception {
        db.createDBInfo("AccMain", "admin", "admin#1", 1);
        db.createDBInfo("AccBranch", "branch", "wrong", 1);
        MNRDataBaseActivity m = customize(serverSettings("", SQL_PASS));
        // sessions is sampled before the check so the wait below can prove the count returns to
        // it.
        int open = TestSupport.server.sessions.get();
        m.checkBt[0].performClick();
        assertEquals("Success", waitForToast());
        // the check's connection is closed again
        waitFor(() -> TestSupport.server.sessions.get() <= open);
        ShadowToast.reset();
        // the same check from a DatabaseListAdapter row
        DatabaseListAdapter adapter = new DatabaseListAdapter(m, new String[] {"AccMain", "AccBranch"},
                new String[] {"admin", "branch"}, new String[] {"admin#1", "wrong"}, new int[] {1, 1});
        // Row 1 built by DatabaseListAdapter shows its active flag 1 as checked, and its check
        // button connects with branch and wrong, which the database rejects.
        View row = adapter.getView(1, null, m.items);
        assertTrue(((CheckBox) row.findViewById(R.id.db_active)).isChecked());
        row.findViewById(R.id.db_check).performClick();
        assertEquals("Invaild user name or password", waitForToast());
    }

    @Test
    public void checkWithAnEmptyFieldConnectsNowhere() throws Exception {
        db.createDBInfo("AccMain", "admin", "", 1);
        MNRDataBaseActivity m = customize(serverSettings("", SQL_PASS));
        m.checkBt[0].performClick();
        // An empty password is caught before connecting: the toast names the database and pDialog
        // is never created.
        assertEquals("invalid username or password in AccMain database", ShadowToast.getTextOfLatestToast());
        assertEquals(null, m.pDialog);
    }

    @Test
    public void saveRefusesAUserAndPasswordGivenTwice() throws Exception {
        MNRDataBaseActivity m = customize(serverSettings("", SQL_PASS));
        refresh(m);
        row(m, 0, "admin", "admin#1", true);
        row(m, 1, "admin", "admin#1", true);
        m.findViewById(R.id.db_save_btn).performClick();
        // Two rows with the same user and password are refused with user_pass_dup_err, and nothing
        // is saved locally.
        assertEquals(m.getString(R.string.user_pass_dup_err), ShadowToast.getTextOfLatestToast());
        assertTrue(db.getLocalDataBases().isEmpty());
    }

    @Test
    public void rowsWithoutCredentialsAreNoDuplicatesAndAreStoredEmpty() throws Exception {
        MNRDataBaseActivity m = customize(serverSettings("", SQL_PASS));
        refresh(m);
        m.findViewById(R.id.db_save_btn).performClick();
        assertEquals("Done !!", ShadowToast.getTextOfLatestToast());
        // Rows left empty are saved with a single space as user and password and 0 as active, and
        // several such rows are not treated as duplicates; reopening the screen shows those fields
        // empty again.
        assertEquals(Arrays.asList("AccMain\t \t \t0", "AccBranch\t \t \t0"), db.getLocalDataBases());
        MNRDataBaseActivity reopened = customize(serverSettings("", SQL_PASS));
        assertEquals("", reopened.mnrUsersEt[0].getText().toString());
        assertEquals("", reopened.mnrPassesEt[1].getText().toString());
    }

    @Test
    public void customizeRefreshSaveBackDownloadStoresTheReportIds() throws Exception {
        UserSettingActivity u = serverSettings("", SQL_PASS);
        MNRDataBaseActivity m = customize(u);
        refresh(m);
        row(m, 0, "admin", "admin#1", true);
        row(m, 1, "branch", "branch#1", false);
        m.findViewById(R.id.db_save_btn).performClick();
        assertEquals("Done !!", ShadowToast.getTextOfLatestToast());
        // getLocalDataBases gives name, user, password and active flag as tab-separated text, in
        // list order.
        assertEquals(Arrays.asList("AccMain\tadmin\tadmin#1\t1", "AccBranch\tbranch\tbranch#1\t0"),
                db.getLocalDataBases());
        MNRDataBaseActivity reopened = customize(u);
        assertEquals("branch", reopened.mnrUsersEt[1].getText().toString());
        assertFalse(reopened.activeCk[1].isChecked());

        // Back returns to the settings screen, whose Download fetches the report ids for the
        // active AccMain user, files them by first digit into the debit account, account age and
        // profit lists, and stores the typed connection in preferences, which a failed download
        // leaves unset.
        m.onBackPressed();
        ShadowToast.reset();
        u.findViewById(R.id.downloadBtn).performClick();
        assertEquals(u.getString(R.string.setting_fetch_msg), waitForToast());
        assertEquals(Arrays.asList("101", "102", "103"), db.getDebitAccIDs());
        assertEquals(Arrays.asList("201", "202"), db.getAccAgeIDs());
        assertEquals(Arrays.asList("301", "302"), db.getPrfChartIDs());
        assertEquals("127.0.0.1", prefs.getString("ip", null));
        assertEquals("", prefs.getString("instanse", null));
        assertEquals(String.valueOf(port()), prefs.getString("port", null));
        assertEquals(SQL_USER, prefs.getString("suser", null));
        assertEquals(SQL_PASS, prefs.getString("spass", null));
    }

    @Test
    public void downloadFailsForAUserTheDatabaseDoesNotKnow() throws Exception {
        // clerk is the only active user and the server's database does not know it, so Download
        // fails and no preference is written.
        db.createDBInfo("AccMain", "clerk", "clerk#1", 1);
        UserSettingActivity u = serverSettings("", SQL_PASS);
        u.findViewById(R.id.downloadBtn).performClick();
        assertEquals(u.getString(R.string.setting_fetch_err), waitForToast());
        assertFalse(prefs.contains("ip"));
    }

    @Test
    public void downloadFailsWithoutAConnection() throws Exception {
        db.createDBInfo("AccMain", "admin", "admin#1", 1);
        // A wrong SQL password fails the connection, so neither preferences nor report ids are
        // stored.
        UserSettingActivity u = serverSettings("", "wrong");
        u.findViewById(R.id.downloadBtn).performClick();
        assertEquals(u.getString(R.string.setting_fetch_err), waitForToast());
        assertFalse(prefs.contains("ip"));
        assertTrue(db.getDebitAccIDs().isEmpty());
    }
}
