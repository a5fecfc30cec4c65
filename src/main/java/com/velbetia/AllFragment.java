/*
 * Builds a view whose WebView loads test.html from the app-private VelbeTia folder, with
 * JavaScript turned on so the page's own scripts can run.
 */
package com.velbetia;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

public class AllFragment extends Fragment {


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		String root = getActivity().getFilesDir().toString();
	    File myDir = new File(root + "/" + "VelbeTia");    
	    if (!myDir.exists())        
	        myDir.mkdir();
		
	    View rootView = inflater.inflate(R.layout.fragment_all, container, false);
		File reportFile = new File(myDir, "test.html");
		WebView view = (WebView) rootView.findViewById(R.id.webView1);
	    WebSettings webSetting = view.getSettings();
	    webSetting.setJavaScriptEnabled(true);
	    view.setWebViewClient(new WebViewClient());
	    view.loadUrl(Uri.fromFile(reportFile).toString());
		
	    
		return rootView;
	}

}
