/*
 * Feeds a ListView from four parallel arrays, one row per database, with the name, editable user
 * and password fields and an active checkbox. Each row's check button calls back into the owning
 * MNRDataBaseActivity with that row's position.
 */
package com.velbetia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class DatabaseListAdapter extends BaseAdapter{
	
	/**
	 * These arrays are indexed by list position, and getCount uses dbName's length, so the other
	 * three must be at least as long.
	 */
	String[] dbName;
	String[] mnrUser;
	String[] mnrPass;
	/**
	 * A value of 1 shows the row's checkbox ticked, and any other value, such as 0 or 2, shows it
	 * unticked.
	 */
	int[] bCheck;
	Context context;
	private static LayoutInflater inflater=null;
	MNRDataBaseActivity activity;
	

	public DatabaseListAdapter(MNRDataBaseActivity activity, String[] array_db,String[] array_mnrusr,String[] array_mnrpss,int[] array_chk) {
		dbName = array_db;
		mnrUser = array_mnrusr;
		mnrPass = array_mnrpss;
		bCheck= array_chk;
		context=activity;
		this.activity = activity;
		inflater = ( LayoutInflater )context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	
	
	@Override
	public int getCount() {
		return dbName.length;
	}

	@Override
	public Object getItem(int index) {
		return index;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	public class Holder
	{
		TextView db_tv;
		EditText mnrUser_et;
		EditText mnrPass_et;
		CheckBox check_ck;
		Button check_bt;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder=new Holder();
        View rowView;
       
        // Each call inflates a fresh row without reusing convertView, so the Holder only groups
        // this row's views for the length of the call.
        rowView = inflater.inflate(R.layout.db_custom_list, null);
        holder.db_tv=(TextView) rowView.findViewById(R.id.db_text);
        holder.db_tv.setText(dbName[position]);
        holder.mnrUser_et=(EditText) rowView.findViewById(R.id.mnruser_edit);
        holder.mnrUser_et.setText(mnrUser[position]);
        holder.mnrPass_et=(EditText) rowView.findViewById(R.id.mnrpass_edit);
        holder.mnrPass_et.setText(mnrPass[position]);
        holder.check_bt=(Button) rowView.findViewById(R.id.db_check);
        holder.check_ck=(CheckBox) rowView.findViewById(R.id.db_active);
        if(bCheck[position]==1)
        {
        	holder.check_ck.setChecked(true);
        }
        else
        {
        	holder.check_ck.setChecked(false);
        }
        
        holder.check_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// position is final, so the listener reports the row it was built for.
				activity.CheckData(position);
			}
		});
        
		return rowView;
	}

}
