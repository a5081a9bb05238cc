/*
 * List adapter that loads the current player's cash-on-hand records once, at construction, sorts
 * them by CashOnHandRecord's natural order and renders each as a cell3 row. A row shows the record
 * name, the signed change in red or green and the balance after the change. If loading throws a
 * SQLException, the error is reported and logged and the list stays empty.
 */
package com.valbevan.cashflow.balancesheet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valbevan.cashflow.balancesheet.api.CashOnHandRecord;
import com.valbevan.cashflow.balancesheet.api.Player;

import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CashOnHandHistoryListAdapter extends BaseListAdapter {
	
	private LayoutInflater layoutInflater;
	/**
	 * Starts as an empty list so getCount returns 0 if loading fails.
	 */
	private List<CashOnHandRecord> records = new LinkedList<CashOnHandRecord>();
	private int colorGreen, colorRed;
	
	public CashOnHandHistoryListAdapter(Context context) {
		colorGreen = context.getResources().getColor(R.color.green_money);
		colorRed = context.getResources().getColor(R.color.red_money);
		
		layoutInflater = LayoutInflater.from(context);
		
		try {
			Player player = Player.getCurrentPlayer();
			// Copied into a new LinkedList so the sort does not touch the list the player
			// returned.
			records = new LinkedList<CashOnHandRecord>(player.getCashOnHandRecords()); //Create a list so that we can sort it
			Collections.sort(records);
		}
		catch (SQLException e) {
			ZOMG.reportError(this.getClass().getName(), "constructor", e);
			exception(e.getMessage(), e);
		}
	}
	
	public boolean areAllItemsEnabled() {
		return false;
	}

	public int getCount() {
		return records.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is offered. Otherwise the recycled row's labels are
		// overwritten.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.cell3, parent, false);
	    }
		
		TextLabel labelMain = (TextLabel) convertView.findViewById(R.id.labelName);
		TextLabel labelChange = (TextLabel) convertView.findViewById(R.id.labelAuxilliary);
		TextLabel labelBalance = (TextLabel) convertView.findViewById(R.id.labelAuxilliary2);
		
		CashOnHandRecord record = records.get(position);
		
		labelMain.setText(record.getName());
		
		
		String moneyChange = formatMoney(record.getChangeAmount());
		// Negative changes are shown as formatted in red. Zero and positive changes get a "+"
		// prefix and green.
		if(record.getChangeAmount() < 0) {
			labelChange.setText(moneyChange);
			labelChange.setTextColor(colorRed);
		}
		else {
			labelChange.setText("+" + moneyChange);
			labelChange.setTextColor(colorGreen);
		}
		
		labelBalance.setText(formatMoney(record.getTotalAmountAfterChange()));
		
		return convertView;
	}
	
}
