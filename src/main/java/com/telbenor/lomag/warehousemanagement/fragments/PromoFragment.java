/*
 * Fills one WebView with HTML chosen by the "mode" argument: either the contact text with a mail
 * link and a privacy policy link, or the instruction page from a raw resource. Any other mode
 * leaves the view empty.
 */
package com.telbenor.lomag.warehousemanagement.fragments;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.telbenor.lomag.warehousemanagement.MainActivity;
import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.data.SqlReader;

import java.io.InputStream;

public class PromoFragment extends Fragment{
	
	private WebView text;
	private int mode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mode = getArguments().getInt("mode");
		View rootView = inflater.inflate(R.layout.promo_fragment, null);
		text = (WebView) rootView.findViewById(R.id.textViewPromoText);
        text.getSettings().setDefaultTextEncodingName("utf-8");
		if(mode == MainActivity.CONTACT_MODE){
			String version = "";
			try {
			    version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0 ).versionName;
			} catch (Exception e) {
                Log.e("CustomExceptionHandler","Error",e);
			} finally {
                // Built in finally so the page appears even when the version lookup fails, in
                // which case the version is empty. The mailto body carries the device model, OS
                // release and app version, with %20 and %0A as URL-encoded space and line break.
                String textToShow = getResources().getString(R.string.contact_text)+
                        "<br>"
                        +"<a href=\"mailto:"+ getResources().getString(R.string.promo_mail)+"?&subject="+getResources().getString(R.string.app_name)+": "+getString(R.string.mail_topic) +"?&body=model:%20"+Build.MODEL+",%0Awersja systemu:"+Build.VERSION.RELEASE+",%0Awersja aplikacji:"+version+" \" >"
                        +getResources().getString(R.string.contact_text2)+"</a><br> "
                        + getResources().getString(R.string.contact_text3)
                        + "<br>" + getResources().getString(R.string.privacy_policy)
                        +"<br>"
                        +"<a href=\"" + getResources().getString(R.string.privacy_policy_link) + "\">" + getResources().getString(R.string.privacy_policy_link) + "</a>";
                // The HTML is passed as a string with no base URL, encoded as utf-8 like the
                // default set above.
                text.loadDataWithBaseURL(null, textToShow, "text/html", "utf-8", null);
            }
		} else if(mode == MainActivity.INSTR_MODE){
		    Resources res = getActivity().getResources();
			InputStream in_s = res.openRawResource(R.raw.instruction);
		    // Here getSqlFromFile turns the raw resource stream into the HTML string that is
		    // shown.
		    String html = SqlReader.getSqlFromFile(in_s);
		    text.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		}
		return rootView;
	}
}
