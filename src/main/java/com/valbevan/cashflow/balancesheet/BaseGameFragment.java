/*
 * Base for fragments inside GameActivity. It shows the tab-bar ad when the fragment pauses or the
 * keyboard is hidden, and hides the ad when a registered field gains focus.
 */
package com.valbevan.cashflow.balancesheet;

import android.view.View;
import android.widget.EditText;

public class BaseGameFragment extends BaseFragment {
	public void onPause() {

	 	super.onPause();
	 	getGameActivity().showTabBarAdWhirl();
	}

	public GameActivity getGameActivity() {
		return (GameActivity)getActivity();
	}
	
	protected void hideKeyboard() {
		getGameActivity().showTabBarAdWhirl();
		super.hideKeyboard();
	}
	
	/**
	 * Focus loss does nothing here. The ad comes back through hideKeyboard or onPause.
	 */
	protected void hideTabBarAdWhirlOnFocusField(EditText field) {
		field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					getGameActivity().hideTabBarAdWhirl();
				}
				
			}
		});
	}
	
}
