/*
 * Lets the user pair each SQL Server database with an application user name and password, mark it
 * active, and store those rows through DBController. The list first shows the locally saved rows;
 * the refresh button asks the server named in the launching intent for databases tagged with an
 * extended property and rebuilds the rows from that list, filling in saved settings by name.
 * Network work runs on plain threads: Progress posts to one handler to show a shared
 * ProgressDialog, while Task or CheckTask opens a connection on a further Connector or
 * DatabaseConnector thread and posts its outcome in arg1 to a handler that dismisses the dialog.
 * The row widgets sit in parallel arrays indexed by row position, read by the save, check and
 * refresh paths.
 */
package com.velbetia;

import DBLayer.DBController;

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
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Locale;

public class MNRDataBaseActivity extends Activity {
	
	/**
	 * LDBName, MNRUserName and MNRPass, together with BCheck, are parallel lists of the locally
	 * saved rows, index i describing one database; DBName holds the names found on the server by
	 * the last refresh.
	 */
	ArrayList<String> LDBName = new ArrayList<String>(),DBName = new ArrayList<String>(),MNRUserName = new ArrayList<String>(),MNRPass = new ArrayList<String>();
	/**
	 * Active flag for each saved row, 1 meaning the check box starts checked.
	 */
	ArrayList<Integer> BCheck = new ArrayList<Integer>();
	/**
	 * One widget per shown row in each of these arrays; onCreate and refreshList size them all to
	 * the same count, so index i names the same row in every array.
	 */
	TextView dbNamesTv[];
	EditText mnrUsersEt[],mnrPassesEt[];
	Button checkBt[];
	CheckBox activeCk[];
	DBController db;
	/**
	 * Created by Progresshandler and dismissed by handler or checkHandler.
	 */
	public ProgressDialog pDialog;
	LinearLayout items;
	String language = "";
	/**
	 * Connection settings taken from the launching intent; both connector threads build their URLs
	 * from these fields.
	 */
	String server, instanse,port,sUser,sPass;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to "en"; the locale is applied before setContentView so the inflated layout and
		// later string lookups use it.
		language = prefs.getString("language", "en");
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
		setContentView(R.layout.activity_mnrdata_base);
		items = (LinearLayout) findViewById(R.id.db_list);
		items.setOrientation(LinearLayout.VERTICAL);
		db = new DBController(getApplicationContext());
		ArrayList<String> allData = db.getLocalDataBases();
		LDBName.clear();
		MNRUserName.clear();
		MNRPass.clear();
		BCheck.clear();
		for(int i=0;i<allData.size();i++)
		{
			String temp = allData.get(i);
			// Each local row is tab separated as name, user, password, active flag, and a field
			// holding a single space is shown as empty. For example "Sales\t \t \t1" gives the
			// name Sales, blank credentials and a checked box. parseInt throws if the fourth field
			// is not a number.
			String []data = temp.split("\t");
			LDBName.add(data[0]);
			MNRUserName.add(data[1].equals(" ")? "":data[1]);
			MNRPass.add(data[2].equals(" ")? "":data[2]);
			BCheck.add(Integer.parseInt(data[3]));
		}
		
		// Rows here come from the saved list; refreshList later sizes the same arrays by DBName
		// instead.
		dbNamesTv = new TextView[LDBName.size()];
		mnrUsersEt = new EditText[LDBName.size()];
		mnrPassesEt = new EditText[LDBName.size()];
		checkBt = new Button[LDBName.size()];
		activeCk = new CheckBox[LDBName.size()];
		

		for(int i=0;i<LDBName.size();i++)
		{
			// Copied into a final local so each click listener keeps its own row index.
			final int position = i;
			LinearLayout item = new LinearLayout(this);
			item.setOrientation(LinearLayout.HORIZONTAL);
			
			LinearLayout firstLayout = new LinearLayout(this);
			firstLayout.setOrientation(LinearLayout.VERTICAL);
			firstLayout.setGravity(Gravity.CENTER);
			// Weights 0.2, 0.7 and 0.1 split the row width between the button column, the name and
			// credentials column, and the check box column.
			LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.2f);
			firstLayout.setLayoutParams(param1);
			firstLayout.setPadding(5, 0, 5, 0);
			
			LinearLayout secondLayout = new LinearLayout(this);
			secondLayout.setOrientation(LinearLayout.VERTICAL);
			secondLayout.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.7f);
			secondLayout.setLayoutParams(param2);
			secondLayout.setPadding(5, 0, 5, 0);
			
			LinearLayout secondLayoutSub1 = new LinearLayout(this);
			secondLayoutSub1.setOrientation(LinearLayout.VERTICAL);
			secondLayoutSub1.setGravity(Gravity.CENTER);
			
			LinearLayout secondLayoutSub2 = new LinearLayout(this);
			secondLayoutSub2.setOrientation(LinearLayout.VERTICAL);
			secondLayoutSub2.setGravity(Gravity.CENTER);
			
			LinearLayout secondLayoutSub3 = new LinearLayout(this);
			secondLayoutSub3.setOrientation(LinearLayout.VERTICAL);
			secondLayoutSub3.setGravity(Gravity.CENTER);
			
			LinearLayout thirdLayout = new LinearLayout(this);
			thirdLayout.setOrientation(LinearLayout.VERTICAL);
			thirdLayout.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.1f);
			thirdLayout.setLayoutParams(param3);
			thirdLayout.setPadding(5, 0, 5, 0);
			
			dbNamesTv[i] = new TextView(this);
	        dbNamesTv[i].setText(LDBName.get(i));
	        dbNamesTv[i].setTextSize(17);
	        mnrUsersEt[i] = new EditText(this);
	        mnrUsersEt[i].setText(MNRUserName.get(i));
	        mnrUsersEt[i].setHint(getResources().getString(R.string.mnruser_title));
	        mnrPassesEt[i] = new EditText(this);
	        mnrPassesEt[i].setText(MNRPass.get(i));
	        mnrPassesEt[i].setHint(getResources().getString(R.string.mnrpass_title));
	        mnrPassesEt[i].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	        // Arabic also right-aligns the password text, matching the reversed column order
	        // chosen in addColumns.
	        if(language.equals("ar"))
	        {
	        	mnrPassesEt[i].setGravity(Gravity.RIGHT);
	        }
	        checkBt[i] = new Button(this);
	        checkBt[i].setText(getResources().getString(R.string.db_check_btn));
	        checkBt[i].setBackgroundResource(R.drawable.custom_btn);
	        checkBt[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckData(position);
				}
			});
	        activeCk[i] = new CheckBox(this);
	        activeCk[i].setChecked(BCheck.get(i) == 1);
	        
	        firstLayout.addView(checkBt[i]);
	        
	        secondLayoutSub1.addView(dbNamesTv[i]);
	        secondLayoutSub2.addView(mnrUsersEt[i]);
	        secondLayoutSub3.addView(mnrPassesEt[i]);
	        
	        secondLayout.addView(secondLayoutSub1);
	        secondLayout.addView(secondLayoutSub2);
	        secondLayout.addView(secondLayoutSub3);
	        
	        thirdLayout.addView(activeCk[i]);
	        
	        addColumns(item, firstLayout, secondLayout, thirdLayout);
	        
	        item.setPadding(1, 1, 1, 20);
	        
	        items.addView(item);
		}
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(actionBar.getDisplayOptions()| ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0076c0")));
		
		Intent intent = getIntent();
		// The intent must carry extras or getExtras() returns null here; a missing instanse key
		// leaves null, which makes the connectors build the URL without an instance part.
		server = intent.getExtras().getString("server");
		instanse = intent.getExtras().getString("instanse");
		port = intent.getExtras().getString("port");
		sUser = intent.getExtras().getString("suser");
		sPass = intent.getExtras().getString("spass");
		
		Button refreshBtn = (Button) findViewById(R.id.db_refresh_btn);
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The two threads run independently: Progress only posts to Progresshandler, while
				// Task does the network work and reports to handler.
				new Thread(new Progress()).start();
				new Thread(new Task()).start();
			}
		});
		Button saveBtn = (Button) findViewById(R.id.db_save_btn);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ArrayList<String> userPass = new ArrayList<String>();
				boolean duplicated = false;
				// Rows missing a user or password are skipped. The duplicate key is user and
				// password joined by a tab, so "ab"/"c" and "a"/"bc" stay different pairs.
				for(int i=0;i<dbNamesTv.length;i++)
				{
					if(mnrUsersEt[i].getText().toString().isEmpty()||mnrPassesEt[i].getText().toString().isEmpty())
						continue;
					if(userPass.indexOf(mnrUsersEt[i].getText().toString() + "\t" + mnrPassesEt[i].getText().toString()) != -1)
					{
						duplicated = true;
						break;
					}
					userPass.add(mnrUsersEt[i].getText().toString() + "\t" + mnrPassesEt[i].getText().toString());
				}
				// Nothing is written when a pair repeats. Otherwise ClearRepData runs first and
				// then every shown row is written, including rows with blank credentials, with the
				// check box stored as 1 or 0.
				if(!duplicated)
				{
					db.ClearRepData();
					for(int i=0;i<dbNamesTv.length;i++)
					{
						db.createDBInfo(dbNamesTv[i].getText().toString(), mnrUsersEt[i].getText().toString(), mnrPassesEt[i].getText().toString(), activeCk[i].isChecked()?1:0);
					}
					Toast.makeText(getApplicationContext(), "Done !!", Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_pass_dup_err), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Column order depends on language: "ar" puts the button first and the check box last;
	 * other languages reverse it. onCreate and refreshList both lay their rows out this way.
	 */
	private void addColumns(LinearLayout item, LinearLayout firstLayout, LinearLayout secondLayout, LinearLayout thirdLayout)
	{
		if(!language.equals("ar"))
		{
			item.addView(thirdLayout);
			item.addView(secondLayout);
			item.addView(firstLayout);
		}
		else
		{
			item.addView(firstLayout);
			item.addView(secondLayout);
			item.addView(thirdLayout);
		}
	}
	
	/**
	 * Handler(Callback) binds to the looper of the thread that builds it; these handler fields are
	 * set while the activity is constructed on the main thread, so their callbacks may touch
	 * views. Every message, whatever its contents, opens a new dialog that touch and back cannot
	 * cancel, stored in pDialog.
	 */
	Handler Progresshandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            pDialog = new ProgressDialog(MNRDataBaseActivity.this);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Loading");
            pDialog.show();
            return false;
        }
    });
	
	/**
	 * arg1 of 1 means Task finished listing databases, so the rows are rebuilt from DBName; any
	 * other value shows a generic error.
	 */
	Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (msg.arg1 == 1) {
            	refreshList();
            	pDialog.dismiss();
            } else {
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                pDialog.dismiss();
            }
            return false;
        }
    });
	
	/**
	 * Runs on its own thread only to post an empty message, so the dialog itself is built on the
	 * main thread.
	 */
	class Progress implements Runnable {
	    public void run() {
	        Message msg = new Message();
	        Progresshandler.sendMessage(msg);
	    }
	}

	/**
	 * Brackets a SQL Server identifier and doubles each closing bracket in it, so "a]b" becomes
	 * "[a]]b]" and the bracket stays part of the name.
	 */
	private static String quoteName(String name) {
		return "[" + name.replace("]", "]]") + "]";
	}

	/**
	 * Refresh worker: connects to master, lists user databases, keeps those carrying the DBType
	 * property with value MnrAccDB in DBName, and posts arg1 1 on success or 0 on a failed
	 * connection or any exception.
	 */
	class Task implements Runnable {
	    public void run() {
	        Connection conn = null;
	        try {
	            // Connector connects on its own thread. d.conn is read once at once and, if
	            // still null, again after Connector has finished. A connection that could not be
	            // opened is reported as a failure.
	            Connector d = new Connector();
	            d.start();
	            // wait for the connecting thread to open the connection
	            try {
	                if (d.conn != null)
	                    conn = d.conn;
	                else
	                    d.join();
	            } catch (InterruptedException e) {
	            }
	            if (conn == null)
	                conn = d.conn;
	            if (conn != null) {
	            	ArrayList<String> databases = new ArrayList<String>();
	            	// DBName is cleared only once a connection exists, so a refresh that cannot
	            	// connect keeps the previous server list.
	            	DBName.clear();
					Statement stmt = conn.createStatement();
			          ResultSet rs;
			          // dbid above 4 skips the four system databases SQL Server numbers 1 to 4;
			          // the two report server databases are excluded by name.
			          String tsql = "SELECT [name] FROM master.dbo.sysdatabases WHERE dbid > 4 and [name] <> 'ReportServer' and [name] <> 'ReportServerTempDB'";
			          rs = stmt.executeQuery(tsql);
			          while(rs.next())
			          {
			          	databases.add(rs.getString("name"));
			          }
			          for(int i=0;i<databases.size();i++)
			          {
			          	// USE switches the database and the SELECT runs in the same batch on the
			          	// one statement; each matching property row adds the name once more to
			          	// DBName.
			          	tsql = "USE "+quoteName(databases.get(i))+" SELECT * FROM sys.extended_properties where name = 'DBType' and value = 'MnrAccDB'";
			          	rs = stmt.executeQuery(tsql);
			          	while(rs.next())
			            {
			          		DBName.add(databases.get(i));
			            }
			          }	
	                conn.close();
	                Message msg = new Message();
	                msg.arg1 = 1;
	                // arg1 1 tells handler to rebuild the list from DBName.
	                handler.sendMessage(msg);
	            } else {
	                Message msg = new Message();
	                msg.arg1 = 0;
	                msg.obj = "";
	                handler.sendMessage(msg);
	            }
	        } catch (Exception e) {
	            Message msg = new Message();
	            msg.arg1 = 0;
	            msg.obj = e.getMessage();
	            handler.sendMessage(msg);
	            e.printStackTrace();
	        } finally {
	            try { if (conn != null) conn.close(); } catch (SQLException e) { e.printStackTrace(); }
	        }
	    }
	}
	
	/**
	 * Opens a jTDS connection to the master database with the server login from the intent. conn
	 * stays null on any failure, which Task reports as an error; volatile makes the value written
	 * here visible to the thread that reads it.
	 */
	public class Connector extends Thread {
	    private volatile Connection conn = null;

	    public void run() {
	        try {
	            String db = "master";
	            // Loads the jTDS driver class so DriverManager can find it for the jdbc:jtds URL.
	            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
	            String url = "";
	            if (instanse != null && !instanse.isEmpty())
	                url = "jdbc:jtds:sqlserver://" + server + ":" + port + ";" + "DatabaseName=" + db + ";" + "instance=" + instanse+ ";" + "user=" + sUser + ";" + "password=" + sPass;
	            else
	                url = "jdbc:jtds:sqlserver://" + server + ":" + port + ";" + "DatabaseName=" + db + ";" + "user=" + sUser + ";" + "password=" + sPass;
	            conn = DriverManager.getConnection(url);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	}
	
	/**
	 * Reads the row's current text rather than the saved lists, so unsaved edits are what gets
	 * checked. A blank user or password stops before any dialog or thread starts.
	 */
	public void CheckData(int position)
	{
		String dbName = dbNamesTv[position].getText().toString();
		String name = mnrUsersEt[position].getText().toString();
		String password = mnrPassesEt[position].getText().toString();
		if(name.isEmpty() || password.isEmpty())
		{
			Toast.makeText(getApplicationContext(), "invalid username or password in "+dbName+" database", Toast.LENGTH_LONG).show();
			return;
		}
		new Thread(new Progress()).start();
		// Same pattern as refresh: one thread shows the dialog, the other connects and reports to
		// checkHandler.
		new Thread(new CheckTask(dbName, name, password)).start();
	}
	
	/**
	 * Holds the row's values copied on the main thread, so the background thread never reads the
	 * widgets.
	 */
	class CheckTask implements Runnable {
		String dbName,name,password;
		public CheckTask(String dbName,String name,String password) {
			this.dbName = dbName;
			this.name = name;
			this.password = password;
		}
	    public void run() {
	        Connection conn = null;
	        try {
	            DatabaseConnector d = new DatabaseConnector(dbName);
	            d.start();
	            // wait for the connecting thread to open the connection
	            try {
	                if (d.conn != null)
	                    conn = d.conn;
	                else
	                    d.join();
	            } catch (InterruptedException e) {
	            }
	            if (conn == null)
	                conn = d.conn;
	            if (conn != null) {
	            	String UserID = "";
				// Values are bound as parameters rather than joined into the SQL text, and only
				// users whose Security column is 1 count.
				String tsql = "select ID as UserID ,Name , LName , [Password] from mnrusers Where Name=? And [Password] = ? And [Security]=1";
				PreparedStatement stmt = conn.prepareStatement(tsql);
				stmt.setString(1, name);
				stmt.setString(2, password);
		        ResultSet rs;
		        rs = stmt.executeQuery();
		        // If several rows match, the last one's ID is kept; only whether any ID was found
		        // matters.
		        while (rs.next()) 
		        {
		        	UserID = rs.getString("UserID");
		        }
		        // An empty UserID means no row matched, or the matched ID was itself empty, and is
		        // reported as failure.
		        if(UserID.isEmpty())
		        {
		        	Message msg = new Message();
		            msg.arg1 = 0;
		            msg.obj = "";
		            checkHandler.sendMessage(msg);
		        }
		        else
		        {
		        	Message msg = new Message();
		            msg.arg1 = 1;
		            msg.obj = "";
		            checkHandler.sendMessage(msg);
		        }
	            } else {
	                // A connection that could not be opened is reported with the same arg1 0 as
	                // wrong credentials.
	                Message msg = new Message();
	                msg.arg1 = 0;
	                msg.obj = "";
	                checkHandler.sendMessage(msg);
	            }
	        } catch (Exception e) {
	            Message msg = new Message();
	            msg.arg1 = 0;
	            msg.obj = e.getMessage();
	            checkHandler.sendMessage(msg);
	            e.printStackTrace();
	        } finally {
	            try { if (conn != null) conn.close(); } catch (SQLException e) { e.printStackTrace(); }
	        }
	    }
	}
	
	/**
	 * Like Connector, but connects straight to the selected database with the server login.
	 */
	public class DatabaseConnector extends Thread {
	    private volatile Connection conn = null;
	    String dbName;
	    public DatabaseConnector(String dbName)
	    {
	    	// Used in place of master as the DatabaseName in the URL.
	    	this.dbName = dbName;
	    }

	    public void run() {
	        try {
	            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
	            String url = "";
	            if (instanse != null && !instanse.isEmpty())
	                url = "jdbc:jtds:sqlserver://" + server + ":" + port + ";" + "DatabaseName=" + dbName + ";" + "instance=" + instanse+ ";" + "user=" + sUser + ";" + "password=" + sPass;
	            else
	                url = "jdbc:jtds:sqlserver://" + server + ":" + port + ";" + "DatabaseName=" + dbName + ";" + "user=" + sUser + ";" + "password=" + sPass;
	            conn = DriverManager.getConnection(url);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	}
	
	/**
	 * A connection failure, a query exception and an unmatched user name or password all arrive
	 * with arg1 0 and show the same message.
	 */
	Handler checkHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_LONG).show();
                pDialog.dismiss();
            } else {
                Toast.makeText(getApplicationContext(), "Invaild user name or password", Toast.LENGTH_LONG).show();
                pDialog.dismiss();
            }
            return false;
        }
    });
	
	/**
	 * Called on the main thread by handler after Task has filled DBName. The saved lists are
	 * reloaded so each server database can pick up its stored user, password and active flag by
	 * exact name; databases with no saved row start blank and unchecked. Saved databases absent
	 * from the server are no longer shown, so a later save writes only the server's list.
	 */
	public void refreshList()
	{
		// Old rows are dropped before the arrays are replaced, so no widget from the previous list
		// stays on screen.
		items.removeAllViews();
		ArrayList<String> allData = db.getLocalDataBases();
		LDBName.clear();
		MNRUserName.clear();
		MNRPass.clear();
		BCheck.clear();
		for(int i=0;i<allData.size();i++)
		{
			String temp = allData.get(i);
			String []data = temp.split("\t");
			LDBName.add(data[0]);
			MNRUserName.add(data[1].equals(" ")? "":data[1]);
			MNRPass.add(data[2].equals(" ")? "":data[2]);
			BCheck.add(Integer.parseInt(data[3]));
		}
		
		// Sized by the server list, not LDBName, so the shown rows follow DBName.
		dbNamesTv = new TextView[DBName.size()];
		mnrUsersEt = new EditText[DBName.size()];
		mnrPassesEt = new EditText[DBName.size()];
		checkBt = new Button[DBName.size()];
		activeCk = new CheckBox[DBName.size()];
		

		for(int i=0;i<DBName.size();i++)
		{
			final int position = i;
			LinearLayout item = new LinearLayout(this);
			item.setOrientation(LinearLayout.HORIZONTAL);
			
			LinearLayout firstLayout = new LinearLayout(this);
			firstLayout.setOrientation(LinearLayout.VERTICAL);
			firstLayout.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.2f);
			firstLayout.setLayoutParams(param1);
			firstLayout.setPadding(5, 0, 5, 0);
			
			LinearLayout secondLayout = new LinearLayout(this);
			secondLayout.setOrientation(LinearLayout.VERTICAL);
			secondLayout.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.7f);
			secondLayout.setLayoutParams(param2);
			secondLayout.setPadding(5, 0, 5, 0);
			
			LinearLayout secondLayoutSub1 = new LinearLayout(this);
			secondLayoutSub1.setOrientation(LinearLayout.VERTICAL);
			secondLayoutSub1.setGravity(Gravity.CENTER);
			
			LinearLayout secondLayoutSub2 = new LinearLayout(this);
			secondLayoutSub2.setOrientation(LinearLayout.VERTICAL);
			secondLayoutSub2.setGravity(Gravity.CENTER);
			
			LinearLayout secondLayoutSub3 = new LinearLayout(this);
			secondLayoutSub3.setOrientation(LinearLayout.VERTICAL);
			secondLayoutSub3.setGravity(Gravity.CENTER);
			
			LinearLayout thirdLayout = new LinearLayout(this);
			thirdLayout.setOrientation(LinearLayout.VERTICAL);
			thirdLayout.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.1f);
			thirdLayout.setLayoutParams(param3);
			thirdLayout.setPadding(5, 0, 5, 0);
			
			// match the server database with its locally saved settings, if any
			int index = LDBName.indexOf(DBName.get(i));
			dbNamesTv[i] = new TextView(this);
	        dbNamesTv[i].setText(DBName.get(i));
	        dbNamesTv[i].setTextSize(17);
	        mnrUsersEt[i] = new EditText(this);
	        // index is -1 when the server database has no saved row, giving empty fields; for
	        // example a saved list [A, B] and a server database B takes the user at index 1.
	        mnrUsersEt[i].setText(index != -1 ? MNRUserName.get(index) : "");
	        mnrUsersEt[i].setHint(getResources().getString(R.string.mnruser_title));
	        mnrPassesEt[i] = new EditText(this);
	        mnrPassesEt[i].setText(index != -1 ? MNRPass.get(index) : "");
	        mnrPassesEt[i].setHint(getResources().getString(R.string.mnrpass_title));
	        mnrPassesEt[i].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	        if(language.equals("ar"))
	        {
	        	mnrPassesEt[i].setGravity(Gravity.RIGHT);
	        }
	        checkBt[i] = new Button(this);
	        checkBt[i].setText(getResources().getString(R.string.db_check_btn));
	        checkBt[i].setBackgroundResource(R.drawable.custom_btn);
	        checkBt[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckData(position);
				}
			});
	        activeCk[i] = new CheckBox(this);
	        // Unsaved databases start unchecked; saved ones keep their stored flag.
	        activeCk[i].setChecked(index != -1 ? BCheck.get(index) == 1 : false);
	        
	        firstLayout.addView(checkBt[i]);
	        
	        secondLayoutSub1.addView(dbNamesTv[i]);
	        secondLayoutSub2.addView(mnrUsersEt[i]);
	        secondLayoutSub3.addView(mnrPassesEt[i]);
	        
	        secondLayout.addView(secondLayoutSub1);
	        secondLayout.addView(secondLayoutSub2);
	        secondLayout.addView(secondLayoutSub3);
	        
	        thirdLayout.addView(activeCk[i]);
	        
	        addColumns(item, firstLayout, secondLayout, thirdLayout);
	        
	        item.setPadding(1, 1, 1, 20);
	        
	        items.addView(item);
		}
	}
}
