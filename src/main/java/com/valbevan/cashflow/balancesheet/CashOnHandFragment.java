/*
 * Cash-on-hand screen: it shows the player's current cash and pay check and lets the player
 * collect the pay check or pay or receive the amount typed in the field. Each action writes
 * through player.changeCashOnHand, refreshes and animates the cash label, and disables the other
 * buttons for about two seconds via delayAndRun. All wiring happens in onCreateView inside one try
 * block. On a SQLException the error is reported and the view is returned with whatever wiring had
 * finished.
 */
package com.valbevan.cashflow.balancesheet;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valbevan.cashflow.balancesheet.api.Player;

import java.sql.SQLException;

public class CashOnHandFragment extends BaseGameFragment {
    
	private TextLabel labelCashOnHand;
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	final View view = inflater.inflate(R.layout.cashonhand, container, false);

        // Stops touches from falling through to the fragment underneath.
        blockTouchesOnView(view);
        
        try {
                final Player player = Player.getCurrentPlayer();
                
                int currentCashOnHand = player.calculateCashOnHand();
                this.labelCashOnHand = getTextLabel(view, R.id.labelCashOnHand);
                labelCashOnHand.setText(this.formatMoney(currentCashOnHand));
                
                // Registered so scrollViewToTop has a ScrollView to act on.
                this.setScrollView((ScrollView)getElement(view, R.id.cashOnHandScrollView));
                
                // Computed once when the view is built. Each collect adds this captured value.
                final int payCheck = player.calculatePayCheck();
                TextLabel labelPayCheck = getTextLabel(view, R.id.labelPayCheck);
                labelPayCheck.setText(this.formatMoney(payCheck));
                
                final Button buttonPay = (Button)getElement(view, R.id.buttonPayMoney); 
                final Button buttonReceive = (Button)getElement(view, R.id.buttonReceiveMoney); 
                
                // The field starts empty, so pay and receive start disabled.
                buttonPay.setEnabled(false);
                buttonReceive.setEnabled(false);
                
			    final EditText field = (EditText)getElement(view, R.id.fieldAmount);
			    // Registered so hideKeyboard, the back button and finishFragment can close this
			    // field's keyboard.
			    this.setFieldForHidingKeyboard(field);
			    hideTabBarAdWhirlOnFocusField(field);
			    
			    field.addTextChangedListener(new TextWatcher() {
			    	public void onTextChanged(CharSequence s, int start, int before, int count) {}		
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
					// Both buttons are enabled only while the field holds any text. Typing "25"
					// enables them, and clearing it disables them.
					public void afterTextChanged(Editable s) {
						if(field.length() > 0) {
							buttonPay.setEnabled(true);
							buttonReceive.setEnabled(true);
						}
						else {
							buttonPay.setEnabled(false);
							buttonReceive.setEnabled(false);
						}
												
					}
			    });
			        
			    final Button buttonBack = attachFinishActionToButton(view, R.id.buttonBack);
			    final CashOnHandFragment cashOnHandFragment = this;
			    final Button buttonViewHistory = (Button)attachOnClickListener(view, R.id.buttonViewHistory, new View.OnClickListener() {
					public void onClick(View v) {
						cashOnHandFragment.hideKeyboard();
						CashOnHandHistoryFragment f = new CashOnHandHistoryFragment();
						cashOnHandFragment.pushNewFragment(f, "CashOnHandHistory");
					}
			    });
			    
			    final Button buttonCollectPayCheck = (Button)attachOnClickListener(view, R.id.buttonCollectPayCheck, 
			    		new View.OnClickListener() {
	
							public void onClick(final View v) {
								
								// Locks navigation and the amount buttons while the pay-check
								// change animates.
								buttonBack.setEnabled(false);
								buttonViewHistory.setEnabled(false);
								buttonPay.setEnabled(false);
								buttonReceive.setEnabled(false);
								
								
								try {
									player.changeCashOnHand(payCheck, "Received Pay Check");
						
									int currentCashOnHand = player.calculateCashOnHand();
									labelCashOnHand.setText(formatMoney(currentCashOnHand));
									final ProgressBar bar = (ProgressBar)cashOnHandFragment.getElement(view, R.id.progressBarCollectPayCheck);
									bar.setVisibility(View.VISIBLE);
									v.setEnabled(false);
	
									// Green for a pay check of zero or more, red for a negative
									// one. The false keeps the fragment open after the animation.
									cashOnHandFragment.growChangeShrinkCashOnHand((payCheck >= 0) ? R.color.green_money : R.color.red_money, false);
										
									cashOnHandFragment.delayAndRun(2000, new Runnable() {
										public void run() {
											buttonBack.setEnabled(true);
											buttonViewHistory.setEnabled(true);
											
											// Pay and receive are restored only if the field still
											// has text, matching the TextWatcher rule.
											if(field.getText().length() > 0) {
												buttonPay.setEnabled(true);
												buttonReceive.setEnabled(true);
											}
											
											bar.setVisibility(View.INVISIBLE);
											v.setEnabled(true);
										}	 
									});
								}
								catch (SQLException e) {
	
									zomg("onCreateView.buttonCollectPayCheck.onClick", e);
								}	
								
							}
				});
			    
			    attachOnClickListener(view, R.id.buttonPayMoney, 
	    		new View.OnClickListener() {

					public void onClick(View v) {
						
						try {
							buttonViewHistory.setEnabled(false);
							buttonReceive.setEnabled(false);
							// These are re-enabled by the 2000 ms runnable below. Pay and receive
							// stay under the TextWatcher's control.
							buttonCollectPayCheck.setEnabled(false);
							buttonBack.setEnabled(false);
							
							TextView textView = cashOnHandFragment.getTextView(cashOnHandFragment.getView(), R.id.fieldAmount);
							String amountString = textView.getText().toString();
	
							if(amountString != null && amountString.length() > 0) {
								// Clearing the field fires the TextWatcher, which disables pay and
								// receive until new text is typed.
								textView.setText("");
								int amount = Integer.parseInt(amountString);
								
								// The amount is negated, so "25" records a change of -25 labelled
								// "Paid". Text that is not a valid int makes parseInt throw
								// NumberFormatException, which this catch does not handle.
								player.changeCashOnHand(amount*-1, "Paid");
								
								cashOnHandFragment.scrollViewToTop();
								
								// The label refresh and red animation run 100 ms later on the UI
								// thread.
								cashOnHandFragment.delayAndRun(100, new Runnable() {
									public void run() {
										int currentCashOnHand = player.calculateCashOnHand();
										labelCashOnHand.setText(formatMoney(currentCashOnHand));
										
										cashOnHandFragment.growChangeShrinkCashOnHand(R.color.red_money, false);
									}
								});
								
								cashOnHandFragment.delayAndRun(2000, new Runnable() {
									public void run() {
										buttonCollectPayCheck.setEnabled(true);
										buttonBack.setEnabled(true);
										buttonViewHistory.setEnabled(true);
									}
								});
								
							}
						}
						catch (SQLException e) {
							zomg("onCreateView.buttonPayMoney.onClick", e);
						}

					}
	    });
	    
	    attachOnClickListener(view, R.id.buttonReceiveMoney, 
		    new View.OnClickListener() {
				public void onClick(View v) {
					
					try {
						buttonViewHistory.setEnabled(false);
						buttonPay.setEnabled(false);
						buttonCollectPayCheck.setEnabled(false);
						buttonBack.setEnabled(false);
						
						TextView textView = cashOnHandFragment.getTextView(cashOnHandFragment.getView(), R.id.fieldAmount);
						String amountString = textView.getText().toString();
				
						// Same flow as paying, but with the positive amount, the "Received" label
						// and a green animation.
						if(amountString != null && amountString.length() > 0) {
							textView.setText("");
							int amount = Integer.parseInt(amountString);
							player.changeCashOnHand(amount, "Received");
							cashOnHandFragment.scrollViewToTop();
							
							cashOnHandFragment.delayAndRun(100, new Runnable() {
								public void run() {
									int currentCashOnHand = player.calculateCashOnHand();
									labelCashOnHand.setText(formatMoney(currentCashOnHand));
									
						            cashOnHandFragment.growChangeShrinkCashOnHand(R.color.green_money, false);
								}
							});
							
							cashOnHandFragment.delayAndRun(2000, new Runnable() {
								public void run() {
									buttonViewHistory.setEnabled(true);
									buttonCollectPayCheck.setEnabled(true);
									buttonBack.setEnabled(true);
								}
							});
							
						}
					}
					catch (SQLException e) {
						zomg("onCreateView.buttonReceiveMoney.onClick", e);
					}	                        
					
				}
	    });
        
        }
        catch (SQLException e) {
                // The view is still returned, so the screen appears even if loading failed.
                zomg("onCreateView", e);
        }
        
        
        return view;
}
    

}
