/*
 * Form for adding a liability, either a bank loan sized in thousands or a named liability with its
 * own principal and payment. A radio button switches a ViewFlipper between the two panes and
 * re-checks the Save button. That button starts disabled, and text watchers enable it only when
 * the visible pane holds valid input. Save creates the Liability, then an Expense for its payment
 * that points back at it, and links the two by updating the liability; a bank loan also adds its
 * principal to cash on hand. Save then hides the keyboard, hands the liability to the player and
 * closes the fragment.
 */
package com.valbevan.cashflow.balancesheet;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import com.valbevan.cashflow.balancesheet.api.Expense;
import com.valbevan.cashflow.balancesheet.api.Liability;
import com.valbevan.cashflow.balancesheet.api.Player;

import java.sql.SQLException;

public class LiabilityAddFragment extends BaseGameFragment {

    private EditText fieldBankLoanNumberOfThousands;
    private EditText fieldOtherName;
    private EditText fieldOtherPrincipal;
    private EditText fieldOtherPayment;
    private TextLabel labelBankLoanPrincipal;
    private TextLabel labelBankLoanPayment;
    private Button buttonSave;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.liability_add, container, false);
        this.blockTouchesOnView(view);
        ScrollView scrollView = (ScrollView) getElement(view,R.id.liabilityAddScrollView);
        this.setScrollView(scrollView);
        attachFinishActionToButton(view, R.id.buttonCancel);
        final ViewFlipper viewFlipper = (ViewFlipper) getElement(view,R.id.viewFlipper);
        buttonSave = (Button) getElement(view,R.id.buttonSave);
        // Stays disabled until a watcher sees valid input for the active pane.
        buttonSave.setEnabled(false);
        fieldBankLoanNumberOfThousands = (EditText) getElement(view,R.id.fieldBankLoanNumberOfThousands);
        fieldOtherName = (EditText) getElement(view,R.id.fieldLiabilityName);
        fieldOtherPrincipal = (EditText) getElement(view,R.id.fieldLiabilityPrincipal);
        fieldOtherPayment = (EditText) getElement(view,R.id.fieldLiabilityPayment);
        labelBankLoanPrincipal = (TextLabel) getElement(view,R.id.labelBankLoanPrincipal);
        labelBankLoanPayment = (TextLabel) getElement(view,R.id.labelBankLoanPayment);
        
        // Alias through which the listeners below call the fragment's methods.
        final LiabilityAddFragment fragment = this;
        
        //field used for hiding the keyboard
        this.setFieldForHidingKeyboard(fieldBankLoanNumberOfThousands);
        
        //hide the ad when focused on any of the "liability input" fields
        this.hideTabBarAdWhirlOnFocusField(fieldBankLoanNumberOfThousands);
        this.hideTabBarAdWhirlOnFocusField(fieldOtherName);
        this.hideTabBarAdWhirlOnFocusField(fieldOtherPrincipal);
        this.hideTabBarAdWhirlOnFocusField(fieldOtherPayment);
        
        // Only afterTextChanged does work: it runs after each edit and re-validates the bank loan
        // pane.
        TextWatcher bankLoanWatcher = new TextWatcher() {
            
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            
            public void afterTextChanged(Editable s) {
                fragment.enableDisableSaveButtonForBankLoan();
            }
        };
        
        fieldBankLoanNumberOfThousands.addTextChangedListener(bankLoanWatcher);
        
        TextWatcher otherLiabilityWatcher = new TextWatcher() {
            
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            
            public void afterTextChanged(Editable s) {
                fragment.enableDisableSaveButtonForOtherLiability();
            }
        };
        
        // One watcher covers all three fields, since the button needs all of them filled.
        fieldOtherName.addTextChangedListener(otherLiabilityWatcher);
        fieldOtherPrincipal.addTextChangedListener(otherLiabilityWatcher);
        fieldOtherPayment.addTextChangedListener(otherLiabilityWatcher);

        final RadioButton radioBankLoan = (RadioButton) this.getElement(view, R.id.radioBankLoan);

        radioBankLoan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // Checked shows pane 0 (bank loan) and unchecked shows pane 1 (other); the save
                // state is recomputed because both panes share one button and would otherwise keep
                // the previous pane's state.
                if (isChecked) {
                    viewFlipper.setDisplayedChild(0);
                    fragment.enableDisableSaveButtonForBankLoan();
                }
                else {
                    viewFlipper.setDisplayedChild(1);
                    fragment.enableDisableSaveButtonForOtherLiability();
                }
            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                try {
                    Player player = Player.getCurrentPlayer();
                    Liability liability = new Liability();
                    liability.setPlayer(player);
                    // Set in each branch to a field of the active pane; its window token is used
                    // to hide the keyboard.
                    EditText editTextForKeyboardHiding;
                    if (radioBankLoan.isChecked()) {
                        
                        editTextForKeyboardHiding = fieldBankLoanNumberOfThousands;
                        
                        int numberOfThousands = Integer.parseInt(fieldBankLoanNumberOfThousands.getText().toString());
                        // A loan of N thousands has principal N × 1000 and payment N × 100, so
                        // entering 5 gives 5000 and 500.
                        int principal = numberOfThousands * 1000;
                        int payment = numberOfThousands * 100;
                        
                        liability.setName(Liability.NAME_BANK_LOAN);
                        liability.setPrincipal(principal);
                        // The liability is created first so the expense can reference it; the
                        // expense is then set on the liability and update() stores that link.
                        liability.create();
                                                
                        Expense expense = new Expense();
                        expense.setName(liability.getName());
						expense.setLiability(liability);
                        expense.setCashflow(payment);
                        expense.setPlayer(player);
                        expense.create();
                        
                        liability.setExpense(expense);
                        
                        liability.update();
                        
                        // Only a bank loan adds cash: its principal goes to cash on hand under the
                        // liability's name.
                        player.changeCashOnHand(liability.getPrincipal(), liability.getName());
                        
                    }
                    else {
                        
                        editTextForKeyboardHiding = fieldOtherName;
                        
                        String name = fieldOtherName.getText().toString();
                        // Empty fields default to 0, though Save is enabled only when all three
                        // fields are filled.
                        int principal = 0;
                        if (fieldOtherPrincipal.length() > 0) {
                            principal = Integer.parseInt(fieldOtherPrincipal.getText().toString());
                        }
                        int payment = 0;
                        if (fieldOtherPayment.length() > 0) {
                            payment = Integer.parseInt(fieldOtherPayment.getText().toString());
                        }
                        
                        liability.setName(name);
                        liability.setPrincipal(principal);
                        liability.setPlayer(player);
                        liability.create();

                        //Only create the expense if the payment is > 0
                        if (payment > 0) {
	                        Expense expense = new Expense();
	                        expense.setName(liability.getName());
							expense.setLiability(liability);
	                        expense.setCashflow(payment);
	                        expense.setPlayer(player);
	                        expense.create();
	                        
	                        liability.setExpense(expense);
	                        
	                        liability.update();
                        }
                            
                    }
                    
                    //Hide the keyboard before closing the fragment
                    InputMethodManager imm = (InputMethodManager) LiabilityAddFragment.this.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTextForKeyboardHiding.getWindowToken(), 0);
                    
                    // The liability goes to the player only after it and any expense are stored;
                    // then the fragment closes.
                    player.addLiability(liability);
                    fragment.finishFragment();
                } catch (SQLException e) {
                    // If any database step fails, the error is reported and the fragment stays
                    // open with its input.
                    zomg("onCreateView.buttonSave.onClick",e);
                }                
            }
            
        });
        return view;
    }

    /**
     * Parses the thousands field, shows the derived principal and payment, and enables Save only
     * for a positive count; for 0 the labels keep their last values, and an empty field clears
     * them.
     */
    public void enableDisableSaveButtonForBankLoan() {
        if (fieldBankLoanNumberOfThousands.length() > 0) {
            int numberOfThousands = Integer.parseInt(fieldBankLoanNumberOfThousands.getText().toString());
            if (numberOfThousands > 0) {
                int principal = numberOfThousands * 1000;
                int payment = numberOfThousands * 100;
                labelBankLoanPrincipal.setText(formatMoney(principal));
                labelBankLoanPayment.setText(formatMoney(payment));
                buttonSave.setEnabled(true);
            }
            else {
                buttonSave.setEnabled(false);
            }
        }
        else {
            buttonSave.setEnabled(false);
            labelBankLoanPrincipal.setText("");
            labelBankLoanPayment.setText("");
        }
    }
    
    /**
     * Checks only that name, principal and payment are non-empty, so amounts of 0 are accepted.
     */
    public void enableDisableSaveButtonForOtherLiability() {
        if (fieldOtherName.length() > 0 && fieldOtherPrincipal.length() > 0 && fieldOtherPayment.length() > 0) {
            buttonSave.setEnabled(true);
        }
        else {
            buttonSave.setEnabled(false);
        }
    }

}
