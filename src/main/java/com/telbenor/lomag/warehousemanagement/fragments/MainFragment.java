/*
 * Main menu screen: it binds the menu tiles and buttons from the layout, routes every click
 * through one onClick, and forwards each to a matching method of the host's
 * OnMainMenuButtonClickedListener. The host must implement that interface, which onAttach enforces
 * by cast. It also shows the app version, hides the buy button in the full version, and tells the
 * host each time it resumes.
 */
package com.telbenor.lomag.warehousemanagement.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telbenor.lomag.warehousemanagement.MainActivity;
import com.telbenor.lomag.warehousemanagement.R;

public class MainFragment extends Fragment implements View.OnClickListener{
    
	/**
	 * Set in onAttach from the host activity and used for every click; it is never cleared here.
	 */
	private OnMainMenuButtonClickedListener mMainMenuListener;
	private LinearLayout items;
	private LinearLayout stock;
	private LinearLayout aquire;
	private LinearLayout release;
	private LinearLayout inventarization;
	private LinearLayout settings;
	private ImageView logo;
	private Button buttonBuy;
	private Button buttonHelp;
	private Button buttonInstruction;
    private TextView textViewVersion;
    
    /**
     * Builds the label from the version_label string, ": v" and the package versionName; if the
     * lookup fails the version stays empty, so the text ends in ": v". It does nothing before the
     * view exists or when detached.
     */
    private void setVersionText(){
        if(textViewVersion!=null && getActivity()!=null){
            String version = "";
            try {
                version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0 ).versionName;
            } catch (Exception e) {

            }
            textViewVersion.setText(getString(R.string.version_label) + ": v" + version);
        }
    }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mMainMenuListener = (OnMainMenuButtonClickedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnMainMenuButtonClickedListener");
		}
	}
	
	@Override
	public void onClick(View v) {
		// Dispatch is by view id, so each id here must match one from the layout; a view with
		// another id falls through and does nothing.
		if(v.getId() == R.id.linearLayoutMainItems){
			mMainMenuListener.openItems();
		} else if(v.getId() == R.id.linearLayoutMainStockState){
			mMainMenuListener.openStock();
		} else if(v.getId() == R.id.linearLayoutMainDataAquire){
			mMainMenuListener.aquire();
		} else if(v.getId() == R.id.linearLayoutMainRelease){
			mMainMenuListener.release();
		} else if(v.getId() == R.id.linearLayoutMainInventarization){
			mMainMenuListener.inventarization();
		} else if(v.getId() == R.id.linearLayoutMainSettings){
			mMainMenuListener.goToSettings();
		} else if(v.getId() == R.id.ImageViewLogo){
			mMainMenuListener.onLogoClicked();
		} else if(v.getId() == R.id.buttonBuy){
			mMainMenuListener.onBuyButtonClicked();
		} else if(v.getId() == R.id.buttonHelp){
			mMainMenuListener.onContactButtonClicked();
		} else if(v.getId() == R.id.buttonInstruction){
			mMainMenuListener.onInstructionButtonClicked();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.main_view_fragment, container,false);
		items = (LinearLayout) rootView.findViewById(R.id.linearLayoutMainItems);
		stock = (LinearLayout) rootView.findViewById(R.id.linearLayoutMainStockState);
		aquire = (LinearLayout) rootView.findViewById(R.id.linearLayoutMainDataAquire);
		release = (LinearLayout) rootView.findViewById(R.id.linearLayoutMainRelease);
		inventarization = (LinearLayout) rootView.findViewById(R.id.linearLayoutMainInventarization);
		settings = (LinearLayout) rootView.findViewById(R.id.linearLayoutMainSettings);
		logo = (ImageView) rootView.findViewById(R.id.ImageViewLogo);
		buttonBuy = (Button) rootView.findViewById(R.id.buttonBuy);
		buttonHelp = (Button) rootView.findViewById(R.id.buttonHelp);
		buttonInstruction = (Button) rootView.findViewById(R.id.buttonInstruction);
        textViewVersion = (TextView) rootView.findViewById(R.id.textViewVersion);
        setVersionText();
		// The buy button is hidden, but its click listener is still set below.
		if(MainActivity.full_version){
			buttonBuy.setVisibility(View.GONE);
		}
		items.setOnClickListener(this);
		stock.setOnClickListener(this);
		aquire.setOnClickListener(this);
		release.setOnClickListener(this);
		inventarization.setOnClickListener(this);
		settings.setOnClickListener(this);
		buttonBuy.setOnClickListener(this);
		buttonHelp.setOnClickListener(this);
		buttonInstruction.setOnClickListener(this);
		// Only the logo is null-checked, so the layout may omit it; the other views must all be
		// present.
		if(logo!=null){
			logo.setOnClickListener(this);
		}
		return rootView;
	}

	/**
	 * Callbacks the host implements; onFragmentResume is the only one not tied to a click and is
	 * called from onResume.
	 */
	public interface OnMainMenuButtonClickedListener {
        public void openItems();
        public void openStock();
        public void aquire();
        public void release();
        public void inventarization();
        public void goToSettings();
        public void onLogoClicked();
        public void onBuyButtonClicked();
        public void onContactButtonClicked();
        public void onInstructionButtonClicked();
        public void onFragmentResume();
    }
	
	@Override
	public void onResume() {
		// The host is notified before the superclass resume runs.
		mMainMenuListener.onFragmentResume();
		super.onResume();
	}
}
