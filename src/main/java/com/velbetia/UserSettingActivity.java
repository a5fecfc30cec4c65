/*
 * Lets the user enter SQL Server connection details, prefilled from the default SharedPreferences,
 * and either pass them to MNRDataBaseActivity or download report assignments with them. The
 * download starts two threads. Progress asks Progresshandler to show a blocking dialog on the main
 * thread. Task opens a jTDS connection through a Connector thread and walks DBController's active
 * databases. For each one it stores the report IDs of the matching user, then saves the connection
 * settings and preferences. Task reports the outcome to handler, which shows a toast and dismisses
 * the dialog that Progresshandler created.
 */
package com.velbetia;

import DBLayer.DBController;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The chosen language is applied before the layout is inflated, so the view and all toasts use
 * that locale.
 */
public class UserSettingActivity extends Activity {
	EditText server_edit, instance_edit, port_edit, sql_user_edit,
			sql_pass_edit;
	/**
	 * Static, and replaced on every onCreate; Task reads it from its background thread.
	 */
	static DBController db;
	/**
	 * Filled by Task from db.getActiveDataBases() on each download and cleared first, so earlier
	 * runs leave nothing behind.
	 */
	ArrayList<String> dbIDs = new ArrayList<String>();
	ArrayList<String> dbNames = new ArrayList<String>();
	ArrayList<String> mnrUsers = new ArrayList<String>();
	ArrayList<String> mnrPasses = new ArrayList<String>();
	/**
	 * Assigned by Progresshandler and dismissed by handler, both on the main looper.
	 */
	public ProgressDialog pDialog;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Falls back to "en" when no "language" preference has been saved.
		String lang = "en";
		lang = settings.getString("language", lang);
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		// The new Configuration carries only the locale and is applied to the base context's
		// resources before setContentView, so strings resolve in the chosen language.
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());

		setContentView(R.layout.activity_user_setting);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(actionBar.getDisplayOptions()
				| ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#0076c0")));
		db = new DBController(getApplicationContext());

		server_edit = (EditText) findViewById(R.id.editLocalIP);
		instance_edit = (EditText) findViewById(R.id.editInstanse);
		port_edit = (EditText) findViewById(R.id.Port);
		sql_user_edit = (EditText) findViewById(R.id.edit_sql_user);
		sql_pass_edit = (EditText) findViewById(R.id.edit_sql_pass);

		// These keys match the ones Task writes after a successful download; on a first run every
		// field starts empty.
		server_edit.setText(settings.getString("ip", ""));
		server_edit.requestFocus();
		instance_edit.setText(settings.getString("instanse", ""));
		port_edit.setText(settings.getString("port", ""));
		sql_user_edit.setText(settings.getString("suser", ""));
		sql_pass_edit.setText(settings.getString("spass", ""));

		Button customizeBtn = (Button) findViewById(R.id.db_customize_btn);
		customizeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				String server = server_edit.getText().toString();
				String instance = instance_edit.getText().toString();
				String port = port_edit.getText().toString();
				String sUser = sql_user_edit.getText().toString();
				String sPass = sql_pass_edit.getText().toString();

				// Instance may stay empty; the other four fields are required, otherwise the
				// setting_invalid toast is shown.
				if (!server.isEmpty() && !port.isEmpty() && !sUser.isEmpty()
						&& !sPass.isEmpty()) {

					Intent intent = new Intent(UserSettingActivity.this,
							MNRDataBaseActivity.class);
					intent.putExtra("server", server);
					intent.putExtra("instanse", instance);
					intent.putExtra("port", port);
					intent.putExtra("suser", sUser);
					intent.putExtra("spass", sPass);

					startActivity(intent);

				} else {

					Toast.makeText(
							getApplicationContext(),
							getResources()
									.getString(R.string.setting_invalid),
							Toast.LENGTH_LONG).show();
				}

			}
		});

		Button downloadBtn = (Button) findViewById(R.id.downloadBtn);

		downloadBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				String server = server_edit.getText().toString();
				String instance = instance_edit.getText().toString();
				String port = port_edit.getText().toString();
				String sUser = sql_user_edit.getText().toString();
				String sPass = sql_pass_edit.getText().toString();

				// Same check as the customize button: Connector builds its URL without an instance
				// part when instance is empty.
				if (!server.isEmpty() && !port.isEmpty() && !sUser.isEmpty()
						&& !sPass.isEmpty()) {

					// Progress only posts a message, so the dialog is built on the main thread
					// while Task works in parallel.
					new Thread(new Progress()).start();
					new Thread(new Task()).start();

				} else {

					Toast.makeText(
							getApplicationContext(),
							getResources()
									.getString(R.string.setting_invalid),
							Toast.LENGTH_LONG).show();
				}

			}
		});

	}

	/**
	 * Escapes a closing bracket by doubling it and wraps the name in brackets, so "a]b" becomes
	 * "[a]]b]". The database name is concatenated into the SQL because it cannot be a bound
	 * parameter.
	 */
	private static String quoteName(String name) {
		return "[" + name.replace("]", "]]") + "]";
	}

	/**
	 * Does not call super.onBackPressed, so back opens FirstActivity without finishing this
	 * activity itself.
	 */
	@Override
	public void onBackPressed() {

		Intent intent = new Intent(this, FirstActivity.class);
		startActivity(intent);
	}

	/**
	 * Created during field initialisation on the main thread, so callbacks run there. arg1 == 1
	 * means success; any other value means failure. obj is set by Task but not read here.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			if (msg.arg1 == 1) {

				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.setting_fetch_msg),
						Toast.LENGTH_LONG).show();

				pDialog.dismiss();

			} else {

				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.setting_fetch_err),
						Toast.LENGTH_LONG).show();

				pDialog.dismiss();

			}

			return false;
		}
	});

	/**
	 * Any message, whatever its content, shows a dialog that neither touch nor back can cancel.
	 */
	Handler Progresshandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {

			pDialog = new ProgressDialog(UserSettingActivity.this);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setCancelable(false);
			pDialog.setMessage("Loading");
			pDialog.show();

			return false;
		}

	});

	class Progress implements Runnable {
		public void run() {
			Message msg = new Message();
			Progresshandler.sendMessage(msg);
		}
	}

	/**
	 * Runs off the main thread and reads the EditText fields directly when it saves the settings.
	 */
	class Task implements Runnable {
		@Override
		public void run() {

			Connection conn = null;
			try {

				Connector d = new Connector();
				d.start();
				// The caller waits for the connecting thread to finish. If it could not open
				// the connection, conn stays null and the download reports failure.
				try {
					// wait for the connecting thread to finish
					if (d.conn == null)
						d.join();

					else
						conn = d.conn;

				} catch (InterruptedException e) {

				}
				// The first check can see conn already set; otherwise the value is read again
				// after join. The field is volatile, so the write from Connector is visible here.
				if (conn == null)
					conn = d.conn;

				if (conn != null) {

					// The four lists are parallel and share one index per active database, as
					// stored when the download runs. Each row must hold at least four
					// tab-separated fields: id, name, user and password.
					dbIDs.clear();
					dbNames.clear();
					mnrUsers.clear();
					mnrPasses.clear();
					// Each row is tab-separated; for example "7\tSales\tbob\tx" gives id 7, name
					// Sales, user bob and password x.
					ArrayList<String> activeDB = db.getActiveDataBases();
					for (int i = 0; i < activeDB.size(); i++) {
						String[] data = activeDB.get(i).split("\t");
						dbIDs.add(data[0]);
						dbNames.add(data[1]);
						mnrUsers.add(data[2]);
						mnrPasses.add(data[3]);
					}

					String userID = "";

					// Stored reps are cleared before the loop, so a later early return leaves only
					// the reps of databases already processed.
					db.ClearReps();

					for (int j = 0; j < dbIDs.size(); j++) {

						userID = "";

						String dbName = dbNames.get(j);
						String userName = mnrUsers.get(j);
						String password = mnrPasses.get(j);

						Log.d("dbName", dbName + "");
						Log.d("userName", userName + "");

						ArrayList<String> RepIDs = new ArrayList<String>();

						String dbIdent = quoteName(dbName);

						// Only users with Security=1 match. If several rows match, the last UserID
						// read wins.
						PreparedStatement userStatement = conn
								.prepareStatement("select ID as UserID ,Name , LName , [Password] from "
										+ dbIdent
										+ "..mnrusers Where Name=?"
										+ " And [Password] = ?"
										+ " And [Security]=1");
						userStatement.setString(1, userName);
						userStatement.setString(2, password);
						ResultSet resultSet = userStatement.executeQuery();

						while (resultSet.next()) { // cache the data from
													// database
							userID = resultSet.getString("UserID");
						}

						// The first database without a matching user ends the whole task with
						// failure. Connection settings and preferences are then not saved, and
						// finally closes the connection.
						if (userID.isEmpty()) {

							Message msg = new Message();
							msg.arg1 = 0;
							msg.obj = "";
							handler.sendMessage(msg);

							return;

						}

						// Report IDs are tagged by source: 1 for mnrDebitAcc, 2 for mnrAccAgeChart
						// below and 3 for mnrPrfChart. Each is linked to the user through
						// mnrCustomRep.ID.
						PreparedStatement debitStatement = conn
								.prepareStatement("select u.ID as UserID ,da.ID as RepID from "
										+ dbIdent
										+ ".. mnrusers u "
										+ "inner join "
										+ dbIdent
										+ "..mnrCustomRep cp on cp.UserID = u.ID "
										+ "inner join "
										+ dbIdent
										+ "..mnrDebitAcc da on da.ID = cp.ID "
										+ "where u.ID=?");
						debitStatement.setString(1, userID);
						resultSet = debitStatement.executeQuery();
						while (resultSet.next()) { // cache the data from
													// database
							String temp = resultSet.getString("RepID") + "\t"
									+ String.valueOf(1);
							RepIDs.add(temp);
						}

						PreparedStatement ageStatement = conn
								.prepareStatement("select u.ID as UserID ,aac.ID as RepID from "
										+ dbIdent
										+ "..mnrusers u "
										+ "inner join "
										+ dbIdent
										+ "..mnrCustomRep cp on cp.UserID = u.ID "
										+ "inner join "
										+ dbIdent
										+ "..mnrAccAgeChart aac on aac.ID = cp.ID "
										+ "where u.ID=?");
						ageStatement.setString(1, userID);
						resultSet = ageStatement.executeQuery();
						while (resultSet.next()) { // cache the data from
													// database
							String temp = resultSet.getString("RepID") + "\t"
									+ String.valueOf(2);
							RepIDs.add(temp);
						}

						PreparedStatement prfStatement = conn
								.prepareStatement("select u.ID as UserID ,aac.ID as RepID from "
										+ dbIdent
										+ "..mnrusers u "
										+ "inner join "
										+ dbIdent
										+ "..mnrCustomRep cp on cp.UserID = u.ID "
										+ "inner join "
										+ dbIdent
										+ "..mnrPrfChart aac on aac.ID = cp.ID "
										+ "where u.ID=?");
						prfStatement.setString(1, userID);
						resultSet = prfStatement.executeQuery();
						while (resultSet.next()) { // cache the data from
													// database
							String temp = resultSet.getString("RepID") + "\t"
									+ String.valueOf(3);
							RepIDs.add(temp);
						}

						Log.d("c", RepIDs.size() + "");
						// Each entry is split back into a report ID and type. For example "42\t2"
						// stores report 42 with type 2 under the current database ID.
						for (int i = 0; i < RepIDs.size(); i++) {
							String[] tempArr = RepIDs.get(i).split("\t");
							db.createRepData(tempArr[0], dbIDs.get(j),
									Integer.parseInt(tempArr[1]));
						}
					}

					conn.close();
					// The single stored connection setting is replaced with the values now in the
					// fields.
					db.ClearConnectionSettting();

					db.createConnectionSetting(sql_user_edit.getText()
							.toString(), sql_pass_edit.getText().toString(),
							server_edit.getText().toString(), port_edit
									.getText().toString(), instance_edit
									.getText().toString());
				
					// Same keys that onCreate reads, so the next launch prefills these values.
					SharedPreferences settings = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = settings.edit();

					editor.putString("ip", server_edit.getText().toString());
					editor.putString("instanse", instance_edit.getText()
							.toString());
					editor.putString("port", port_edit.getText().toString());
					editor.putString("suser", sql_user_edit.getText()
							.toString());
					editor.putString("spass", sql_pass_edit.getText()
							.toString());
					editor.apply();

					// Success is reported only after every database was processed and the settings
					// were saved.
					Message msg = new Message();
					msg.arg1 = 1;
					handler.sendMessage(msg);

				}

				else {

					// Connector could not open a connection.
					Message msg = new Message();
					msg.arg1 = 0;
					msg.obj = "";
					handler.sendMessage(msg);
				}

			} catch (Exception e) {
				// Any failure, including a SQL error or a row with too few fields, reaches handler
				// as arg1 0, with the exception message in obj.
				Message msg = new Message();
				msg.arg1 = 0;
				msg.obj = e.getMessage();
				handler.sendMessage(msg);

				e.printStackTrace();
			} finally {
				// Runs on every path, including the early return.
				try { if (conn != null) conn.close(); } catch (SQLException e) { e.printStackTrace(); }
			}
		}

	}

	/**
	 * Connects to the master database; other databases are addressed by three-part names in Task's
	 * queries.
	 */
	public class Connector extends Thread {
		private volatile Connection conn = null;

		public void run() {

			try {
				String server = server_edit.getText().toString();
				String instance = instance_edit.getText().toString();
				String port = port_edit.getText().toString();
				String sUser = sql_user_edit.getText().toString();
				String sPass = sql_pass_edit.getText().toString();

				// Loading the class registers the jTDS driver with DriverManager.
				Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();

				String url;
				if (!(instance == null || instance.isEmpty())) {
					url = "jdbc:jtds:sqlserver://" + server + ":" + port
							+ ";DatabaseName=master;instance=" + instance
							+ ";user=" + sUser + ";password=" + sPass;
				} else {
					url = "jdbc:jtds:sqlserver://" + server + ":" + port
							+ ";DatabaseName=master;user=" + sUser
							+ ";password=" + sPass;
				}
				// On any exception conn stays null, which Task treats as failure.
				conn = DriverManager.getConnection(url);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
