/*
 * Shows four report views in a navigation drawer and refreshes them from a SQL Server database
 * over jTDS. A drawer pick, the refresh menu item or the timed refresher thread starts a Progress
 * runnable, which puts up a blocking dialog through Progresshandler, and a Task. The Task opens a
 * connection on a Connector thread, builds the HTML of every chart the chosen view needs, writes
 * the page to test.html under the app's files directory and reports back through handler. On
 * success handler swaps in the fragment for the position stored under id_chart in the default
 * shared preferences; on failure it shows a toast. Language, dbname, interval and the connection
 * settings are read from those same preferences.
 */
package com.velbetia;

import DBLayer.DBController;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import aldanex.Chart_Type;
import aldanex.MnrChart;
import aldanex.RepPeriod;

import info.androidhive.slidingmenu.adapter.NavDrawerListAdapter;
import info.androidhive.slidingmenu.model.NavDrawerItem;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends Activity {
	/**
	 * The drawer layout and its list are looked up once in onCreate. displayView uses both to mark
	 * the chosen row and close the drawer, so it must not run before onCreate has assigned them.
	 */
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	/**
	 * Ties the drawer to the action-bar home icon. It gets drawer events as the listener set in
	 * onCreate, home taps through onOptionsItemSelected and configuration changes through
	 * onConfigurationChanged.
	 */
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Set once from the activity title in onCreate and shown while the drawer is open.
	 * onDrawerClosed puts back the title of the stored view and does not read mTitle.
	 */
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	/**
	 * Drawer titles indexed by drawer position. The same index is the case number in displayView,
	 * the value stored under id_chart and the Type a Task receives, so these must stay in one
	 * order.
	 */
	private String[] navMenuTitles;
	private TypedArray navMenuIcons;
    private ArrayList<NavDrawerItem> navDrawerItems;

    private NavDrawerListAdapter adapter;
	  /**
	   * Read from the language preference in onCreate, then read by the chart builders on Task
	   * threads. The value ar puts the period number before its word and keeps Name and AccName;
	   * any other value prefers the Latin names where they are set.
	   */
	  String language = "en";
	     /**
	      * Refresh period in minutes from the interval preference. Only onCreate assigns it, so a
	      * changed setting takes effect the next time the activity is created.
	      */
	     int interval=0;
	     /**
	      * Background loop that triggers timed refreshes. It stays null when interval is 0, which
	      * is why onDestroy checks it before interrupting.
	      */
	     Thread refresher;
	    /**
	     * Replaced in onCreate by the chart_names and chart_ids extras of the launching intent.
	     * getStringArrayListExtra gives null when an extra is absent, so these lists can be null
	     * after onCreate.
	     */
	    ArrayList<String> ChartNames=new ArrayList<String>();
	    ArrayList<String> ChartIDs=new ArrayList<String>();
	    DBController db;
	    
	   /**
	    * Folder under the app's internal files directory that receives test.html. onCreate creates
	    * it before any refresh can start, and Task threads then write into it in the background.
	    */
	   File myDir;
	    //db info
       static String DBName="";
       
	/**
	 * The current blocking dialog. Progresshandler creates it and handler dismisses it, both on
	 * the main thread. handler calls dismiss without a null check, so a Progress message has to be
	 * handled before the matching Task result arrives.
	 */
	public ProgressDialog pDialog;

       /**
        * Created together with the activity on the main thread, so its callback runs there.
        * Progress posts to it from a background thread to show the dialog without touching views
        * off the main thread. The content of the message is not read.
        */
       Handler Progresshandler = new Handler(new Handler.Callback(){
           @Override
           public boolean handleMessage(Message msg) {
    	    // Every message replaces pDialog with a new dialog after dismissing the one before,
    	    // since handler dismisses only the one currently referenced. The dialog cannot be
    	    // cancelled by the user, so it stays up until a Task reports back.
    	    if (pDialog != null) pDialog.dismiss();
    	    pDialog = new ProgressDialog(MainActivity.this);
    	    	pDialog.setCanceledOnTouchOutside(false);
    	    	pDialog.setCancelable(false);
    	    	pDialog.setMessage("Loading");
    		  	pDialog.show();
				return false;
    	  }});
       
       /**
        * Gets each Task's outcome on the main thread. An arg1 of 1 means test.html was written;
        * any other value means the fetch failed.
        */
       Handler handler = new Handler(new Handler.Callback(){
           @Override
           public boolean handleMessage(Message msg) {
        	  if(msg.arg1==1){
        		 
        		  pDialog.dismiss ();
  				  // The view to show is read from id_chart and not from the message. Every caller
  				  // stores or reads that key before it starts its Task, so the key names the view
  				  // just fetched unless another pick has changed it in the meantime.
  				  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
	  		      int pos = prefs.getInt("id_chart", 0);
				  // displayView writes the same value back under id_chart and swaps the fragment
				  // in frame_container.
				  displayView(pos);
        	  }
        	  else
        	  {
        		  // A failure leaves the current fragment in place. Only a toast with the
        		  // setting_fetch_err text appears before the dialog closes.
        		  Toast.makeText(getApplicationContext(), getResources().getString(R.string.setting_fetch_err), Toast.LENGTH_LONG).show();	
        		  pDialog.dismiss ();
        	  }
				return false;
   	      
           }
           });
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
		// The saved language falls back to en. The locale is set as the default and pushed into
		// the base context's resources before setContentView, so the layout and every later
		// getString on this activity resolve from that locale's resources.
		language="en";
		language= prefs.getString("language", language);
		Locale locale = new Locale(language); 
	      Locale.setDefault(locale);
	      Configuration config = new Configuration();
	      config.locale = locale;
	      getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		setContentView(R.layout.activity_main);
		   // mkdir creates only the last folder. That is enough here because getFilesDir already
		   // exists.
		   String root = getFilesDir().toString();
		    myDir = new File(root + "/" + "VelbeTia");    
		     if (!myDir.exists()) {
		         myDir.mkdir();
		     }
		     // Static field read only here. Connector uses it as DatabaseName.
		     DBName = prefs.getString("dbname", "");
		    db= new DBController(getApplicationContext());
		    
		    interval = prefs.getInt("interval",0);
		    // interval is in minutes, and 0 turns periodic refresh off. Example: 5 gives 5*60*1000
		    // = 300000 ms between refreshes. The product is an int, so values above 35791
		    // overflow. onDestroy interrupts this thread, which ends the loop.
		    if(interval!=0)
		    {
		    	
		    	 refresher = new Thread(new Runnable() {
				        public void run() {
				            while (true) {
				                try {
				                    // If the interrupt arrives while the loop is starting threads,
				                    // the interrupt flag stays set. The next sleep then throws at
				                    // once, so the thread still returns.
				                    Thread.sleep(interval*60*1000);
				                } catch (InterruptedException e) {
				                    e.printStackTrace();
				                    return;
				                }
				               
				                // Each cycle reads id_chart again, so a timed refresh fetches
				                // whichever view was chosen last. The prefs captured in onCreate
				                // are read here from the background thread.
				                new Thread(new Progress()).start();
				                 new Thread(new Task(prefs.getInt("id_chart", 0))).start();
				            }
				        }
				    });
		    	 refresher.start();
		    }
		    Intent intent= getIntent();
		    ChartNames=intent.getStringArrayListExtra("chart_names");
		    ChartIDs=intent.getStringArrayListExtra("chart_ids");
		
		// Both titles start as the activity title. setTitle later changes mTitle, while
		// mDrawerTitle keeps this first value.
		mTitle = mDrawerTitle = getTitle();

		// load slide menu items
		
		navMenuIcons = getResources()
				.obtainTypedArray(R.array.nav_drawer_icons);

		// Both ids must exist in activity_main. findViewById returns null otherwise, and the first
		// call on these views throws.
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);

		navDrawerItems = new ArrayList<NavDrawerItem>();
		
		// The order of these four items sets drawer positions 0 to 3. The number given to each
		// item equals its index, and each icon comes from the same index of nav_drawer_icons, or
		// -1 when that array has no resource there.
		navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.allchart_text),0, navMenuIcons.getResourceId(0, -1)));
		navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.rep_accbyrep), 1,navMenuIcons.getResourceId(1, -1)));
		navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.rep_accagerep), 2, navMenuIcons.getResourceId(2, -1)));
		navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.prfchart_text),3, navMenuIcons.getResourceId(3, -1)));
		
		
		// The titles are copied from the items, so navMenuTitles[i] is always the title of drawer
		// row i.
		navMenuTitles=new String[navDrawerItems.size()];
		for (int i = 0; i < navDrawerItems.size(); i++) {
			
			NavDrawerItem item = navDrawerItems.get(i);
			navMenuTitles[i]=item.getTitle();
			
			
		}

		// A tap on a row does not change the fragment directly. The listener starts a fetch, and
		// the fragment changes only when handler gets a success message.
		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

		
		adapter = new NavDrawerListAdapter(getApplicationContext(),
				navDrawerItems);
		mDrawerList.setAdapter(adapter);

		
		// Home-as-up and the home button make the drawer icon tappable. Its taps reach
		// onOptionsItemSelected, where mDrawerToggle handles them first.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		ActionBar actionBar=this.getActionBar();
        // The custom-view flag is added to the current display options without clearing the
        // others. The bar then gets a solid colour parsed from a hex string.
        actionBar.setDisplayOptions(actionBar.getDisplayOptions()|ActionBar.DISPLAY_SHOW_CUSTOM);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#0076c0"));
        actionBar.setBackgroundDrawable(colorDrawable);
        
	
		// app_name serves as both the open and the close description for accessibility. ic_drawer
		// is the icon the toggle draws beside the title.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.app_name, R.string.app_name) {
			public void onDrawerClosed(View view) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this.getApplicationContext());
				// The title comes from the stored id_chart, which the click listener has already
				// updated for a new pick. A stored value outside 0 to 3 would index past
				// navMenuTitles and throw.
				getActionBar().setTitle(navMenuTitles[prefs.getInt("id_chart", 0)]);
				
				// invalidateOptionsMenu has the framework rebuild the menu, which runs
				// onPrepareOptionsMenu again.
				invalidateOptionsMenu();
				
			}

			public void onDrawerOpened(View drawerView) {
				// While the drawer is open, the bar shows the activity title kept in mDrawerTitle.
				getActionBar().setTitle(mDrawerTitle);
				
				invalidateOptionsMenu();
			}
		};
		// Registering the toggle as the drawer listener is what makes the two callbacks above run
		// and the indicator follow the drawer.
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// View 0 is shown only on a fresh start. That call also stores 0 under id_chart, so each
		// new launch begins on the first view. After recreation, the fragment manager restores the
		// previous fragment from the saved state.
		if (savedInstanceState == null) {
				
				displayView(0);
			
			
		}
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Inflates R.menu.main, which holds the refresh item handled below. Returning true shows
		// the menu.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle claims the home-icon tap that opens or closes the drawer. Other items fall
		// through to the switch.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		 
		switch (item.getItemId()) {
		case R.id.refresh:
		
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// Refresh fetches the view stored under id_chart again, with the same pair of threads
			// as a drawer pick: Progress shows the dialog, and Task fetches and reports back.
			new Thread(new Progress()).start();
			 new Thread(new Task(prefs.getInt("id_chart", 0))).start();
			break;
		
		default:
			// Items this activity does not handle go to the framework default.
			return super.onOptionsItemSelected(item);

		}
	
		return true;
	}

	/* The click listner for ListView in the navigation drawer */
	private class SlideMenuClickListener implements
			ListView.OnItemClickListener {
		/**
		 * The tapped position is stored before the fetch, so handler, onDrawerClosed and both
		 * refresh paths see the new choice. The stored value therefore changes even when the fetch
		 * then fails and the old fragment stays on screen.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
			SharedPreferences.Editor editor = prefs.edit();
		    editor.putInt("id_chart", position);
		    editor.apply();
		    
		    new Thread(new Progress()).start();   
		    
		    // The position also serves as the Task type. 0 fetches all three chart kinds, and 1 to
		    // 3 fetch one kind each.
		    new Thread(new Task(position)).start();
	  
			
		}
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Nothing is changed before the menu is shown. invalidateOptionsMenu in the drawer
		// callbacks leads here.
		return super.onPrepareOptionsMenu(menu);
	}

	
	/**
	 * Stores position as the current view, builds the matching fragment and swaps it into
	 * frame_container in a new transaction. It is called by onCreate with 0 on a fresh start and
	 * by handler after a successful fetch, both on the main thread.
	 */
	private void displayView(int position) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		SharedPreferences.Editor editor = prefs.edit();
	    editor.putInt("id_chart", position);
	    editor.apply();
	    
		Fragment fragment = null;
		// The cases follow the drawer order, and the same numbers choose which chart lists a Task
		// fills, so case 0 pairs with a Task that builds every chart kind. Any other position
		// leaves fragment null; nothing is replaced and an error is logged.
		switch (position) {
			case 0:
				fragment = new AllFragment();
				break;
			case 1:
				fragment = new DebitAccFragment();
				break;
			case 2:
				fragment = new AccAgeFragment();
				break;
			case 3:
				fragment = new TotalProfitFragment();
				break;
			default:
				break;
		}
  
		if (fragment != null) {
			FragmentManager fragmentManager = getFragmentManager();
			// replace removes whatever fragment frame_container holds. commit schedules the change
			// on the main thread and does not run it at once.
			fragmentManager.beginTransaction()
					.replace(R.id.frame_container, fragment).commit();

			// update selected item and title, then close the drawer
			mDrawerList.setItemChecked(position, true);
			mDrawerList.setSelection(position);
			setTitle(navMenuTitles[position]);
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			Log.e("MainActivity", "Error in creating fragment");
		}
	}

	

	@Override
	public void setTitle(CharSequence title) {
		// Keeps the last title in mTitle and shows it at once. displayView calls this with the
		// drawer title of the chosen view.
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	/**
	 * When using the ActionBarDrawerToggle, you must call it during
	 * onPostCreate() and onConfigurationChanged()...
	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupting the refresher ends its loop at its next sleep. Task threads that are
		// already running are not interrupted.
		if (refresher != null) refresher.interrupt();
	}

	
	/**
	 * Posts an empty message so Progresshandler puts up the loading dialog on the main thread. Run
	 * it together with a Task, whose reply to handler takes the dialog down.
	 */
	class Progress implements Runnable {

        @Override
        public void run() {
            Message msg = new Message();
            
            Progresshandler.sendMessage(msg);
        }

    }
	
	/**
	 * Opens one JDBC connection on its own thread from the connection settings in shared
	 * preferences and keeps it in conn for the Task that started it. It never closes the
	 * connection; Task's finally block does that.
	 */
	public class Connector extends Thread {
		 
		 /**
		  * volatile so that a connection set on the Connector thread is seen by the Task thread
		  * reading d.conn without synchronization.
		  */
		 private volatile Connection conn=null;
		 @Override
		 public void run ()
		 {
			 try {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this.getApplicationContext());
					// Each setting defaults to an empty string. The instance key is spelled
					// instanse in the stored preferences and must be read with that spelling.
					String server= prefs.getString("ip", "");	 					
					String instance= prefs.getString("instanse", "");
					String port= prefs.getString("port", "");
					String sUser=prefs.getString("suser","");
					String sPass=prefs.getString("spass","");
					String url= "";
				    if(instance!=null && !instance.isEmpty())
				    {
				     url = "jdbc:jtds:sqlserver://"+server+":"+port+";"+"DatabaseName="+DBName+";instance="+instance+";user="+sUser+";password="+sPass; 
				    }
					else{
						 url = "jdbc:jtds:sqlserver://"+server+":"+port+";"+"DatabaseName="+DBName+";user="+sUser+";password="+sPass; 
						}
			            // Loading the jTDS driver class registers it with DriverManager, which
			            // then chooses it for a jdbc:jtds URL.
			            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
			            conn= DriverManager.getConnection(url);
			            
					
			    } catch (Exception e) {          
			    	
			    	// Any failure, such as a missing driver, a bad URL or a refused login, is only
			    	// printed. conn stays null, and Task treats that as a failed fetch.
			    	e.printStackTrace();
			    }
			 
		 }
	}
	 /**
	  * Runs one fetch for a view. It gets a connection from a Connector, builds the HTML of each
	  * chart the view needs and writes the page to test.html, then sends handler arg1 1, or arg1 0
	  * on any failure. The finally block closes any connection it obtained.
	  */
	 class Task implements Runnable {
		 
		 /**
		  * Drawer position of the view to fetch: 0 fetches every chart kind, and 1 to 3 fetch one
		  * kind each. Any other value leaves all three ID lists empty, which writes a page with no
		  * charts and still reports success.
		  */
		 int Type;
		 	Task(int Type){
		 		this.Type=Type;
		 	}
	     
	        @Override
	        public void run() {
	        	
	        	 // Declared outside the try so the finally block can close whatever connection was
	        	 // obtained.
	        	 Connection conn=null;
	            try {
	            	 // The connection is opened on a separate Connector thread. d.conn is checked
	            	 // once right away, then once more after Connector has finished. If Connector
	            	 // could not connect, conn stays null and the failure branch runs.
	            	 Connector d = new Connector();
	            	 d.start();
					 try {
						    	if(d.conn!=null)
						    	{
						    		conn=d.conn;
						    	}
						    	else
						    	{
						    		d.join();
						    	}
						    				    					    	
						    } catch (InterruptedException e) {
						    	
						    }
							if(conn==null)
							{
								conn=d.conn;
								
							}
	            	 if(conn!=null)
		                {   
		              
		                	    // Each list starts empty, so chart kinds the view does not need
		                	    // skip their loop below.
		                	    ArrayList<String> DebitAccIDs = new ArrayList<String>();
		                	    ArrayList<String> AccAgeIDs = new ArrayList<String>();
		                	    ArrayList<String> PrfChartIDs = new ArrayList<String>();
		                    
		                        if(Type==0)
		                        {
		                        	DebitAccIDs=db.getDebitAccIDs();
		                        	AccAgeIDs=db.getAccAgeIDs();
		                        	PrfChartIDs=db.getPrfChartIDs();
		                        }
		                        else if(Type==1)
		                        {
			                    	DebitAccIDs=db.getDebitAccIDs();
		                        }
		                        else if(Type==2)
		                        {
		                        	AccAgeIDs=db.getAccAgeIDs();
		                        }
		                        else if(Type==3)
		                        {
		                        	PrfChartIDs=db.getPrfChartIDs();
		                        }
		                    	
		                        String str = "";
		                       
		                        //Header
		                        String header="<html>";
		            			// The header is a fixed HTML head that loads jQuery and then opens
		            			// the body. The ${demo.css} text goes into the style block
		            			// literally; this code does no substitution.
		            			header = header + "<head>";
		            			header = header + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">";
		            			header = header + "<title>Highcharts Example</title>";
		            			header = header + "<script type=\"text/javascript\" src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.8.2/jquery.min.js\"></script>";
		            			header = header+ "<style type=\"text/css\">";
		           		 		header = header + "${demo.css}";
		            			header = header +  "</style>";
		            			header = header +  "</head>";
		            			header = header +  "<body>";
		            		
		            			// Highcharts and its 3D and exporting modules are loaded by
		            			// relative path, so the page finds them only relative to where it
		            			// is loaded from.
		            			header = header +  "<script src=\"js/highcharts.js\"></script>";
		            			header = header +  "<script src=\"js/highcharts-3d.js\"></script>";
		            			header = header +  "<script src=\"js/modules/exporting.js\"></script>";
		                       
		                       // Charts are appended in a fixed order: debit-by-account first,
		                       // then account age, then total profit. Within each kind they follow
		                       // the order of its ID list.
		                       for(int i=0;i<DebitAccIDs.size();i++)
		                       {
									 String temp = getDebitAccChartStr(DebitAccIDs.get(i),conn);
									 // Each chart method returns "##" when the built chart has no
									 // data, "" when it cannot be rendered, and the chart HTML
									 // otherwise; a failed query or parse fails the whole fetch.
									 // Only "##" is retried, with no delay or count, so the loop
									 // re-runs every query until data appears. An empty result
									 // adds nothing to the page.
									 while(temp.equals("##"))
									 {
										 temp = getDebitAccChartStr(DebitAccIDs.get(i),conn);
									 }
									 str=str+temp;
					                
		                       }
		               
		                       for(int i=0;i<AccAgeIDs.size();i++)
		                       {
									 String temp = getAccAgeChartStr(AccAgeIDs.get(i),conn);
									
									 while(temp.equals("##"))
									 {
										 temp = getAccAgeChartStr(AccAgeIDs.get(i),conn);
									 }
									 str=str+temp;
					               
		                       }
		                   
		                       for(int i=0;i<PrfChartIDs.size();i++)
		                       {
									 String temp = getTotalPrfChartStr(PrfChartIDs.get(i),conn);
									 while(temp.equals("##"))
									 {
										 temp = getTotalPrfChartStr(PrfChartIDs.get(i),conn);
									 }
									 str=str+temp;
					               
		                       }
		                       // str holds only chart markup. The closing tags are added here, and
		                       // header is put in front when the file is written.
		                       str = str+"</body>";
		                       str = str+"</html>";
		                       
			                  // The page goes to a single test.html, which each fetch overwrites.
			                  File test = new File(myDir, "test.html");
			                
			                  BufferedWriter bw = new BufferedWriter(new FileWriter(test));
			                 
			                  // close runs even when write throws. An IOException from either
			                  // reaches the outer catch as a failed fetch.
			                  try { bw.write(header+str); }
			  	              finally { bw.close(); }
		                    		   
		                       Message msg = new Message();
		     	    		   msg.arg1=1;
		     	    		   // Success is sent only after the file is closed, so the page is
		     	    		   // complete on disk when handler reacts.
		     	    		   handler.sendMessage(msg);         
		                    
		                }
		                else
		                {
		                	
			            	   // A null conn here means Connector could not connect.
			            	   Message msg = new Message();
			                   msg.arg1=0;
			                   msg.obj="";
			              
			                   handler.sendMessage(msg);
		                	
		                }

	            }catch (Exception e) {
	            	
	            	 Message msg = new Message();
	                 msg.arg1=0;
	                 // The exception message goes in obj and is printed. handler acts only on
	                 // arg1, so every failure shows the same toast.
	                 msg.obj=e.getMessage();
	              
	                 handler.sendMessage(msg);
	                 
	            	
	                 e.printStackTrace();
	                 
	            } finally {
	            	 // Errors from close are only printed, so they cannot replace the result
	            	 // already sent to handler.
	            	 try { if(conn!=null) conn.close(); } catch (SQLException e) { e.printStackTrace(); }
	            }
	              
	                   

	        }
	    }
	 /**
	  * Builds the chart HTML for one debit-by-account entry. Returns the HTML, "##" when the chart
	  * has no data, or "" when it cannot be rendered; any other exception is thrown on to Task.
	  */
	 String getDebitAccChartStr(String DebitAccID, Connection conn)
     {
         
           
         // Set to the chart HTML or to "##" at the end. The early return of "" covers only a
         // failure in GetHtml.
         String str="";
         
        	 // Month names are resolved on each call from the current locale and indexed 0 to 11
        	 // for monthly periods.
        	 ArrayList<String> months = new ArrayList<String>();
        	    months.add(getApplicationContext().getResources().getString(R.string.jan_text));
        	    months.add(getApplicationContext().getResources().getString(R.string.feb_text));
        	    months.add(getApplicationContext().getResources().getString(R.string.mar_text));
        	    months.add(getApplicationContext().getResources().getString(R.string.apr_text));
        	    months.add(getApplicationContext().getResources().getString(R.string.may_text));
        	    months.add(getApplicationContext().getResources().getString(R.string.jun_text));
        	    months.add(getApplicationContext().getResources().getString(R.string.jul_text));
        	    months.add(getApplicationContext().getResources().getString(R.string.aug_text));
        	    months.add(getApplicationContext().getResources().getString(R.string.sep_text));
        	    months.add(getApplicationContext().getResources().getString(R.string.oct_text));
        	    months.add(getApplicationContext().getResources().getString(R.string.nov_text));
      		  months.add(getApplicationContext().getResources().getString(R.string.dec_text));
         // One yyyy/MM/dd format in English digits serves both to show period dates and to pass
         // dates into the SQL calls below. As a result, the same date always yields the same
         // string, and the period matching relies on that.
         SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd",Locale.ENGLISH);
         // CHARTTYPE_WITHOUT remains only when no mnrCustomChart row exists for this ID.
         Chart_Type type=Chart_Type.CHARTTYPE_WITHOUT;
         try 
         {

        	  // st runs the queries without parameters; ps and rs are reassigned at each
        	  // parameterised step.
        	  Statement st = conn.createStatement();
        	  PreparedStatement ps = conn.prepareStatement("select * from mnrCustomChart Where ParentID = ?");
        	  ps.setString(1, DebitAccID);
              ResultSet rs = ps.executeQuery();
              // When several mnrCustomChart rows share this ParentID, the last one read decides
              // the type.
              while(rs.next())
              {
              switch(rs.getInt("Type"))
              {
                  case 1:
                      type = Chart_Type.CHARTTYPE_COLUMN_NEGATIVE;
                      break;
                  case 2:
                      type = Chart_Type.CHARTTYPE_3D_COLUMN;
                      break;
                  case 3:
                      type = Chart_Type.CHARTTYPE_BAR_NEGATIVE;
                      break;
                  case 4:
                      type = Chart_Type.CHARTTYPE_PIE;
                      break;
                  case 5:
                      type = Chart_Type.CHARTTYPE_PIE_DONUT;
                      break;
                  case 6:
                	
                      type = Chart_Type.CHARTTYPE_BASE_LINE;
                      break;
                  // Type values outside 1 to 6 fall back to the negative column chart, the same as
                  // 1.
                  default:
                      type = Chart_Type.CHARTTYPE_COLUMN_NEGATIVE;
                      break;
              }
              }
              
              
              // list1 gets labels and list2 gets values, one of each per row. In the multi-period
              // case, list1 gets period names, list2 gets row labels and list3 gets one value per
              // period.
              ArrayList<String> list1 = new ArrayList<String>();
              ArrayList<String> list2 = new ArrayList<String>();
              ArrayList<String> list3 = new ArrayList<String>();
              ArrayList<RepPeriod> Periods=new ArrayList<RepPeriod>();
              ArrayList<RepPeriod> N_Periods=new ArrayList<RepPeriod>();
            
              // PeriodType 0 means one period spanning FromDate to ToDate. Values 1 to 6 choose
              // the day_text, week_text, month list, qur_text, half_text and year_text naming
              // below.
              int PeriodType=0;
              int RepType=0;
             
              String ChartName="";
              String YTitle="";
              String FromDate="";
              String ToDate="";
              String periodnum_sql="select * from mnrDebitAcc Where ID = ?";
              ps = conn.prepareStatement(periodnum_sql);
              ps.setString(1, DebitAccID);
              rs = ps.executeQuery();
              // One mnrDebitAcc row is expected. With several, each field keeps the value from the
              // last row.
              while(rs.next())
              {
            	  PeriodType = rs.getInt("PeriodNum");
            	  RepType = rs.getInt("Type");
            	  // RepType 0, 1 and 2 choose the Debit, Credit and Balance columns read below and
            	  // the matching value title. Any other value leaves YTitle empty and adds no
            	  // values.
            	  if(RepType==0)
                  {
            		         YTitle=getResources().getString(R.string.rep_debit);
                 }                           
            	  else if(RepType==1)
                  {
                	 	     YTitle=getResources().getString(R.string.rep_credit);
                  }
            	  if(RepType==2)
                  {
                	  	     YTitle=getResources().getString(R.string.rep_balance);
                  }
            	  // Outside Arabic, a non-empty LatinName replaces Name as the chart name.
            	  ChartName=rs.getString("Name");
            	  if(!language.equals("ar"))
            	  {
            		  // A NULL LatinName throws on isEmpty, and the outer catch then fails the
            		  // fetch.
            		  if(!rs.getString("LatinName").isEmpty())
                	  {
            			     ChartName=rs.getString("LatinName");
                	  }
            	  }
            	  // A NULL FromDate or ToDate makes format throw, which also fails the fetch.
            	  FromDate= dateFormat.format(rs.getDate("FromDate"));
            	  ToDate= dateFormat.format(rs.getDate("ToDate"));
            	 
              }
              
             
              // With a period type, two period lists are built. N_Periods spans the bounds read
              // from mnrfileoption and carries the names; Periods spans the chart's own dates and
              // takes its names from them.
              if(PeriodType!=0)
              {
            	   
            	  String BeginPeriod="";
                  String EndPeriod="";
                  // The StrValue1 of these two mnrfileoption rows is parsed below as dd-MM-yyyy
                  // start and end bounds. If a row is missing, the empty string fails to parse and
                  // the fetch fails.
                  String query="select StrValue1 from mnrfileoption where Number = 65586";
                  rs = st.executeQuery(query);
                  while(rs.next())
                  {
                      BeginPeriod=rs.getString("StrValue1");
                  }
                  query="select StrValue1 from mnrfileoption where Number = 65587";
                  rs = st.executeQuery(query);
                  while(rs.next())
                  {
                      EndPeriod=rs.getString("StrValue1");
                  }
            	
                  // Each stored bound is parsed in dd-MM-yyyy form. dateFormat then rewrites it as
                  // yyyy/MM/dd before it goes into the function call, matching the form of the
                  // chart's own dates.
                  SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);
                  Date beginP= dateFormat1.parse(BeginPeriod);
                  Date endP= dateFormat1.parse(EndPeriod);
            	  
            	  // The period type and both bounds are written into the SQL text as quoted
            	  // literals and passed as the arguments of mnrFnGetDatePeriod.
            	  String period_sql="select * from [dbo].[mnrFnGetDatePeriod]( '"+PeriodType+"', '"+dateFormat.format(beginP)+"', '"+dateFormat.format(endP)+"')";
                   rs = st.executeQuery(period_sql);
                   
                  while(rs.next())
                  {
                	  RepPeriod tPeriod= new RepPeriod();
                	  tPeriod.setNumber(rs.getInt("Period"));
                	  tPeriod.setFromDate(dateFormat.format(rs.getDate("StartDate")));
                      tPeriod.setToDate(dateFormat.format(rs.getDate("EndDate")));
                      tPeriod.setPeriodName("");
                      // Example: for PeriodType 2 and Period 3, the name is week_text, a space and
                      // 3, or 3, a space and week_text when language is ar. Types 1, 4, 5 and 6
                      // follow the same pattern with their own word, and a type above 6 keeps the
                      // empty name.
                      if(PeriodType==1)
                      {
                    	  String PeriodName="";
                    	  if(language.equals("ar"))
                    	  {
                    		  PeriodName= tPeriod.getNumber()+" "+getResources().getString(R.string.day_text);
                    	  }
                    	  else{
                    		  PeriodName= getResources().getString(R.string.day_text) +" " +tPeriod.getNumber();
                    	  }
                    	  tPeriod.setPeriodName(PeriodName);
                      }
                      else if(PeriodType==2)
                      {
                    	  String PeriodName="";
                      	  if(language.equals("ar"))
                      	  {
                      		  PeriodName= tPeriod.getNumber()+" "+getResources().getString(R.string.week_text);
                      	  }
                      	  else{
                      		  PeriodName= getResources().getString(R.string.week_text) +" " +tPeriod.getNumber();
                      	  }
                      	  tPeriod.setPeriodName(PeriodName);
                    	  
                      }
                      else if(PeriodType==3)
                      {
                     	  // Period numbers map to months by (n-1)%12. Period 1 gives index 0, 12
                     	  // gives 11, and 13 wraps back to 0. A number of 0 or below gives a
                     	  // negative index, which throws and fails the fetch.
                     	  tPeriod.setPeriodName(months.get((tPeriod.getNumber()-1)%12));
                      }
                      else if(PeriodType==4)
                      {
                    	  String PeriodName="";
                       	  if(language.equals("ar"))
                       	  {
                       		  PeriodName= tPeriod.getNumber()+" "+getResources().getString(R.string.qur_text);
                       	  }
                       	  else{
                       		  PeriodName= getResources().getString(R.string.qur_text) +" " +tPeriod.getNumber();
                       	  }
                       	  tPeriod.setPeriodName(PeriodName);
                    	  
                      }
                      else if(PeriodType==5)
                      {
                    	  String PeriodName="";
                       	  if(language.equals("ar"))
                       	  {
                       		  PeriodName= tPeriod.getNumber()+" "+ getResources().getString(R.string.half_text);
                       	  }
                       	  else{
                       		  PeriodName= getResources().getString(R.string.half_text) +" " +tPeriod.getNumber();
                       	  }
                       	  tPeriod.setPeriodName(PeriodName);
                      }
                      else if(PeriodType==6)
                      {
                    	  String PeriodName="";
                       	  if(language.equals("ar"))
                       	  {
                       		  PeriodName= tPeriod.getNumber()+" "+ getResources().getString(R.string.year_text);
                       	  }
                       	  else{
                       		  PeriodName= getResources().getString(R.string.year_text) +" " +tPeriod.getNumber();
                       	  }
                       	  tPeriod.setPeriodName(PeriodName);
                    	  
                      }
                      
                      N_Periods.add(tPeriod);
                  }
                  
                  // periods of the chart's own date range, named after the matching fiscal periods
                  period_sql="select * from [dbo].[mnrFnGetDatePeriod]( '"+PeriodType+"', '"+FromDate+"', '"+ToDate+"')";
                  // Dates from this call are formatted the same way as in N_Periods, so the string
                  // comparison below can find matching periods.
                  rs = st.executeQuery(period_sql);
                  
                 while(rs.next())
                 {
               	  RepPeriod tPeriod= new RepPeriod();
               	  tPeriod.setNumber(rs.getInt("Period"));
             	  tPeriod.setFromDate(dateFormat.format(rs.getDate("StartDate")));
             	  tPeriod.setToDate(dateFormat.format(rs.getDate("EndDate")));
             	  
             	 for(int i=0;i<N_Periods.size();i++)
             	 {
             		 RepPeriod temp=N_Periods.get(i);
             		 // A chart period takes the name of any reference period that starts or ends
             		 // on the same day. When several match, the last one in N_Periods wins; with
             		 // no match, no name is set here.
             		 if(tPeriod.getFromDate().equals(temp.getFromDate()) || tPeriod.getToDate().equals(temp.getToDate()))
             		 {
             			tPeriod.setPeriodName(temp.getPeriodName());
             			
             		 }
             	 }
             	 Periods.add(tPeriod);
                 }
            	  
              }   
              else
              {
       	          // Without a period type, the whole FromDate to ToDate range is one period
       	          // numbered 1 with no name set.
       	          RepPeriod tPeriod= new RepPeriod();
            	  tPeriod.setNumber(1);
            	  tPeriod.setFromDate(FromDate);
            	  tPeriod.setToDate(ToDate);
            	  Periods.add(tPeriod);
              }
             
              
              // The stored procedure gets the chart ID and returns the rows to plot. The columns
              // read from each row depend on the chart type and the period layout below.
              String sql="exec mnrRepGetAccDebit ?";
              ps = conn.prepareStatement(sql);
              ps.setString(1, DebitAccID);
              rs = ps.executeQuery();
                              
              while(rs.next())
              {
            	  // Pie and donut charts take one label and one value per row and pass over
            	  // Periods even when PeriodType is set.
            	  if(type==Chart_Type.CHARTTYPE_PIE_DONUT || type == Chart_Type.CHARTTYPE_PIE)
            	  {
            		  String strMatName=rs.getString("AccName")+"-"+rs.getString("CostJobName");
                	  if(!language.equals("ar"))
                	  {
                		  if(!rs.getString("AccLatinName").isEmpty())
                		  {
                			  strMatName=rs.getString("AccLatinName")+"-"+rs.getString("CostJobLatinName");
                		  }
                	  }
                      list1.add(strMatName);
                      // RepType chooses which column becomes the value. The three checks exclude
                      // each other, so each row adds at most one value.
                      if(RepType==0)
                      {
     	                 String temp = String.valueOf(rs.getDouble("Debit"));
     	                  list2.add(temp);
                      }
                      if(RepType==1)
                      {
     	                 String temp = String.valueOf(rs.getDouble("Credit"));
     	                  list2.add(temp);
                      }
                      if(RepType==2)
                      {
     	                 String temp = String.valueOf(rs.getDouble("Balance"));
     	                  list2.add(temp);
                      }
            		  
            	  }
            	  else 
            	  {
            		  
            	
		            	  // Without periods, the other chart types fill list1 and list2 exactly as
		            	  // the pie branch does.
		            	  if(PeriodType==0)
		            	  {
		            		  String strMatName=rs.getString("AccName")+"-"+rs.getString("CostJobName");
		                	  if(!language.equals("ar"))
		                	  {
		                		  if(!rs.getString("AccLatinName").isEmpty())
		                		  {
		                			  strMatName=rs.getString("AccLatinName")+"-"+rs.getString("CostJobLatinName");
		                		  }
		                	  }
		                      list1.add(strMatName);
		                      if(RepType==0)
		                          {
		         	                 String temp = String.valueOf(rs.getDouble("Debit"));
		         	                  list2.add(temp);
		                          }
		                          if(RepType==1)
		                          {
		         	                 String temp = String.valueOf(rs.getDouble("Credit"));
		         	                  list2.add(temp);
		                          }
		                          if(RepType==2)
		                          {
		         	                 String temp = String.valueOf(rs.getDouble("Balance"));
		         	                  list2.add(temp);
		                          }
		                          
		            	  }
		            	  else
		            	  {
		            	      
			            	  // For each row, list1 gets every period name again and list2 gets
			            	  // the row's label once per period. With 2 rows and 3 periods, all
			            	  // three lists end with 6 entries in row order.
			            	  for(int i=0;i<Periods.size();i++)
			            	  {
			            		  RepPeriod temp=Periods.get(i);
			            		  String FormatedName=temp.getFromDate()+"-"+temp.getToDate();
				            	  if(language.equals("ar"))
				            	  {
				            		  FormatedName=temp.getPeriodName();
				            	  }
				            	  else{
				            		  FormatedName=temp.getPeriodName();
				            	  }
				                  list1.add(FormatedName);
			            	  }
				              
			            	  for(int i=0;i<Periods.size();i++)
			            	  {
				            	  String strMatName=rs.getString("AccName")+"-"+rs.getString("CostJobName");
			                	  if(!language.equals("ar"))
			                	  {
			                		  if(!rs.getString("AccLatinName").isEmpty())
			                		  {
			                			  strMatName=rs.getString("AccLatinName")+"-"+rs.getString("CostJobLatinName");
			                		  }
			                	  }
			                      list2.add(strMatName);
			            	  }
			                      
			            	  for(int i=0;i<Periods.size();i++)
			            	  {
			                      // Value columns are numbered from 1 to follow the period index.
			                      // With 3 periods and RepType 1 the columns read are Credit1,
			                      // Credit2 and Credit3. A missing column throws, and the outer
			                      // catch fails the fetch.
			                      if(RepType==0)
			                      {
			                    	  int n=i+1;
			                    	 String FLD="Debit"+n;
			     	                 String temp = String.valueOf(rs.getDouble(FLD));
			     	                  list3.add(temp);
			                      }
			                      if(RepType==1)
			                      {
			                    	  int n=i+1;
			                    	 String FLD="Credit"+n;
			     	                 String temp = String.valueOf(rs.getDouble(FLD));
			     	                  list3.add(temp);
			                      }
			                      if(RepType==2)
			                      {
			                    	  int n=i+1;
			                      	 String FLD="Balance"+n;
			     	                 String temp = String.valueOf(rs.getDouble(FLD));
			     	                  list3.add(temp);
			                      }
			                     
			            	  }
		            	  }
            	  }

              }

              // The title joins the drawer title for this view and the chart name with a hyphen.
              String ChartTitle=getResources().getString(R.string.rep_accbyrep)+"-"+ChartName;
              MnrChart chart = new MnrChart(list1, list2,list3, type, ChartTitle, "", YTitle, getResources().getString(R.string.rep_value));
           	  
              
              if (chart.isContainData())
              {
                  try 
                  { 
                      str = chart.GetHtml();
                  }
                  catch (Exception e)
                  {                              
                	  // A rendering failure yields "", which Task appends as nothing and does not
                	  // retry.
                	  return "";
                  }
              }
              else
              {
            	  str="##";
              }
         }
         catch(Exception e2)
         {   		 
             // Any query, parse or lookup failure is wrapped unchecked, so Task's catch reports
             // the whole fetch as failed.
             throw new RuntimeException(e2);
         }
         return str;
         
         
     }
	 
	 /**
	  * Builds the chart HTML for one account-age entry. It uses the same return convention as
	  * getDebitAccChartStr: HTML, "##" for no data, "" when it cannot be rendered.
	  */
	 String getAccAgeChartStr(String AccAgeID, Connection conn)
     {
         
           
         String str="";
         
         // dateFormat serves here only to read ToDate below; no date from this method reaches the
         // chart.
         SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd",Locale.ENGLISH);
         Chart_Type type=Chart_Type.CHARTTYPE_WITHOUT;
         try 
         {

        	  Statement st = conn.createStatement();
        	  PreparedStatement ps = conn.prepareStatement("select * from mnrCustomChart Where ParentID = ?");
        	  ps.setString(1, AccAgeID);
              ResultSet rs = ps.executeQuery();
              // As in the debit builder, the last mnrCustomChart row for the ID sets the chart
              // type.
              while(rs.next())
              {
              switch(rs.getInt("Type"))
              {
                  case 1:
                      type = Chart_Type.CHARTTYPE_COLUMN_NEGATIVE;
                      break;
                  case 2:
                      type = Chart_Type.CHARTTYPE_3D_COLUMN;
                      break;
                  case 3:
                      type = Chart_Type.CHARTTYPE_BAR_NEGATIVE;
                      break;
                  case 4:
                      type = Chart_Type.CHARTTYPE_PIE;
                      break;
                  case 5:
                      type = Chart_Type.CHARTTYPE_PIE_DONUT;
                      break;
                  case 6:
                	
                      type = Chart_Type.CHARTTYPE_BASE_LINE;
                      break;
                  default:
                      type = Chart_Type.CHARTTYPE_COLUMN_NEGATIVE;
                      break;
              }
              }
              
              
              ArrayList<String> list1 = new ArrayList<String>();
              ArrayList<String> list2 = new ArrayList<String>();
              ArrayList<String> list3 = new ArrayList<String>();
             
              String ChartName="";
              int PeriodCount=0;
              String YTitle="";
              String XTitle="";
              // PeriodCount and PeriodLen come from mnrAccAgeChart. A count of 0 means the raw age
              // and remaining values are plotted.
              int PeriodLen=0;
              
              String periodnum_sql="select * from mnrAccAgeChart Where ID = ?";
              ps = conn.prepareStatement(periodnum_sql);
              ps.setString(1, AccAgeID);
              rs = ps.executeQuery();
              while(rs.next())
              {
            	 
            	  // The value is discarded, but a missing Type column still throws and fails the
            	  // fetch.
            	  rs.getInt("Type");
           
            	  ChartName=rs.getString("Name");
            	  if(!language.equals("ar"))
            	  {
            		  if(!rs.getString("LatinName").isEmpty())
                	  {
            			     ChartName=rs.getString("LatinName");
                	  }
            	  }
            	  // The result is discarded, but a NULL or missing ToDate still throws and fails
            	  // the fetch.
            	  dateFormat.format(rs.getDate("ToDate"));
            	  // With several rows, each field keeps the value from the last row.
            	  PeriodCount = rs.getInt("PeriodCount");
            	  PeriodLen = rs.getInt("PeriodLen");
            	
              }
              
             // Only the zero-period layout gets an XTitle. Both layouts use rep_age_val as YTitle.
             if(PeriodCount==0)
             {
            	 YTitle=getResources().getString(R.string.rep_age_val);
                 XTitle=getResources().getString(R.string.rep_age_per);
                 
             }
             else
             {
            
                 YTitle=getResources().getString(R.string.rep_age_val);
            	
    
             }
             
              String sql="exec mnrRepGetAccAge ?";
              ps = conn.prepareStatement(sql);
              ps.setString(1, AccAgeID);
              rs = ps.executeQuery();
                              
              while(rs.next())
              {
            	  // Zero periods: each row adds its AccAge value as a label in list1 and its
            	  // AccRemaining value to list2, both as decimal strings.
            	  if(PeriodCount==0)
            	  {
 	                 String temp = String.valueOf(rs.getDouble("AccAge"));
 	                list1.add(temp);
            		  temp = String.valueOf(rs.getDouble("AccRemaining"));
  	                  list2.add(temp);
  	                  
            	  }
            	  else{
            		  
            		  
		              // Each row adds PeriodCount labels to list1 and the values of columns
		              // Period1 to PeriodN to list2. list3 stays empty in this builder.
		              for(int i=0;i<PeriodCount;i++)
		              {
		            	  String FormatedName="";
		            	  // Example with PeriodCount 4 and PeriodLen 30: the labels are 30, 60 and
		            	  // 90 followed by day_text. The last one is more_text, a space, 90 and
		            	  // day_text with no space, so the last label repeats the number of the
		            	  // one before it.
		            	  if(i!=PeriodCount-1)
		            	  {
		            		  
				            	 int Period = (i+1)*PeriodLen;
				                 
				            	  FormatedName = Period + " " +getApplicationContext().getResources().getString(R.string.day_text);
		            			  
		            		  
		            	  }
		            	  else{
		            		    
			            		 int Period = (i)*PeriodLen;
			            		    FormatedName = getApplicationContext().getResources().getString(R.string.more_text)+ " " + Period + getApplicationContext().getResources().getString(R.string.day_text);
		            		  
		            	  }
		            	 
		            	  
		                   list1.add(FormatedName);
		                   // Columns are named Period1 to PeriodN after the bucket index. A
		                   // missing column throws and fails the fetch.
		                   String ColName="Period"+(i+1);
		                   String temp = String.valueOf(rs.getDouble(ColName));
		 	                list2.add(temp);
		              }

            	  }

              }

              String ChartTitle=getResources().getString(R.string.rep_accagerep)+"-"+ChartName;
              
          
              // YTitle is passed twice, in the places where the other builders pass YTitle and the
              // rep_value text.
              MnrChart chart = new MnrChart(list1, list2,list3, type, ChartTitle, XTitle, YTitle, YTitle);
           	  
              
              if (chart.isContainData())
              {
                  try 
                  { 
                      str = chart.GetHtml();
                  }
                  catch (Exception e)
                  {
                      return "";
                  }
              }
              else
              {
            	  str="##";
              }
         }
         catch(Exception e2)
         {
             throw new RuntimeException(e2);
         }
         return str;
         
         
     }
	 
	 /**
	  * Builds the chart HTML for one total-profit entry from mnrPrfChart and
	  * mnrRepGetTotalProfitData, with the same period handling and return convention as
	  * getDebitAccChartStr. Values come from Profit, or from Profit1 to ProfitN per period. Rows
	  * are labelled by Name, or by account and cost job when Name is empty.
	  */
	 String getTotalPrfChartStr(String RepID, Connection conn)
     {
         
           
         String str="";
         
        	 // The same month table as in the debit builder, used when PeriodType is 3.
        	 ArrayList<String> months = new ArrayList<String>();
        	    months.add(getApplicationContext().getResources().getString(R.string.jan_text));
        	    months.add(getApplicationContext().getResources().getString(R.string.feb_text));
        	    months.add(getApplicationContext().getResources().getString(R.string.mar_text));
        	    months.add(getApplicationContext().getResources().getString(R.string.apr_text));
        	    months.add(getApplicationContext().getResources().getString(R.string.may_text));
        	    months.add(getApplicationContext().getResources().getString(R.string.jun_text));
        	    months.add(getApplicationContext().getResources().getString(R.string.jul_text));
        	    months.add(getApplicationContext().getResources().getString(R.string.aug_text));
        	    months.add(getApplicationContext().getResources().getString(R.string.sep_text));
        	    months.add(getApplicationContext().getResources().getString(R.string.oct_text));
        	    months.add(getApplicationContext().getResources().getString(R.string.nov_text));
      		  months.add(getApplicationContext().getResources().getString(R.string.dec_text));
         SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd",Locale.ENGLISH);
         Chart_Type type=Chart_Type.CHARTTYPE_WITHOUT;
         try 
         {

        	  Statement st = conn.createStatement();
        	  PreparedStatement ps = conn.prepareStatement("select * from mnrCustomChart Where ParentID = ?");
        	  ps.setString(1, RepID);
              ResultSet rs = ps.executeQuery();
              // The last mnrCustomChart row for this ID decides the chart type, with the same 1 to
              // 6 mapping.
              while(rs.next())
              {
              switch(rs.getInt("Type"))
              {
                  case 1:
                      type = Chart_Type.CHARTTYPE_COLUMN_NEGATIVE;
                      break;
                  case 2:
                      type = Chart_Type.CHARTTYPE_3D_COLUMN;
                      break;
                  case 3:
                      type = Chart_Type.CHARTTYPE_BAR_NEGATIVE;
                      break;
                  case 4:
                      type = Chart_Type.CHARTTYPE_PIE;
                      break;
                  case 5:
                      type = Chart_Type.CHARTTYPE_PIE_DONUT;
                      break;
                  case 6:
                	
                      type = Chart_Type.CHARTTYPE_BASE_LINE;
                      break;
                  default:
                      type = Chart_Type.CHARTTYPE_COLUMN_NEGATIVE;
                      break;
              }
              }
              
              
              ArrayList<String> list1 = new ArrayList<String>();
              ArrayList<String> list2 = new ArrayList<String>();
              ArrayList<String> list3 = new ArrayList<String>();
              ArrayList<RepPeriod> Periods=new ArrayList<RepPeriod>();
              ArrayList<RepPeriod> N_Periods=new ArrayList<RepPeriod>();
            
              int PeriodType=0;
         
             
              String ChartName="";
              String YTitle="";
              String FromDate="";
              String ToDate="";
              
            	  // The value title is fixed to profit_text, since this report reads only Profit
            	  // columns.
            	  YTitle=getResources().getString(R.string.profit_text);
            	  
              String periodnum_sql="select * from mnrPrfChart Where ID = ?";
              ps = conn.prepareStatement(periodnum_sql);
              ps.setString(1, RepID);
              rs = ps.executeQuery();
              // PeriodNum, the name and the date range come from mnrPrfChart. With several rows
              // the last one wins, and a NULL date makes format throw.
              while(rs.next())
              {
            	  PeriodType = rs.getInt("PeriodNum");
            	  ChartName=rs.getString("Name");
            	  if(!language.equals("ar"))
            	  {
            		  if(!rs.getString("LatinName").isEmpty())
                	  {
            			     ChartName=rs.getString("LatinName");
                	  }
            	  }
            	  FromDate= dateFormat.format(rs.getDate("FromDate"));
            	  ToDate= dateFormat.format(rs.getDate("ToDate"));
            	  
            	 
              }
              
             
              // The period lists are built exactly as in the debit builder: reference periods name
              // the chart's own periods by a matching start or end date.
              if(PeriodType!=0)
              {
            	   
            	  String BeginPeriod="";
                  String EndPeriod="";
                  String query="select StrValue1 from mnrfileoption where Number = 65586";
                  rs = st.executeQuery(query);
                  while(rs.next())
                  {
                      BeginPeriod=rs.getString("StrValue1");
                  }
                  query="select StrValue1 from mnrfileoption where Number = 65587";
                  rs = st.executeQuery(query);
                  while(rs.next())
                  {
                      EndPeriod=rs.getString("StrValue1");
                  }
            	
                  SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);
                  Date beginP= dateFormat1.parse(BeginPeriod);
                  Date endP= dateFormat1.parse(EndPeriod);
            	  
            	  String period_sql="select * from [dbo].[mnrFnGetDatePeriod]( '"+PeriodType+"', '"+dateFormat.format(beginP)+"', '"+dateFormat.format(endP)+"')";
                   rs = st.executeQuery(period_sql);
                   
                  while(rs.next())
                  {
                	  RepPeriod tPeriod= new RepPeriod();
                	  tPeriod.setNumber(rs.getInt("Period"));
                	  tPeriod.setFromDate(dateFormat.format(rs.getDate("StartDate")));
                      tPeriod.setToDate(dateFormat.format(rs.getDate("EndDate")));
                      tPeriod.setPeriodName("");
                      
                      if(PeriodType==1)
                      {
                    	  String PeriodName="";
                    	  if(language.equals("ar"))
                    	  {
                    		  PeriodName= tPeriod.getNumber()+" "+getResources().getString(R.string.day_text);
                    	  }
                    	  else{
                    		  PeriodName= getResources().getString(R.string.day_text) +" " +tPeriod.getNumber();
                    	  }
                    	  tPeriod.setPeriodName(PeriodName);
                      }
                      else if(PeriodType==2)
                      {
                    	  String PeriodName="";
                      	  if(language.equals("ar"))
                      	  {
                      		  PeriodName= tPeriod.getNumber()+" "+getResources().getString(R.string.week_text);
                      	  }
                      	  else{
                      		  PeriodName= getResources().getString(R.string.week_text) +" " +tPeriod.getNumber();
                      	  }
                      	  tPeriod.setPeriodName(PeriodName);
                    	  
                      }
                      else if(PeriodType==3)
                      {
                     	  tPeriod.setPeriodName(months.get((tPeriod.getNumber()-1)%12));
                      }
                      else if(PeriodType==4)
                      {
                    	  String PeriodName="";
                       	  if(language.equals("ar"))
                       	  {
                       		  PeriodName= tPeriod.getNumber()+" "+getResources().getString(R.string.qur_text);
                       	  }
                       	  else{
                       		  PeriodName= getResources().getString(R.string.qur_text) +" " +tPeriod.getNumber();
                       	  }
                       	  tPeriod.setPeriodName(PeriodName);
                    	  
                      }
                      else if(PeriodType==5)
                      {
                    	  String PeriodName="";
                       	  if(language.equals("ar"))
                       	  {
                       		  PeriodName= tPeriod.getNumber()+" "+ getResources().getString(R.string.half_text);
                       	  }
                       	  else{
                       		  PeriodName= getResources().getString(R.string.half_text) +" " +tPeriod.getNumber();
                       	  }
                       	  tPeriod.setPeriodName(PeriodName);
                      }
                      else if(PeriodType==6)
                      {
                    	  String PeriodName="";
                     	  if(language.equals("ar"))
                     	  {
                     		  PeriodName= tPeriod.getNumber()+" "+ getResources().getString(R.string.year_text);
                     	  }
                     	  else{
                     		  PeriodName= getResources().getString(R.string.year_text) +" " +tPeriod.getNumber();
                     	  }
                       	  tPeriod.setPeriodName(PeriodName);
                    	  
                      }
 
                      N_Periods.add(tPeriod);
                      
                  }
                  
                  // periods of the chart's own date range, named after the matching fiscal periods
                  period_sql="select * from [dbo].[mnrFnGetDatePeriod]( '"+PeriodType+"', '"+FromDate+"', '"+ToDate+"')";
                  rs = st.executeQuery(period_sql);
                  
                 while(rs.next())
                 {
               	  RepPeriod tPeriod= new RepPeriod();
               	  tPeriod.setNumber(rs.getInt("Period"));
             	  tPeriod.setFromDate(dateFormat.format(rs.getDate("StartDate")));
             	  tPeriod.setToDate(dateFormat.format(rs.getDate("EndDate")));
             	  
             	  
             	 for(int i=0;i<N_Periods.size();i++)
             	 {
             		 RepPeriod temp=N_Periods.get(i);
             		 if(tPeriod.getFromDate().equals(temp.getFromDate()) || tPeriod.getToDate().equals(temp.getToDate()))
             		 {
             			tPeriod.setPeriodName(temp.getPeriodName());
             			
             		 }
             	 }
             	 Periods.add(tPeriod);
                 }
             
            	  
              }   
              else
              {
       	          RepPeriod tPeriod= new RepPeriod();
       	          tPeriod.setNumber(1);
       	          tPeriod.setFromDate(FromDate);
       	          tPeriod.setToDate(ToDate);
            	  Periods.add(tPeriod);
              }
             
              
              // The procedure gets the report ID. Each row supplies Name, LatinName, the account
              // and cost-job names, and either Profit or Profit1 to ProfitN.
              String sql="exec mnrRepGetTotalProfitData ?";
              ps = conn.prepareStatement(sql);
              ps.setString(1, RepID);
              rs = ps.executeQuery();
                              
              while(rs.next())
              {
            	  // Pie and donut charts add one label and one Profit value per row, whatever the
            	  // period type.
            	  if(type==Chart_Type.CHARTTYPE_PIE_DONUT || type == Chart_Type.CHARTTYPE_PIE)
            	  {
            		  String strName=rs.getString("Name");
            		  String strLatinName=rs.getString("LatinName");
            		  
            		  // A row with an empty Name is labelled by account and cost job. Otherwise it
            		  // is labelled by Name, replaced by LatinName outside Arabic when that is
            		  // set. A NULL Name throws and fails the fetch.
            		  if(strName.isEmpty())
            		  {
	            		  String strMatName=rs.getString("AccName")+"-"+rs.getString("CostJobName");
	                	  if(!language.equals("ar"))
	                	  {
	                		  // Here the Latin pair is used when either Latin name is non-empty;
	                		  // the other branches test only AccLatinName.
	                		  if(!(rs.getString("AccLatinName")+rs.getString("CostJobLatinName")).isEmpty())
	                		  {
	                			  strMatName=rs.getString("AccLatinName")+"-"+rs.getString("CostJobLatinName");
	                		  }
	                	  }
	                	  
	                      list1.add(strMatName);
            		  }
            		  else{
            			  
            			 
            		        strName=rs.getString("Name");
                      	    strLatinName=rs.getString("LatinName");
                      	    if(!language.equals("ar"))
    	                	  {
    	                		  if(!strLatinName.isEmpty())
    	                		  {
    	                			  strName=strLatinName;
    	                		  }
    	                	  }
    	                	  
                          list1.add(strName);
            			  
            		  }
            		
     	                 String temp = String.valueOf(rs.getDouble("Profit"));
     	                  list2.add(temp);
                      
            		  
            	  }
            	  else 
            	  {
            		  
            	
		            	  // Without periods, non-pie charts label and value each row as the pie
		            	  // branch does, except that the Latin pair depends on AccLatinName alone.
		            	  if(PeriodType==0)
		            	  {
		            		  String strName=rs.getString("Name");
		            		  String strLatinName=rs.getString("LatinName");
		            		  
		            		  if(strName.isEmpty())
		            		  {
			            		  String strMatName=rs.getString("AccName")+"-"+rs.getString("CostJobName");
			                	  if(!language.equals("ar"))
			                	  {
			                		  if(!rs.getString("AccLatinName").isEmpty())
			                		  {
			                			  strMatName=rs.getString("AccLatinName")+"-"+rs.getString("CostJobLatinName");
			                		  }
			                	  }
			                	  
			                      list1.add(strMatName);
		            		  }
		            		  else{
		            			  
		            			 
		            		        strName=rs.getString("Name");
		                      	    strLatinName=rs.getString("LatinName");
		                      	    if(!language.equals("ar"))
			                	  {
			                		  if(!strLatinName.isEmpty())
			                		  {
			                			  strName=strLatinName;
			                		  }
			                	  }
			                	  
		                          list1.add(strName);
		            			  
		            		  }
		            		
		     	                 String temp = String.valueOf(rs.getDouble("Profit"));
		     	                  list2.add(temp);
		            		  
		                         
		            	  }
		            	  else
		            	  {
		            		  
		            	      // With periods, each row adds every period name to list1, its own
		            	      // label once per period to list2 and its Profit1 to ProfitN values
		            	      // to list3. For example, 2 rows and 4 periods give 8 entries in each
		            	      // list.
		            	      for(int i=0;i<Periods.size();i++)
			            	  {
			            		  RepPeriod temp=Periods.get(i);
			            		  String FormatedName=temp.getFromDate()+"-"+temp.getToDate();
				            	  if(language.equals("ar"))
				            	  {
				            		  FormatedName=temp.getPeriodName();
				            	  }
				            	  else{
				            		  FormatedName=temp.getPeriodName();
				            	  }
				                  list1.add(FormatedName);
			            	  }
				              
			            	  for(int i=0;i<Periods.size();i++)
			            	  {
			            		  String strName=rs.getString("Name");
			            		  String strLatinName=rs.getString("LatinName");
			            		  
			            		  if(strName.isEmpty())
			            		  {
				            		  String strMatName=rs.getString("AccName")+"-"+rs.getString("CostJobName");
				                	  if(!language.equals("ar"))
				                	  {
				                		  if(!rs.getString("AccLatinName").isEmpty())
				                		  {
				                			  strMatName=rs.getString("AccLatinName")+"-"+rs.getString("CostJobLatinName");
				                		  }
				                	  }
				                	  
				                      list2.add(strMatName);
			            		  }
			            		  else{
			            			  if(!language.equals("ar"))
				                	  {
				                		  if(!strLatinName.isEmpty())
				                		  {
				                			  strName=strLatinName;
				                		  }
				                	  }
				                	  
			                          list2.add(strName);
			            		  }
			            	  }
			            	                      
			            	  for(int i=0;i<Periods.size();i++)
			            	  {
			                      
			                    	  int n=i+1;
			                    	 String FLD="Profit"+n;
			     	                 String temp = String.valueOf(rs.getDouble(FLD));
			     	                  list3.add(temp);
			                     		                      
			            	  }
		            		  
		            	  }
		            	  
            	  }

              }

              String ChartTitle=getResources().getString(R.string.prfchart_text)+"-"+ChartName;
            
              // The title joins prfchart_text and the chart name with a hyphen, and the value
              // title is profit_text.
              MnrChart chart = new MnrChart(list1, list2,list3, type, ChartTitle, "", YTitle, getResources().getString(R.string.rep_value));
           	  
              
              if (chart.isContainData())
              {
                  try 
                  { 
                      str = chart.GetHtml();
                  }
                  catch (Exception e)
                  {
                	  return "";
                	  
                  }
              }
              else
              {
            	  str="##";
              }
         }
         catch(Exception e2)
         {
             // Failures are wrapped unchecked, as in the other builders, so Task's catch reports
             // the fetch as failed.
             throw new RuntimeException(e2);
         }
         return str;
         
         
     }
	
}
