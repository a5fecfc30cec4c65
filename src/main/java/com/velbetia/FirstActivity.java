/*
 * Shows the login screen, applies the saved language, and on first launch copies the api and js
 * asset folders into a private VelbeTia folder. A login accepted by the local DBController stores
 * the returned database name. Two threads then start: Progress asks the main-thread
 * Progresshandler to show a blocking dialog, and Task opens a jTDS SQL Server connection through
 * Connector, checks the user row and builds one HTML page from three kinds of report chart. Each
 * chart builder works the same way. It reads a chart type from mnrCustomChart and the report
 * settings and periods, runs a stored procedure, and hands label and value lists to MnrChart. The
 * page is written next to the copied scripts, and handler then opens MainActivity with the chart
 * names and IDs collected along the way, or shows an error toast.
 */
package com.velbetia;

import DBLayer.DBController;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import aldanex.Chart_Type;
import aldanex.MnrChart;
import aldanex.RepPeriod;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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

public class FirstActivity extends Activity {
	/**
	 * Base folder for every copied asset and for the generated page; onCreate sets it before
	 * copyFileOrDir, copyFile or Task use it.
	 */
	File mydir;
	static  String userName = "";
	static  String pass = "";
	/**
	 * Static, so it outlives this activity instance; doLogin writes it, and the login click
	 * handler saves it under the "dbname" preference.
	 */
	static  String DBName = "" ;
	/**
	 * Starts as "en" and is replaced in onCreate by the saved preference; the builders compare it
	 * with "ar" to choose Name or LatinName and the word order of period labels.
	 */
	String language = "en";
	/**
	 * Created by Progresshandler and dismissed by handler, so handler relies on the progress
	 * message having been handled first.
	 */
	public ProgressDialog pDialog;
	/**
	 * ChartNames and ChartIDs are parallel lists: a builder appends to both only when its chart
	 * has data, so index i of one always matches index i of the other.
	 */
	ArrayList<String> ChartNames = new ArrayList<String>();
	ArrayList<String> ChartIDs = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		
		//Get Current Language
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Falls back to the field's current value, "en", when no language has been saved.
		language = prefs.getString("language",language);
		
		// Setting the default locale and updating the base resources before setContentView makes
		// the layout and every later getString call, including those in the builders, use the
		// chosen language.
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, 
		getBaseContext().getResources().getDisplayMetrics());
		
		setContentView(R.layout.activity_first);
		
				
//		Set Action Bar		
		
		ActionBar bar = getActionBar();		
		// OR-ing keeps the action bar's existing display options and only adds
		// DISPLAY_SHOW_CUSTOM.
		bar.setDisplayOptions(bar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0076c0")));
		
	
		String root = getFilesDir().toString();
		// mkdir creates one level only, which is enough here because getFilesDir already exists.
		mydir = new File(root+"/"+"VelbeTia");
        if(!mydir.exists()) {
            mydir.mkdir();
            
        }
        //Create Api and copy
        File api = new File(mydir,"api");
        // Copies only when the folder is missing, so an existing api folder is kept as it is on
        // later launches.
        if(!api.exists()) {
        	
        	 copyFileOrDir("api"); 
        	 
        } 
        
        //Create js and copy         
        File js = new File(mydir,"js");
        // Same rule as api: the js folder is copied only once, and the generated page loads its
        // scripts from there by relative path.
        if(!js.exists()) {
        	
         	 copyFileOrDir("js");        	                
        }       
        
        //delete exporting
        
        File FileForDelete = new File(mydir, "js/modules/exporting.js"); 
        // Runs on every launch and after the js copy, so a freshly copied exporting.js is removed
        // as well; delete simply returns false when the file is absent.
        FileForDelete.delete();
        
        // Created here, before any click can reach doLogin or Task, both of which use db.
        db =  new DBController(getApplicationContext());
       
		
       // Login Button   
		
		Button getDashBtn = (Button)findViewById(R.id.logBtn);
		
		getDashBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				EditText userName = (EditText)findViewById(R.id.editUser);
				EditText passWord = (EditText)findViewById(R.id.editPass);
				
				// Both fields must be non-empty; an empty field shows the same toast as a rejected
				// login.
				if(!(userName.getText().toString().isEmpty()) && !(passWord.getText().toString().isEmpty())){
					
					// doLogin only checks locally through DBController and sets the static DBName
					// as a side effect; the server-side user check happens later in Task.
					if(doLogin(userName.getText().toString(),passWord.getText().toString())){
						
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor = prefs.edit();
						// apply updates the in-memory preferences at once, so Task's later read of
						// "dbname" sees this value even before the write reaches disk.
						editor.putString("dbname",DBName);
						editor.apply();	
						
						// Both threads start together: Progress only posts the dialog request,
						// while Task does all JDBC and file work away from the main thread, where
						// Android refuses network access.
						new Thread(new Progress()).start();
						new Thread(new Task(DBName)).start();
					}
					else{
						
						Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.first_login), Toast.LENGTH_LONG);
						toast.show();
					}
				}
				else{
					
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.first_login), Toast.LENGTH_LONG);
					toast.show();
				}
			}
        });	  
        
       // Settings Button   
		
		Button setting_btn = (Button)findViewById(R.id.userSetBtn);
		
		setting_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				// Opens UserSettingActivity without finishing this screen, so Back returns here.
				Intent intent = new Intent(FirstActivity.this , UserSettingActivity.class);  
				startActivity(intent);
			}
        });	
		
	}
	
	//Get Debit Account Charts Methods 
	
	String getDebitAccChartStr(String debitAccID , Connection conn){
		
		// Builds one chart for a debit-account report ID and returns its HTML, or "##" when
		// MnrChart reports no data. The month names are localized and indexed 0 to 11; they are
		// used only for monthly periods (PeriodNum 3).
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
		
		// Locale.ENGLISH keeps the digits and layout of yyyy/MM/dd fixed whatever default locale
		// onCreate set, so these strings can be compared with each other and passed back into SQL.
		SimpleDateFormat formatterGet = new SimpleDateFormat("yyyy/MM/dd",Locale.ENGLISH);
		
		String ChartStr;
		
		// CHARTTYPE_WITHOUT stays only when mnrCustomChart has no row for this ID.
		Chart_Type type = Chart_Type.CHARTTYPE_WITHOUT;
	
		try {
			Statement statement = null;
			ResultSet resultSet = null;		  	

				
			// This plain statement is reused for the queries that take no ID; the ID queries go
			// through queryById.
			statement = conn.createStatement();
			
			// If several rows match, the loop leaves the type of the last one.
			resultSet = queryById(conn, "select * from  mnrCustomChart Where ParentID = ?", debitAccID);
		
		    while (resultSet.next()) {
		    
		    	// Codes 1 to 6 each pick a chart type; any other code falls back to the same
		    	// column type as 1.
		    	switch (resultSet.getInt("Type")) {
				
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
		    //Create Data
		    ArrayList<String> list1  = new ArrayList<String>();
			ArrayList<String> list2  = new ArrayList<String>();
			ArrayList<String> list3  = new ArrayList<String>();
			ArrayList<RepPeriod> Periods = new ArrayList<RepPeriod>();
			ArrayList<RepPeriod> N_Periods = new ArrayList<RepPeriod>();
			int PeriodType=0;
			int RepType= 0;
			String ChartName = "";
			String YTitle = "";
			String FromDate = "";
			String ToDate = "";
			// Reads the report settings: PeriodNum picks the period kind (0 means none), and Type
			// 0, 1 or 2 picks debit, credit or balance for both the Y title and the value columns
			// read later.
			String periodnum_sql = "select * from  mnrDebitAcc Where ID = ?";
			resultSet = queryById(conn, periodnum_sql, debitAccID);
			while (resultSet.next()) {
				    PeriodType = resultSet.getInt("PeriodNum");
				    
				    RepType = resultSet.getInt("Type");
				    
				    // A Type outside 0 to 2 leaves YTitle empty and, further down, adds no values
				    // at all.
				    if(RepType == 0){
				    	
				    	YTitle = getResources().getString(R.string.rep_debit);
				    }
				    else if(RepType == 1){
				    	
				    	YTitle = getResources().getString(R.string.rep_credit);
				    }
				    if(RepType == 2){
				    	
				    	YTitle = getResources().getString(R.string.rep_balance);
				    }
				    ChartName = resultSet.getString("Name");
				    
				    // LatinName replaces Name only when the language isn't Arabic and LatinName is
				    // non-empty.
				    if(!(language.equals("ar"))&& !(resultSet.getString("LatinName").isEmpty())){
				    	
				    	ChartName = resultSet.getString("LatinName"); 
				    }
				    
				    // Formatting both bounds as yyyy/MM/dd lets them go into the period function
				    // call and lets period dates compare as plain strings.
				    FromDate =  formatterGet.format(resultSet.getDate("FromDate"));
					
					ToDate =  formatterGet.format(resultSet.getDate("ToDate"));
				    
				   
				   }
			// A non-zero PeriodType splits the report range into periods named after their
			// position in a wider range, read from the two option rows below.
			if (PeriodType != 0){
					
					//get per period	
					String BeginPeriod = "";
					String EndPeriod = "";
					
					// The option rows numbered 65586 and 65587 supply the begin and end of the
					// wider range as dd-MM-yyyy text; a missing row leaves "" and parse throws,
					// which ends up in the catch below.
					String query = "select StrValue1 from  mnrfileoption where Number = 65586";
					resultSet = statement.executeQuery(query);
					while (resultSet.next()) {
						BeginPeriod = resultSet.getString("StrValue1");
							    	
						}
					query = "select StrValue1 from  mnrfileoption where Number = 65587";
					resultSet = statement.executeQuery(query);
					while (resultSet.next()) {
						EndPeriod = resultSet.getString("StrValue1");
							    	
					}
					SimpleDateFormat formatterFile = new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);
					Date beginP = formatterFile.parse(BeginPeriod);
					Date endP = formatterFile.parse(EndPeriod);
							
					// The wider range is reformatted to yyyy/MM/dd and passed with PeriodType to
					// mnrFnGetDatePeriod, whose rows give Period, StartDate and EndDate.
					String period_sql = "select * from  [mnrFnGetDatePeriod]( '" + PeriodType + "', '" + formatterGet.format(beginP) + "', '" + formatterGet.format(endP) + "')";
					resultSet = statement.executeQuery(period_sql);
					
					while (resultSet.next()) {
								
						// This first pass fills N_Periods with a name for every period of the
						// wider range; the report's own periods borrow these names below.
						RepPeriod tPeriod = new RepPeriod();
						
						tPeriod.setNumber(resultSet.getInt("Period"));
											   
						tPeriod.setFromDate(formatterGet.format(resultSet.getDate("StartDate")));
					    
					    tPeriod.setToDate(formatterGet.format(resultSet.getDate("EndDate")));
						
						tPeriod.setPeriodName("");
						
						String PeriodName ;
								// Day 
								if(PeriodType == 1){
									
									// Arabic puts the number before the word, for example "3 "
									// plus day_text; other languages give day_text, a space and
									// then 3.
									if(language.equals("ar"))
									{
										PeriodName = tPeriod.getNumber()+" "+ getResources().getString(R.string.day_text) ;	
									}
									else{
										
										PeriodName = getResources().getString(R.string.day_text) +" "+ tPeriod.getNumber();	
									}
									
									tPeriod.setPeriodName(PeriodName);
								}
								// Week
								else if(PeriodType == 2){
									
									if(language.equals("ar"))
									{
										PeriodName = tPeriod.getNumber()+" "+ getResources().getString(R.string.week_text) ;	
									}
									else{
										
										PeriodName = getResources().getString(R.string.week_text) +" "+ tPeriod.getNumber();	
									}
									
									tPeriod.setPeriodName(PeriodName);
								}
								// Month
								else if(PeriodType == 3){
									
									// Period is treated as counting from 1: Number 1 gives index
									// 0, the first month, and Number 14 gives 13 % 12 = 1, the
									// second month. A Number of 0 would give index -1 and throw.
									tPeriod.setPeriodName(months.get((tPeriod.getNumber() - 1) % 12));
								}
								// Qurter
								else if(PeriodType == 4){
									if(language.equals("ar"))
									{
										PeriodName = tPeriod.getNumber()+" "+ getResources().getString(R.string.qur_text) ;	
									}
									else{
										
										PeriodName = getResources().getString(R.string.qur_text) +" "+ tPeriod.getNumber();	
									}
									
									tPeriod.setPeriodName(PeriodName);
								}
								// Semi. Year
								else if(PeriodType == 5){
									
									if(language.equals("ar"))
									{
										PeriodName = tPeriod.getNumber()+" "+ getResources().getString(R.string.half_text) ;	
									}
									else{
										
										PeriodName = getResources().getString(R.string.half_text) +" "+ tPeriod.getNumber();	
									}
									
									tPeriod.setPeriodName(PeriodName);
								}
								// Year
								else if(PeriodType == 6){
									
									if(language.equals("ar"))
									{
										PeriodName = tPeriod.getNumber()+" "+ getResources().getString(R.string.year_text) ;	
									}
									else{
										
										PeriodName = getResources().getString(R.string.year_text) +" "+ tPeriod.getNumber();	
									}
									
									tPeriod.setPeriodName(PeriodName);
								}
												
							N_Periods.add(tPeriod) ;				
					}
					//get period by date	
						
								
					period_sql = "select * from  [mnrFnGetDatePeriod]( '" + PeriodType + "', '" + FromDate + "', '" + ToDate + "')";
					resultSet = statement.executeQuery(period_sql);
					int i = 0;
					while (resultSet.next()) {
														
						RepPeriod tPeriod = new RepPeriod();
						
						tPeriod.setNumber(resultSet.getInt("Period"));
											   
						tPeriod.setFromDate(formatterGet.format(resultSet.getDate("StartDate")));
					    
					    tPeriod.setToDate(formatterGet.format(resultSet.getDate("EndDate")));
					    
					    for (i= 0 ; i < N_Periods.size() ; i++ ){
				    		
							RepPeriod temp1 = N_Periods.get(i);
							
							if(tPeriod.getFromDate().equals(temp1.getFromDate()) || tPeriod.getToDate().equals(temp1.getToDate()) ){
								
								 tPeriod.setPeriodName(temp1.getPeriodName());
								                				
							}
				    	}	   
						
						Periods.add(tPeriod) ;				
					}
			}
			else
			{
				
				// Without a period kind, the whole report range is one period, numbered 1, with no
				// name.
				RepPeriod tPeriod = new RepPeriod();
				
				tPeriod.setNumber(1);
								
				tPeriod.setFromDate(FromDate);
				
				tPeriod.setToDate(ToDate);	
				
				Periods.add(tPeriod);		
			}
				
			String sql = "exec  mnrRepGetAccDebit ?";
			// Each row of the stored procedure's result becomes one slice or one series, depending
			// on the chart type.
			resultSet = queryById(conn, sql, debitAccID);
						
				// Create List While Execute  SQL
														
				while (resultSet.next()) {
					
					// Pie charts get one label in list1 and one value in list2 per row and ignore
					// periods.
					if(type == Chart_Type.CHARTTYPE_PIE_DONUT || type == Chart_Type.CHARTTYPE_PIE){
						
						String strName =  resultSet.getString("Name");
						String strLatinName =  resultSet.getString("LatinName");
							                    
						// An empty Name falls back to AccName-CostJobName, with the Latin pair
						// used when not in Arabic and AccLatinName is non-empty.
						if(strName.isEmpty()){
							
							String strMatName =  resultSet.getString("AccName") + "-" + resultSet.getString("CostJobName");
							if(!(language.equals("ar")) && !(resultSet.getString("AccLatinName").isEmpty())){
								
								strMatName =  resultSet.getString("AccLatinName") + "-" + resultSet.getString("CostJobLatinName");	
							}
							list1.add(strMatName);
						}
						else{
							
							if(!(language.equals("ar")) && !(strLatinName.isEmpty())){
								
								strName = strLatinName;	
							}
							list1.add(strName);
						}
						
						if(RepType == 0){
							
							String temp = String.valueOf(resultSet.getDouble("Debit"));
							list2.add(temp);
						}
						if(RepType == 1){
							
							String temp = String.valueOf(resultSet.getDouble("Credit"));
							list2.add(temp);
						}
						if(RepType == 2){
							
							String temp = String.valueOf(resultSet.getDouble("Balance"));
							list2.add(temp);
						}
					}
					
					
					//else For Bar Chart
					
					else
					{
						// Bar chart with periods: for each result row, all period names are
						// appended to list1, the row's label once per period goes into list2, and
						// per-period values go into list3. With 3 periods and 2 rows, each list
						// ends up with 6 entries.
						if(PeriodType != 0){
						
							int i = 0 ;
							for( i = 0 ; i < Periods.size() ; i++ ){
								
								RepPeriod temp = Periods.get(i);
								
								list1.add(temp.getPeriodName()); 	            		
							}
							
							for( i = 0 ; i < Periods.size() ; i++ ){
								
								String strName =  resultSet.getString("Name");
								String strLatinName =  resultSet.getString("LatinName");
									                    
								if(strName.isEmpty()){
									
									String strMatName =  resultSet.getString("AccName") + "-" + resultSet.getString("CostJobName");
									if(!(language.equals("ar")) && !(resultSet.getString("AccLatinName").isEmpty())){
										
										strMatName =  resultSet.getString("AccLatinName") + "-" + resultSet.getString("CostJobLatinName");	
									}
									list2.add(strMatName);
								}
								else{
									
									if(!(language.equals("ar")) && !(strLatinName.isEmpty())){
										
										strName = strLatinName;	
									}
									list2.add(strName);
								}

							}
							
							for( i = 0 ; i < Periods.size() ; i++ ){
								
								
								    if(RepType == 0){
								    	// Value columns are numbered from 1 to match the position
								    	// in Periods: i = 0 reads Debit1, i = 2 reads Debit3.
								    	String FLD = "Debit"+(i+1);
								    	
								    	String temp = String.valueOf(resultSet.getDouble(FLD));
								    	
								    	list3.add(temp);
								    }
								    if(RepType == 1){
								    	String FLD = "Credit"+(i+1);
								    	
								    	String temp = String.valueOf(resultSet.getDouble(FLD));
								    	
								    	list3.add(temp);	
								    }
								    if(RepType == 2){
								    	String FLD = "Balance"+(i+1);
								    	
								    	String temp = String.valueOf(resultSet.getDouble(FLD));
								    	
								    	list3.add(temp);	
								    
								}
									
							}	
						}
						else
						{
								
							// Bar chart without periods is filled just like a pie: one label in
							// list1 and one value in list2 per row.
							String strName =  resultSet.getString("Name");
							String strLatinName =  resultSet.getString("LatinName");
							                    
							if(strName.isEmpty()){
								
								String strMatName =  resultSet.getString("AccName") + "-" + resultSet.getString("CostJobName");
								if(!(language.equals("ar")) && !(resultSet.getString("AccLatinName").isEmpty())){
									
									strMatName =  resultSet.getString("AccLatinName") + "-" + resultSet.getString("CostJobLatinName");	
								}
								list1.add(strMatName);
							}
							else{
								
								if(!(language.equals("ar")) && !(strLatinName.isEmpty())){
									
									strName = strLatinName;	
								}
								list1.add(strName);
							}
							
							if(RepType == 0){
								
								String temp = String.valueOf(resultSet.getDouble("Debit"));
								list2.add(temp);
							}
							if(RepType == 1){
								
								String temp = String.valueOf(resultSet.getDouble("Credit"));
								list2.add(temp);
							}	
							if(RepType == 2){
								
								String temp = String.valueOf(resultSet.getDouble("Balance"));
								list2.add(temp);
							
						}
						
					}
				}
				
		}	
		    
			// The title is the localized report name, a dash and ChartName; the X title is empty,
			// followed by the Y title and rep_value.
			MnrChart chart = new MnrChart(list1,list2,list3,type ,getResources().getString(R.string.rep_accbyrep)+"-"+ChartName, "",YTitle ,getResources().getString(R.string.rep_value));
			
		// Only a chart with data is recorded in ChartNames and ChartIDs; otherwise the "##" marker
		// goes back to Task.
		if(chart.isContainData())
		{
			
			ChartStr = chart.GetHtml();
			ChartNames.add(getResources().getString(R.string.rep_accbyrep)+"-"+ChartName);
			ChartIDs.add(debitAccID);
		}
	    else{
	    	
	    	ChartStr = "##";
	    }
		
		return ChartStr;
		
		}catch (Exception ex) {
			
			// Any failure, including SQLException and ParseException, is rethrown unchecked;
			// Task's catch turns it into an arg1 0 message.
			throw new RuntimeException(ex);
		}
	
	}
	
	//Account Age Report 
	
		String getAccAgeChartStr(String AccAgeID , Connection conn){
			
			// Builds one account-age chart for a report ID and returns its HTML, or "##" when
			// MnrChart reports no data. The chart type comes from mnrCustomChart exactly as in the
			// debit-account builder.
			SimpleDateFormat formatterGet = new SimpleDateFormat("yyyy/MM/dd",Locale.ENGLISH);
			
			String ChartStr;
			
			Chart_Type type = Chart_Type.CHARTTYPE_WITHOUT;
		
			try {
				Statement statement = null;
				ResultSet resultSet = null;		  	

					
				statement = conn.createStatement();
				
				// If several rows match, the last one's Type decides the chart type.
				resultSet = queryById(conn, "select * from  mnrCustomChart Where ParentID = ?", AccAgeID);
			
			    while (resultSet.next()) {
			    
			    	switch (resultSet.getInt("Type")) {
					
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
			    //Create Data
			    ArrayList<String> list1  = new ArrayList<String>();
				ArrayList<String> list2  = new ArrayList<String>();
				ArrayList<String> list3  = new ArrayList<String>();
				String ChartName = "";
				int PeriodCount = 0;
				int PeriodLen = 0;
								
				String periodnum_sql = "select * from  mnrAccAgeChart Where ID = ?";
				// From mnrAccAgeChart only Name or LatinName, PeriodCount and PeriodLen affect the
				// chart.
				resultSet = queryById(conn, periodnum_sql, AccAgeID);
				while (resultSet.next()) {
					    
					   resultSet.getInt("Type");
					   
					   
					    ChartName = resultSet.getString("Name");
					    
					    if(!(language.equals("ar"))&& !(resultSet.getString("LatinName").isEmpty())){
					    	
					    	ChartName = resultSet.getString("LatinName"); 
					    }
					    
					    formatterGet.format(resultSet.getDate("ToDate"));
						
						PeriodCount = resultSet.getInt("PeriodCount");
						
						PeriodLen = resultSet.getInt("PeriodLen");
					    
					   
				}
				
				String sql = "exec  mnrRepGetAccAge ?";
				resultSet = queryById(conn, sql, AccAgeID);
							
					// Create List While Execute  SQL
															
					while (resultSet.next()) {
						
						// PeriodCount 0 means each result row is one point: its AccAge value is
						// the label in list1 and AccRemaining is the value in list2.
						if(PeriodCount == 0){
							
							String temp = String.valueOf(resultSet.getDouble("AccAge"));
							list1.add(temp);
						
							temp = String.valueOf(resultSet.getDouble("AccRemaining"));
							list2.add(temp);
							
						}
						else
						{
							// Otherwise each row adds PeriodCount buckets. With PeriodCount 3 and
							// PeriodLen 30, the labels are "30 " plus day text, "60 " plus day
							// text, then more_text, " 60" and the day text with no space, and the
							// values come from Period1 to Period3.
							for(int i = 0 ; i < PeriodCount ; i++){
								
								String ChartColName ;
								if(i != (PeriodCount - 1) ){
									
									ChartColName = String.valueOf((i+1)*PeriodLen)+" "+getApplicationContext().getResources().getString(R.string.day_text) ;
								}
								else{
									
									ChartColName = getApplicationContext().getResources().getString(R.string.more_text)+" "+String.valueOf(i*PeriodLen)+getApplicationContext().getResources().getString(R.string.day_text) ;
								}
								
								
								// Labels are appended for every row, so two result rows give six
								// labels, each paired with that row's value in list2.
								list1.add(ChartColName);	
								
								String ColName = "Period"+(i+1);
								String temp = String.valueOf(resultSet.getDouble(ColName));
															
								list2.add(temp);
							}								
						}
						
					}
					
					String YTitle = getResources().getString(R.string.rep_age_val);
					
					
					String XTitle ="";
					// The X title is set only for the AccAge/AccRemaining form; bucketed charts
					// get an empty one.
					if(PeriodCount == 0){
						
						XTitle =  getResources().getString(R.string.rep_age_per);
					}
					
				    // The age value title is passed as both the Y title and the last text
				    // argument.
				    MnrChart chart = new MnrChart(list1,list2,list3,type ,getResources().getString(R.string.rep_accagerep)+"-"+ChartName, XTitle,YTitle ,YTitle);
			    
			if(chart.isContainData())
			{
				
				ChartStr = chart.GetHtml();
				ChartNames.add(getResources().getString(R.string.rep_accagerep)+"-"+ChartName);
				ChartIDs.add(AccAgeID);
			}
		    else{
		    	
		    	ChartStr = "##";
		    }
			
			return ChartStr;
			
			}catch (Exception ex) {
				
				throw new RuntimeException(ex);
			}
		
		}
		
		
		//Get Total Profit And Loss Charts Methods 
		
		String getTotalPrfChartStr(String RepID , Connection conn){
			
			// Builds one total-profit chart for a report ID and returns its HTML, or "##" when
			// MnrChart reports no data. It follows the debit-account builder step for step, except
			// that the settings come from mnrPrfChart, the data from mnrRepGetTotalProfitData, and
			// the values always from the Profit columns.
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
			
			SimpleDateFormat formatterGet = new SimpleDateFormat("yyyy/MM/dd",Locale.ENGLISH);
			
			String ChartStr;
			
			// CHARTTYPE_WITHOUT stays only when no mnrCustomChart row exists for this ID.
			Chart_Type type = Chart_Type.CHARTTYPE_WITHOUT;
		
			try {
				Statement statement = null;
				ResultSet resultSet = null;		  	

					
				statement = conn.createStatement();
				
				resultSet = queryById(conn, "select * from  mnrCustomChart Where ParentID = ?", RepID);
			
			    while (resultSet.next()) {
			    
			    	switch (resultSet.getInt("Type")) {
					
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
			    //Create Data
			    ArrayList<String> list1  = new ArrayList<String>();
				ArrayList<String> list2  = new ArrayList<String>();
				ArrayList<String> list3  = new ArrayList<String>();
				ArrayList<RepPeriod> Periods = new ArrayList<RepPeriod>();
				ArrayList<RepPeriod> N_Periods = new ArrayList<RepPeriod>();
				int PeriodType=0;
				String ChartName = "";
				String FromDate = "";
				String ToDate = "";
				// The Y title is always the profit text, because this report has no debit, credit
				// or balance choice.
				String YTitle = getResources().getString(R.string.profit_text);
				
				// PeriodNum, the names and the date range are read from mnrPrfChart; the last
				// matching row wins.
				String periodnum_sql = "select * from  mnrPrfChart Where ID = ?";
				resultSet = queryById(conn, periodnum_sql, RepID);
				while (resultSet.next()) {
					     PeriodType = resultSet.getInt("PeriodNum");
					      
					    ChartName = resultSet.getString("Name");
					    
					    if(!(language.equals("ar"))&& !(resultSet.getString("LatinName").isEmpty())){
					    	
					    	ChartName = resultSet.getString("LatinName"); 
					    }
					    
					    FromDate =  formatterGet.format(resultSet.getDate("FromDate"));
						
						ToDate =  formatterGet.format(resultSet.getDate("ToDate"));
					    
					   
				}
				if (PeriodType != 0){
						
						//get per period	
						String BeginPeriod = "";
						String EndPeriod = "";
						
						// The same numbered option rows give the wider range in dd-MM-yyyy form;
						// unparseable or missing text throws and ends up in the catch below.
						String query = "select StrValue1 from  mnrfileoption where Number = 65586";
						resultSet = statement.executeQuery(query);
						while (resultSet.next()) {
							BeginPeriod = resultSet.getString("StrValue1");
								    	
							}
						query = "select StrValue1 from  mnrfileoption where Number = 65587";
						resultSet = statement.executeQuery(query);
						while (resultSet.next()) {
							EndPeriod = resultSet.getString("StrValue1");
								    	
						}
						SimpleDateFormat formatterFile = new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);
						Date beginP = formatterFile.parse(BeginPeriod);
						Date endP = formatterFile.parse(EndPeriod);
								
						// The wider range is split first so period names count from its start; the
						// report's own periods borrow them below.
						String period_sql = "select * from  [mnrFnGetDatePeriod]( '" + PeriodType + "', '" + formatterGet.format(beginP) + "', '" + formatterGet.format(endP) + "')";
						resultSet = statement.executeQuery(period_sql);
						
						while (resultSet.next()) {
									
							RepPeriod tPeriod = new RepPeriod();
							
							tPeriod.setNumber(resultSet.getInt("Period"));
												   
							tPeriod.setFromDate(formatterGet.format(resultSet.getDate("StartDate")));
						    
						    tPeriod.setToDate(formatterGet.format(resultSet.getDate("EndDate")));
							
							tPeriod.setPeriodName("");
							
							String PeriodName ;
									// Day 
									if(PeriodType == 1){
										
										if(language.equals("ar"))
										{
											PeriodName = tPeriod.getNumber()+" "+ getResources().getString(R.string.day_text) ;	
										}
										else{
											
											PeriodName = getResources().getString(R.string.day_text) +" "+ tPeriod.getNumber();	
										}
										
										tPeriod.setPeriodName(PeriodName);
									}
									// Week
									else if(PeriodType == 2){
										
										if(language.equals("ar"))
										{
											PeriodName = tPeriod.getNumber()+" "+ getResources().getString(R.string.week_text) ;	
										}
										else{
											
											PeriodName = getResources().getString(R.string.week_text) +" "+ tPeriod.getNumber();	
										}
										
										tPeriod.setPeriodName(PeriodName);
									}
									// Month
									else if(PeriodType == 3){
										
										// Month index is (Number - 1) % 12, so Number 13 gives
										// index 0, the first month again.
										tPeriod.setPeriodName(months.get((tPeriod.getNumber() - 1) % 12));
									}
									// Qurter
									else if(PeriodType == 4){
										if(language.equals("ar"))
										{
											PeriodName = tPeriod.getNumber()+" "+ getResources().getString(R.string.qur_text) ;	
										}
										else{
											
											PeriodName = getResources().getString(R.string.qur_text) +" "+ tPeriod.getNumber();	
										}
										
										tPeriod.setPeriodName(PeriodName);
									}
									// Semi. Year
									else if(PeriodType == 5){
										
										if(language.equals("ar"))
										{
											PeriodName = tPeriod.getNumber()+" "+ getResources().getString(R.string.half_text) ;	
										}
										else{
											
											PeriodName = getResources().getString(R.string.half_text) +" "+ tPeriod.getNumber();	
										}
										
										tPeriod.setPeriodName(PeriodName);
									}
									// Year
									else if(PeriodType == 6){
										
										if(language.equals("ar"))
										{
											PeriodName = tPeriod.getNumber()+" "+ getResources().getString(R.string.year_text) ;	
										}
										else{
											
											PeriodName = getResources().getString(R.string.year_text) +" "+ tPeriod.getNumber();	
										}
										
										tPeriod.setPeriodName(PeriodName);
									}
													
								N_Periods.add(tPeriod) ;				
						}
						//get period by date	
							
									
						period_sql = "select * from  [mnrFnGetDatePeriod]( '" + PeriodType + "', '" + FromDate + "', '" + ToDate + "')";
						resultSet = statement.executeQuery(period_sql);
						int i=0;
						while (resultSet.next()) {
															
							RepPeriod tPeriod = new RepPeriod();
							
							tPeriod.setNumber(resultSet.getInt("Period"));
												   
							tPeriod.setFromDate(formatterGet.format(resultSet.getDate("StartDate")));
						    
						    tPeriod.setToDate(formatterGet.format(resultSet.getDate("EndDate")));
						    
						    for (i= 0 ; i < N_Periods.size() ;i++ ){
					    		
								RepPeriod temp1 = N_Periods.get(i);
								
								if(tPeriod.getFromDate().equals(temp1.getFromDate()) || tPeriod.getToDate().equals(temp1.getToDate()) ){
									
									 tPeriod.setPeriodName(temp1.getPeriodName());
									                				
								}
					    	}	   
							
							Periods.add(tPeriod) ;				
						}
				}
				else
				{
					
					// With PeriodNum 0 the whole range is a single unnamed period numbered 1.
					RepPeriod tPeriod = new RepPeriod();
					
					tPeriod.setNumber(1);
									
					tPeriod.setFromDate(FromDate);
					
					tPeriod.setToDate(ToDate);	
					
					Periods.add(tPeriod);		
				}
				
				
				
				String sql = "exec  mnrRepGetTotalProfitData ?";
				resultSet = queryById(conn, sql, RepID);
							
					// Create List While Execute  SQL
															
					while (resultSet.next()) {
						
						if(type == Chart_Type.CHARTTYPE_PIE_DONUT || type == Chart_Type.CHARTTYPE_PIE){
							
							String strName =  resultSet.getString("Name");
							String strLatinName =  resultSet.getString("LatinName");
								                    
							if(strName.isEmpty()){
								
								String strMatName =  resultSet.getString("AccName") + "-" + resultSet.getString("CostJobName");
								// Unlike the other builders, the Latin pair is used whenever
								// AccLatinName and CostJobLatinName together are non-empty, so
								// only one of them needs text.
								if(!(language.equals("ar")) && !((resultSet.getString("AccLatinName") + resultSet.getString("CostJobLatinName")).isEmpty())){
									
									strMatName =  resultSet.getString("AccLatinName") + "-" + resultSet.getString("CostJobLatinName");	
								}
								list1.add(strMatName);
							}
							else{
								
								if(!(language.equals("ar")) && !(strLatinName.isEmpty())){
									
									strName = strLatinName;	
								}
								list1.add(strName);
							}
							
							
								// Pie charts read the single Profit column for each row.
								String temp = String.valueOf(resultSet.getDouble("Profit"));
								list2.add(temp);
							
					
						}
						
						
						//else For Bar Chart
						
						else
						{
							// As in the debit chart, each row repeats all period names in list1
							// and its own label once per period in list2.
							if(PeriodType != 0){
							
								int i = 0 ;
								for( i = 0 ; i < Periods.size() ; i++ ){
									
									RepPeriod temp = Periods.get(i);
									
									list1.add(temp.getPeriodName()); 	            		
								}
								
								for( i = 0 ; i < Periods.size() ; i++ ){
									
									String strName =  resultSet.getString("Name");
									String strLatinName =  resultSet.getString("LatinName");
										                    
									if(strName.isEmpty()){
										
										String strMatName =  resultSet.getString("AccName") + "-" + resultSet.getString("CostJobName");
										if(!(language.equals("ar")) && !(resultSet.getString("AccLatinName").isEmpty())){
											
											strMatName =  resultSet.getString("AccLatinName") + "-" + resultSet.getString("CostJobLatinName");	
										}
										list2.add(strMatName);
									}
									else{
										
										if(!(language.equals("ar")) && !(strLatinName.isEmpty())){
											
											strName = strLatinName;	
										}
										list2.add(strName);
									}

								}
								
								for( i = 0 ; i < Periods.size() ; i++ ){
									
									
									    	// i = 0 reads Profit1, so the value columns line up
									    	// with Periods by position.
									    	String FLD = "Profit"+(i+1);
									    	
									    	String temp = String.valueOf(resultSet.getDouble(FLD));
									    	
									    	list3.add(temp);
								    	
								}
								
								
							}
							else
							{
								
									
								String strName =  resultSet.getString("Name");
								String strLatinName =  resultSet.getString("LatinName");
								                    
								if(strName.isEmpty()){
									
									String strMatName =  resultSet.getString("AccName") + "-" + resultSet.getString("CostJobName");
									if(!(language.equals("ar")) && !(resultSet.getString("AccLatinName").isEmpty())){
										
										strMatName =  resultSet.getString("AccLatinName") + "-" + resultSet.getString("CostJobLatinName");	
									}
									list1.add(strMatName);
								}
								else{
									
									if(!(language.equals("ar")) && !(strLatinName.isEmpty())){
										
										strName = strLatinName;	
									}
									list1.add(strName);
								}
								
								// Without periods, each row contributes one label and its single
								// Profit value.
								String temp = String.valueOf(resultSet.getDouble("Profit"));
								list2.add(temp);
									
								
							}
							
						}
					}
			    
				// The title is prfchart_text, a dash and ChartName; the X title is empty.
				MnrChart chart = new MnrChart(list1,list2,list3,type ,getResources().getString(R.string.prfchart_text)+"-"+ChartName, "",YTitle ,getResources().getString(R.string.rep_value));
				
			// Only charts with data are added to ChartNames and ChartIDs; the marker "##" tells
			// Task this chart produced nothing.
			if(chart.isContainData())
			{
				
				ChartStr = chart.GetHtml();
				ChartNames.add(getResources().getString(R.string.prfchart_text)+"-"+ChartName);
				ChartIDs.add(RepID);
			}
		    else{
		    	
		    	ChartStr = "##";
		    }
			
			return ChartStr;
			
			}catch (Exception ex) {
				
				// Wrapped unchecked so that Task's single catch handles every builder failure.
				throw new RuntimeException(ex);
			}
		
		}
		
	
	/**
	 * Assigned in onCreate and used by doLogin and Task for the user check and the lists of report
	 * IDs.
	 */
	DBController db;
	
	/**
	 * Every query keyed by one report ID goes through here, so the ID is bound as the first
	 * parameter instead of being pasted into the SQL.
	 */
	private ResultSet queryById(Connection conn, String sql, String id) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1, id);
		return ps.executeQuery();
	}
	
	public boolean doLogin(String userName,String passWord){
				 
		 // getLoginInfo's result is treated as the database name, and an empty string means
		 // rejection; the static DBName is overwritten either way.
		 DBName  = db.getLoginInfo(userName,passWord);
		 
		 if (!DBName.isEmpty()){
			 
			 return true;
		 }
		 else
		 {
			 return false;
		 }
		
	 }
		
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Adds the first menu, whose action_settings item is handled in onMenuItemSelected.
		getMenuInflater().inflate(R.menu.first, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		switch (item.getItemId()) {
        
		// Only action_settings is handled here, by opening SettingActivity; every other item goes
		// to the framework.
		case R.id.action_settings:
            Intent intent = new Intent(this, SettingActivity.class);                      
			startActivity(intent);
            return true;
            
        default:
            return super.onMenuItemSelected(featureId, item);
        }
		
	}
	
	//Read File From Assest And Copy It
	
	public void copyFileOrDir(String path) {
		
	    // Recursively mirrors an asset path under mydir. AssetManager.list returns an empty array
	    // for a plain file, so that path is copied as a file; a folder is created and each child
	    // is handled in turn. For example, "js" containing highcharts.js and modules copies
	    // js/highcharts.js and then recurses into js/modules.
	    AssetManager assetManager = this.getAssets();
	    String assets[] = null;
	    try {
	        assets = assetManager.list(path);
	        if (assets.length == 0) {
	            copyFile(path);
	        } else {
	            // The folder is made before recursing, because copyFile opens its output inside it
	            // and would fail without it.
	            String fullPath = mydir.getPath() +"/"+path ;
	            File dir = new File(fullPath);
	            if (!dir.exists())
	                dir.mkdir();
	            for (int i = 0; i < assets.length; ++i) {
	                copyFileOrDir(path + "/" + assets[i]);
	            }
	        }
	    } catch (IOException ex) {
	        // An IOException stops copying at this level and is only logged, leaving a partial
	        // copy on disk.
	        Log.e("tag", "I/O Exception", ex);
	    }
	}
	
	
	//Copy File To SD Card
	
	public void copyFile(String filename) {
		
	    // Copies one asset to the same relative path under mydir in 1024-byte chunks until read
	    // returns -1.
	    AssetManager assetManager = this.getAssets();

	    InputStream in = null;
	    OutputStream out = null;
	    
	    try {
	      in = assetManager.open(filename);
	      String newFileName = mydir.getPath() + "/" + filename;
	      out = new FileOutputStream(newFileName);

	      byte[] buffer = new byte[1024];
	      int read;
	      while ((read = in.read(buffer)) != -1) {
	        out.write(buffer, 0, read);
	      }
	      // Each stream is set to null after closing so the finally block doesn't close it a
	      // second time; on an exception the finally block closes whatever is still open.
	      in.close();
	      in = null;
	      out.flush();
	      out.close();
	      out = null;
	    } catch (Exception e) {
	      Log.e("tag", e.getMessage());
	    } finally {
	      try {
	        if (in != null) in.close();
	        if (out != null) out.close();
	      } catch (IOException e) {
	        Log.e("tag", e.getMessage());
	      }
	    }

	}
	
	/**
	 * Built during field initialisation on the main thread, so its callback runs on the UI thread.
	 * Any message creates and shows a new progress dialog that can't be dismissed by the user.
	 */
	Handler  Progresshandler = new  Handler(new Handler.Callback() {
        @Override
        public  boolean  handleMessage(Message msg) {


            pDialog = new  ProgressDialog(FirstActivity.this);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setCancelable(false);
			pDialog.setMessage("Loading");
			pDialog.show();

            return  false;
        }
    });
	
	@Override
		  public void onBackPressed() {

		      	// Back sends the user to the home screen instead of finishing this activity.
		      	Intent startMain = new Intent(Intent.ACTION_MAIN);
		        startMain.addCategory(Intent.CATEGORY_HOME);
		        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(startMain);
	}
	
	/**
	 * Runs on the main thread with Task's result. arg1 1 opens MainActivity with the chart name
	 * and ID lists; 0 (connection or other failure) and 2 (no matching user) both show the
	 * fetch-error toast. msg.obj is never read.
	 */
	Handler  handler = new  Handler(new Handler.Callback() {
        @Override
        public  boolean  handleMessage(Message msg) {
        	
     		if(msg.arg1 == 1){
            	
            	// The dialog is dismissed before MainActivity starts, on both branches.
            	pDialog.dismiss();
     			Intent intent = new Intent(FirstActivity.this , MainActivity.class);
     			intent.putStringArrayListExtra("chart_names", ChartNames);
     			intent.putStringArrayListExtra("chart_ids", ChartIDs);
     	        startActivity(intent);
            }
            else{
            	                        		
           		Toast toast =  Toast.makeText(getApplicationContext(), getResources().getString(R.string.setting_fetch_err), Toast.LENGTH_LONG);
           		toast.show();
           		pDialog.dismiss();
           		
            }
     		
     		return false;
    	}
    });
	
	/**
	 * Does nothing but post an empty message, so the dialog itself is created on the UI thread by
	 * Progresshandler.
	 */
	class Progress implements Runnable {
		
		@Override
		public void run() {           

			Message msg = new Message(); 
			Progresshandler.sendMessage(msg);                                           

		}    
	}
	
	/**
	 * Does the whole server side of the login on a worker thread and always ends by sending
	 * exactly one message to handler, unless sending itself fails.
	 */
	class Task implements Runnable {
		
		String DBName = "";
    	
    	public Task(String DBName){
    		
    		this.DBName = DBName;
    	}
    	
		@Override
		public void run() {           
			
			Message msg;
			Connection conn = null;
        	
			try {                        
				
				conn = null;
				// Connector runs on its own thread; if conn isn't set yet, join waits for it to
				// finish, and a connection is only available after that.
				Connector d = new Connector(DBName); 
				d.start();   
				try {
					    
						if(d.conn != null) {
						
						conn = d.conn;
						}
						
						else {
							d.join();
						}
		         } 
				catch (InterruptedException e) 
			     {   
				
				 } 
				
		      // Reads conn again after join, or after an interrupt that was ignored, because the
		      // check above can run before Connector has finished.
		      if(conn == null)
				{
					conn = d.conn;
				}
		      
		      if(conn != null){
		    	  			    	  			      
		            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		    		
		    		// Takes the database name back from the preference saved by the click handler.
		    		DBName	= prefs.getString("dbname", "");
		    		
		    		Log.d("DBName", DBName);
		            
		            EditText userName = (EditText)findViewById(R.id.editUser);
		    		
		    		EditText passWord = (EditText)findViewById(R.id.editPass);
		    	    
		    		
			    	  PreparedStatement statement = null;
			    	  ResultSet resultSet = null;
			    	  String UserID = "";
			    	  			    	  
			    	  // The user must exist on the server with that name, password and Security =
			    	  // 1; the last matching row's ID is kept.
			    	  statement = conn.prepareStatement("select ID as UserID ,Name , LName , [Password] from mnrusers Where Name=? And [Password] = ? And [Security]=1");
			    	  statement.setString(1, userName.getText().toString());
			    	  statement.setString(2, passWord.getText().toString());
					  resultSet = statement.executeQuery();
					  
					  
					  while (resultSet.next()) {
					    	
					    	UserID = resultSet.getString("UserID");
					    	
					    }
					  
					  //Chack If Found user Or Create His Charts
					  
					  if(!UserID.isEmpty()){

			    		
			    		// The report IDs come from the local DBController, not from the server
			    		// connection.
			    		ArrayList<String> DebitAccIDs = db.getDebitAccIDs();
                   					    	
				    	ArrayList<String> AccAgeIDs = db.getAccAgeIDs();
				    	
				    	ArrayList<String> PrfChartIDs = db.getPrfChartIDs();
		    	
				    	//Create HTML File
				    	
					    String header = "<html>" ;
					   
					    header += "<head>";
					    header += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">";
					    header += "<title>Highcharts Example</title>";
					    header += "<script type=\"text/javascript\" src=\"http://ajax.googleapis.com/ajax/libs/jquery/1.8.2/jquery.min.js\"></script>";
					    header += "<style type=\"text/css\">";
					    header += "${demo.css}";
					    header += "</style>";
					    header += "</head>";
					    header += "<body>";
					    
					    header +="<script src=\"js/highcharts.js\"></script>" ;
					    header +="<script src=\"js/highcharts-3d.js\"></script>";
					    header +="<script src=\"js/modules/exporting.js\"></script>" ;
				    	
				    	
					    String str = "";
					    // Cleared so that a repeated login doesn't keep the names and IDs from the
					    // previous run.
					    ChartNames.clear();
					    ChartIDs.clear();
				    	
				    	// Charts are added in a fixed order (debit account, then account age, then
				    	// profit), and ChartNames follows the same order.
				    	for(int i = 0 ; i < DebitAccIDs.size() ; i++ ){
				    		
				    		String temp = getDebitAccChartStr(DebitAccIDs.get(i) , conn);
				    		
				    		// Retry while the chart comes back without data
				    		
				    		while(temp.equals("##")){
				    			
				    			temp = getDebitAccChartStr(DebitAccIDs.get(i) , conn);
				    		}

				    		str += temp;	    				    		
				    	}
				    	
				    	for(int i = 0 ; i < AccAgeIDs.size() ; i++ ){
				    		
				    		String temp = getAccAgeChartStr(AccAgeIDs.get(i) , conn);
				    		
				    		// Retry while the chart comes back without data
				    		
				    		while(temp.equals("##")){
				    			
				    			temp = getAccAgeChartStr(AccAgeIDs.get(i) , conn);
				    		}

				    		str += temp;	    				    		
				    	}
				    	
				    	for(int i = 0 ; i < PrfChartIDs.size() ; i++ ){
				    		
				    		String temp = getTotalPrfChartStr(PrfChartIDs.get(i) , conn);
				    		
				    		// Retry while the chart comes back without data
				    		
				    		while(temp.equals("##")){
				    			
				    			temp = getTotalPrfChartStr(PrfChartIDs.get(i) , conn);
				    		}

				    		str += temp;	    				    		
				    	}
				    	
				    	str = str + "</body>";
					    str = str + "</html>";
					    // FileWriter replaces any earlier test.html, and the try/finally closes
					    // the writer even if the write fails.
					    File test = new File(mydir, "test.html");
				    	
				    	BufferedWriter bw = new BufferedWriter(new FileWriter(test));
				    	
				    	try { bw.write(header + str); }
				    	finally { bw.close(); }
				    		
				    	// arg1 1 is the only success code handler checks.
				    	msg = new Message();
			        	msg.arg1 = 1;
		    			handler.sendMessage(msg); 
			    	
			    	}
				    	else{
				    		
				    		// arg1 2 means the connection worked but no matching user row was
				    		// found.
				    		msg = new Message();
	        	        	msg.arg1 = 2;
			    			msg.obj = "";
			    			handler.sendMessage(msg);
				    		
				    	}
			        
		      }
			        	
		      else{	
		                	
			        msg = new Message();
  	             	// arg1 0 means Connector produced no connection.
  	             	msg.arg1 = 0;
	    			msg.obj = "";
	    			handler.sendMessage(msg);
		        }
		      
		      } catch (Exception e) {
		    	 
		    	  // Also catches the RuntimeException thrown by the builders; the text put in obj
		    	  // is ignored by handler.
		    	  msg = new Message();
	        	  msg.arg1 = 0;
	    		  msg.obj = e.getMessage();
	    		  handler.sendMessage(msg); 
		    	  e.printStackTrace();
		      } finally {
		    	  // Closes the connection on every path, whether the run succeeded or failed.
		    	  try { if (conn != null) conn.close(); } catch (SQLException e) { e.printStackTrace(); }
		      }

		}    
	}
    
    /**
     * Opens the SQL Server connection on its own thread; conn is volatile because Task reads it
     * from another thread.
     */
    public class Connector extends Thread {
		
		private volatile Connection conn=null;
		
		String DBName;

		public Connector(String DBName)
		{   
			this.DBName = DBName;
		} 

		@Override
		public void run()
		{   
			try
			{   
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				
				// The server settings come from preferences under the keys ip, instanse, port,
				// suser and spass; missing keys read as "".
				String server	= prefs.getString("ip", "");
		    	
		    	String instance	= prefs.getString("instanse", "");
		    	
		    	String port	= prefs.getString("port", "");
		    	
		    	String sUser	= prefs.getString("suser", "");
		    	
		    	String sPass	= prefs.getString("spass", "");
				
				// Loads the jTDS driver so DriverManager can resolve jdbc:jtds URLs.
				Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
				
				String url;
				if (instance != null && !instance.isEmpty())
				{										
					url = "jdbc:jtds:sqlserver://" + server +":"
							+ port + ";"+ "DatabaseName="
							+ DBName +";"+ "instance="
							+ instance  +";"+"user="
							+ sUser +";password="
							+ sPass;
				}
				else{
					
					url = "jdbc:jtds:sqlserver://" + server +":"
							+ port + ";"+ "DatabaseName="
							+ DBName +";"+"user="
							+ sUser +";password="
							+ sPass;
				}
				
				// On failure the exception is only printed and conn stays null, which Task reports
				// as arg1 0.
				conn = DriverManager.getConnection(url);
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}	 
}
