/*
 * Edits a liability's recorded figures without moving any cash. Bank loans are edited as a count
 * of thousands, and saving sets principal = thousands * 1000 and payment = principal / 10. Other
 * liabilities edit name, principal and an optional payment, and saving creates, updates or removes
 * the linked Expense to match. Each save writes through update calls, sends notifyLiabilityChanged
 * and closes with finishFragment. setLiability must be called before the view is created.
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
import android.widget.ViewFlipper;

import com.valbevan.cashflow.balancesheet.api.Expense;
import com.valbevan.cashflow.balancesheet.api.Liability;
import com.valbevan.cashflow.balancesheet.api.Player;

import java.sql.SQLException;

public class LiabilityEditFragment extends BaseGameFragment {

    private Liability liability;

    public Liability getLiability() {
        return liability;
    }

    public void setLiability(Liability liability) {
        this.liability = liability;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Gives the anonymous listeners a direct reference to this fragment's liability and
        // finishFragment.
        final LiabilityEditFragment fragment = this;
        View view = inflater.inflate(R.layout.liability_edit, container, false);
        blockTouchesOnView(view);

        attachFinishActionToButton(view, R.id.buttonCancel);

        final Button buttonSave = (Button)getElement(view, R.id.buttonSave);

        ViewFlipper viewFlipper = (ViewFlipper)getElement(view, R.id.viewFlipper);

        // Flipper child 0 holds the bank-loan form and child 1 holds the general form.
        if (getLiability().isBankLoan()) {

            viewFlipper.setDisplayedChild(0);

            final EditText field = (EditText)getElement(view, R.id.fieldBankLoanNumberOfThousands);
            hideTabBarAdWhirlOnFocusField(field);
            setFieldForHidingKeyboard(field);

            // The principal is shown in whole thousands, truncated; 2500 shows 2.
            int numThousands = getLiability().getPrincipal() / 1000;
            field.setText("" + numThousands);

            final TextLabel labelPrincipal = (TextLabel)getElement(view, R.id.labelBankLoanPrincipal);
            labelPrincipal.setText(formatMoney(getLiability().getPrincipal()));

            final TextLabel labelPayment = (TextLabel)getElement(view, R.id.labelBankLoanPayment);
            // The bank-loan path reads the expense without a null check, so it expects a bank loan
            // to have a linked expense.
            labelPayment.setText(formatMoney(getLiability().getExpense().getCashflow()));

            TextWatcher watcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Save is enabled only for a positive count. The preview payment thousands *
                    // 100 equals (thousands * 1000) / 10; for example, 7 previews 7000 principal
                    // and 700 payment.
                    if (s.length() > 0) {
                        int thousands = Integer.parseInt(s.toString());
                        if (thousands > 0) {
                            buttonSave.setEnabled(true);
                            labelPrincipal.setText(formatMoney(thousands * 1000));
                            labelPayment.setText(formatMoney(thousands * 100));
                        } else {
                            buttonSave.setEnabled(false);
                        }
                    } else {
                        buttonSave.setEnabled(false);
                    }
                }
            };
            field.addTextChangedListener(watcher);

            buttonSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Save recomputes both values from the field rather than from the preview
                        // labels, and gets the payment by the same tenth rule.
                        int thousands = Integer.parseInt(field.getText().toString());
                        int principal = thousands * 1000;
                        int payment = principal / 10;
                        fragment.liability.setPrincipal(principal);
                        fragment.liability.getExpense().setCashflow(payment);
                        fragment.liability.update();
                        BalanceSheetController.getController().notifyLiabilityChanged(fragment.liability);
                        fragment.finishFragment();
                    } catch (SQLException ex) {
                        zomg("onCreateView.buttonSave.onClick", ex);
                    }
                }
            });

        } else {

            // General liability form.
            viewFlipper.setDisplayedChild(1);

            final EditText fieldName = (EditText)getElement(view, R.id.fieldLiabilityName);
            fieldName.setText(getLiability().getName());
            final EditText fieldPrincipal = (EditText)getElement(view, R.id.fieldLiabilityPrincipal);
            fieldPrincipal.setText("" + getLiability().getPrincipal());
            final EditText fieldPayment = (EditText)getElement(view, R.id.fieldLiabilityPayment);
            // The payment field stays empty when there is no linked expense, and that empty state
            // is treated as "no expense" on save.
            if (getLiability().getExpense() != null) {
                fieldPayment.setText("" + getLiability().getExpense().getCashflow());
            }

            setFieldForHidingKeyboard(fieldName);
            hideTabBarAdWhirlOnFocusField(fieldName);
            hideTabBarAdWhirlOnFocusField(fieldPrincipal);
            hideTabBarAdWhirlOnFocusField(fieldPayment);

            TextWatcher watcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Save needs a name and a principal; the payment is optional. One watcher
                    // listens to all three fields, so editing any of them re-checks this.
                    if (fieldName.length() > 0 && fieldPrincipal.length() > 0) {
                        buttonSave.setEnabled(true);
                    } else {
                        buttonSave.setEnabled(false);
                    }
                }
            };
            fieldName.addTextChangedListener(watcher);
            fieldPrincipal.addTextChangedListener(watcher);
            fieldPayment.addTextChangedListener(watcher);

            buttonSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Player player = Player.getCurrentPlayer();
                        // Name and principal are saved before the expense is handled, so a new
                        // expense below takes the updated name.
                        fragment.liability.setName(fieldName.getText().toString());
                        fragment.liability.setPrincipal(Integer.parseInt(fieldPrincipal.getText().toString()));
                        fragment.liability.update();
                        Expense expense = fragment.liability.getExpense();
                        // Four cases follow. An existing expense with a payment is updated. An
                        // existing expense with an empty payment is detached and removed from the
                        // player. No expense with a payment gets a new expense. No expense with no
                        // payment changes nothing.
                        if (expense != null) {
                            if (fieldPayment.length() > 0) {
                                expense.setCashflow(Integer.parseInt(fieldPayment.getText().toString()));
                                expense.update();
                                BalanceSheetController.getController().notifyExpenseChanged(expense);
                            } else {
                                // The link is cleared and saved before removeExpense runs.
                                fragment.liability.setExpense(null);
                                fragment.liability.update();
                                player.removeExpense(expense);
                            }
                        } else {
                            if (fieldPayment.length() > 0) {
                                // The new expense is linked to both the liability and the player,
                                // and create() runs before the liability is updated to point at
                                // it.
                                Expense newExpense = new Expense();
                                newExpense.setName(fragment.liability.getName());
                                newExpense.setCashflow(Integer.parseInt(fieldPayment.getText().toString()));
                                newExpense.setLiability(fragment.liability);
                                newExpense.setPlayer(player);
                                newExpense.create();
                                fragment.liability.setExpense(newExpense);
                                fragment.liability.update();
                                player.addExpense(newExpense);
                            }
                        }
                        BalanceSheetController.getController().notifyLiabilityChanged(fragment.liability);
                        fragment.finishFragment();
                    } catch (SQLException ex) {
                        zomg("onCreateView.buttonSave.onClick", ex);
                    }
                }
            });
        }

        return view;
    }

}
