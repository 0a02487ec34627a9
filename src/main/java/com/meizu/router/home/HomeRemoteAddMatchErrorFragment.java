/*
 * Shows a "no match" screen for a brand and appliance type passed in through the fragment
 * arguments, with a labelled search box. The label combines the brand name with a title picked by
 * appliance type. The box is capped at 32 UTF-8 bytes, and tapping the search control opens a
 * search fragment with the typed keyword. After the screen has been paused once, the next resume
 * pops it off the back stack instead of redrawing it. An EmptyRouterEvent also pops it.
 */
package com.meizu.router.home;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.meizu.meijia.R;
import com.meizu.router.remote.RemoteResources;
import com.meizu.router.lib.event.EmptyRouterEvent;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.widget.TitleBarLayout;

import java.nio.charset.Charset;

public class HomeRemoteAddMatchErrorFragment extends RouterBaseFragment implements TextWatcher {
	
	/**
	 * Create the fragment through this factory, because onCreate reads the "appliance_type" and
	 * "brand_name" arguments from getArguments() and expects them to be set.
	 */
	public static HomeRemoteAddMatchErrorFragment newInstance(int applianceType,String brandName) {
		Bundle bundle = new Bundle();
		bundle.putInt("appliance_type", applianceType);
		bundle.putString("brand_name", brandName);
		HomeRemoteAddMatchErrorFragment f = new HomeRemoteAddMatchErrorFragment();
		f.setArguments(bundle);
		return f;
	}

	@Bind(R.id.homeRemoteMatchErrorLayout)
	RelativeLayout mRemoteMatchErrorLayout;
	@Bind(R.id.homeRemoteMatchToSearchBrandText)
	TextView mBrandText;
	@Bind(R.id.homeRemoteSearchEditText)
	EditText mSearchText;
	
	private int applianceType;
	private String brandName;
	private String searchKeyword;
	/**
	 * This flag is set in onPause and never cleared, so every resume after the first pause closes
	 * the screen.
	 */
	private boolean paused = false;
	
	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_home_remote_match_error, container, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		applianceType = args.getInt("appliance_type");
		brandName = args.getString("brand_name");
	}
	
	@Override
	protected void onViewCreated(View view) {
		super.onViewCreated(view);
		// applianceType is used as the key into remoteTitleTexts to get a string resource id,
		// which is appended directly after the brand name.
		mBrandText.setText(brandName + getString(RemoteResources.remoteTitleTexts.get(applianceType)));
		// The fragment is its own TextWatcher, so onTextChanged runs after every edit, including
		// the setText it makes itself.
		mSearchText.addTextChangedListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Coming back after leaving this screen closes it
		if(paused) {
			getFragmentManager().popBackStack();
			return;
		}

		mRemoteMatchErrorLayout.setVisibility(View.VISIBLE);
		TitleBarLayout l = getTitleBar();
		l.setTitleBackground(192);
		l.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
		l.setVisibility(View.VISIBLE);
		l.setTitleEndButtonVisibility(View.GONE);
		l.setTitleRightButtonVisibility(View.GONE);
		l.setTitleLeftButtonVisibility(View.GONE);
		l.setTitleStartButtonDrawable(null);
		l.updateTitleLayout();
		l.setTitleText(getString(R.string.home_remote_match_error_title));
		DensityUtil.prepareInput(mSearchText);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}
	
	@OnClick(R.id.homeRemoteMatchToSearch)
	void matchToSearch() {
		// The keyword is read when the control is tapped and may be empty.
		searchKeyword = mSearchText.getText().toString();
		startFragment(HomeRemoteAddSearchFragment.newInstance(searchKeyword));
	}
	
	public void onEventMainThread(EmptyRouterEvent e) {
		getFragmentManager().popBackStack();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Keep the input within 32 bytes of UTF-8
		int floatLenth=mSearchText.getText().toString().getBytes(Charset.forName("UTF-8")).length;
		if(floatLenth > 32){
			String devicename = mSearchText.getText().toString();
			mSearchText.setText(devicename.substring(0, devicename.length()-1));
			// Moves the caret back to the end, because replacing the text with setText resets the
			// selection.
			mSearchText.setSelection(mSearchText.getText().toString().length());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
