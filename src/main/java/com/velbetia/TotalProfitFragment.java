/*
 * Shows a locally stored HTML page in a WebView. It makes sure a "VelbeTia" folder exists in the
 * app's private files directory, then loads "test.html" from that folder as a file URI with
 * JavaScript enabled.
 */
package com.velbetia;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

public class TotalProfitFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		String root = getActivity().getFilesDir().toString();
		File myDir = new File(root + "/" +"VelbeTia" );   
		if (!myDir.exists()) {
		myDir.mkdir();    
		}

		View rootView = inflater.inflate(R.layout.fragment_all, container, false);
		File file = new File(myDir, "test.html");
		
		WebView webView = (WebView)rootView.findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		// A WebViewClient keeps links clicked in the page inside this WebView instead of handing
		// them to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(Uri.fromFile(file).toString());
		
		return rootView;
	}
	
}
