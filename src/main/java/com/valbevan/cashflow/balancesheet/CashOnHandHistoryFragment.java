/*
 * Read-only history screen: it lists the current player's cash-on-hand records through
 * CashOnHandHistoryListAdapter, and its back button calls finishFragment to pop back to the screen
 * that pushed it.
 */
package com.valbevan.cashflow.balancesheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

public class CashOnHandHistoryFragment extends BaseGameFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cashonhand_history, container, false);
		// Consumes touches so the screen underneath cannot be tapped.
		blockTouchesOnView(view);
        
        //Populate the list using an adapter that lists the player's cash on hand records.
        CashOnHandHistoryListAdapter listAdapter = new CashOnHandHistoryListAdapter(getActivity());
        final ListView listView = (ListView)view.findViewById(R.id.listView);
        listView.setAdapter(listAdapter);
        
        //Set up the button actions
        Button buttonBack = (Button)view.findViewById(R.id.buttonBack);
        
        final CashOnHandHistoryFragment fragment = this;
        
        buttonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fragment.finishFragment();
			}
        });
        

        return view;
	}
}
