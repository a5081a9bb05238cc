/*
 * Shows one liability's figures and lets the player pay it down from cash on hand. onCreateView
 * reads cash on hand once into cashOnHand and then takes one of two paths. Bank loans get a
 * thousands stepper, a Pay button for partial or full payment, and a Quick Pay button that fills
 * in the whole principal and fires Pay. Other liabilities can only be paid in full, and only when
 * cash covers the principal. Each payment debits cash, saves the changes, shows the cash header
 * and runs growChangeShrinkCashOnHand. setLiability must be called before the view is created,
 * because onCreateView reads the liability right away.
 */
package com.valbevan.cashflow.balancesheet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.valbevan.cashflow.balancesheet.api.Asset;
import com.valbevan.cashflow.balancesheet.api.Expense;
import com.valbevan.cashflow.balancesheet.api.Income;
import com.valbevan.cashflow.balancesheet.api.Liability;
import com.valbevan.cashflow.balancesheet.api.Player;

import java.sql.SQLException;

public class LiabilityDetailsFragment extends BaseGameFragment implements BalanceSheetListener {

    /**
     * Set through setLiability before onCreateView runs. Both the handlers and updateLabels read
     * it without a null check.
     */
    private Liability liability;
    /**
     * Kept so the click handlers, which run after onCreateView returns, can look up the
     * cash-on-hand views.
     */
    private View viewRoot;


    public Liability getLiability() {
        return liability;
    }

    public void setLiability(Liability liability) {
        this.liability = liability;
    }

    /**
     * Snapshot from calculateCashOnHand, taken once in onCreateView. Every enable check on the
     * buttons compares against this value, not against the live cash asset.
     */
    private int cashOnHand;
    // these two are for bank loan
    private int numThousands;
    /**
     * Amount chosen to pay. It is numThousands * 1000 after stepping, or the full principal after
     * Quick Pay.
     */
    private int payOffAmount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.liability_details, container, false);
        blockTouchesOnView(view);
        viewRoot = view;

        // The matching removeListener call is in onDestroyView.
        BalanceSheetController.getController().addListener(this);

        final Button buttonBack = attachFinishActionToButton(view, R.id.buttonBack);

        Button buttonEdit = (Button)getElement(view, R.id.buttonEdit);
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Warns that Edit is only for correcting data, not for paying. The positive button
                // pushes a LiabilityEditFragment that shares this same Liability object.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("This is just to change or fix information about your Liability. If you want to pay off this Liability, tap the red Pay Off button.")
                        .setPositiveButton("Edit Liability", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                LiabilityEditFragment fragment = new LiabilityEditFragment();
                                fragment.setLiability(liability);
                                pushNewFragment(fragment, "EditLiability");
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // If this throws, zomg is called and cashOnHand keeps its earlier value, which is 0 on a
        // fresh fragment.
        try {
            Player player = Player.getCurrentPlayer();
            cashOnHand = player.calculateCashOnHand();
        } catch (SQLException ex) {
            zomg("onCreateView", ex);
        }

        payOffAmount = 0;

        ViewFlipper viewFlipper = (ViewFlipper)getElement(view, R.id.viewFlipper);
        final Button buttonPay = (Button)getElement(view, R.id.buttonPay);
        final Button buttonQuickPay = (Button)getElement(view, R.id.buttonQuickPay);
        final TextLabel labelCashLeft = (TextLabel)getElement(view, R.id.labelCashLeft);


        // Bank-loan path: hide the layout used for other liabilities and set up the stepper.
        if (liability.isBankLoan()) {

            ViewGroup viewGroup = (ViewGroup)getElement(view, R.id.layoutOtherLiability);
            viewGroup.setVisibility(View.GONE);

            final TextLabel labelBankLoanNumberOfThousands = (TextLabel)getElement(view, R.id.labelBankLoanNumberOfThousands);

            final Button buttonMinus = (Button)getElement(view, R.id.buttonBankLoanPayOffMinus);
            final Button buttonPlus = (Button)getElement(view, R.id.buttonBankLoanPayOffPlus);
            final TextLabel labelPayOffAmount = (TextLabel)getElement(view, R.id.labelBankLoanPayOffAmount);

            // Start at zero thousands, so Minus and Pay begin disabled. Quick Pay is offered only
            // when cash covers the whole principal; for example, a principal of 5000 with cash of
            // 3000 leaves it disabled.
            numThousands = 0;
            buttonMinus.setEnabled(false);
            if (cashOnHand >= liability.getPrincipal()) {
                buttonQuickPay.setEnabled(true);
            }else {
                buttonQuickPay.setEnabled(false);
            }
            buttonPay.setEnabled(false);
            buttonPay.setText("Pay Partial Loan Principal");

            buttonPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Every control is disabled first, so one payment cannot be started again
                        // from this screen.
                        buttonBack.setEnabled(false);
                        buttonQuickPay.setEnabled(false);
                        buttonPay.setEnabled(false);
                        buttonPlus.setEnabled(false);
                        buttonMinus.setEnabled(false);
                        Player player = Player.getCurrentPlayer();
                        Asset cash = player.findCashOnHand();
                        TextLabel labelCashOnHand = (TextLabel)getElement(viewRoot, R.id.labelCashOnHand);
                        // Shows the cash asset's value before changeCashOnHand below is applied;
                        // growChangeShrinkCashOnHand runs after the change.
                        labelCashOnHand.setText(formatMoney(cash.getCost()));
                        // The stepped thousands, or the whole principal after Quick Pay.
                        int totalPaid = payOffAmount;
                        // Paying less than the principal keeps the loan and shrinks it. Paying the
                        // full amount, whether by stepping or by Quick Pay, goes to the else
                        // branch and removes it.
                        if (liability.isBankLoan() && (totalPaid < liability.getPrincipal())) {
                            // partial payment
                            int newPrincipal = liability.getPrincipal() - totalPaid;
                            int newPayment = newPrincipal / 10;
                            liability.setPrincipal(newPrincipal);
                            liability.update();
                            Expense expense = liability.getExpense();
                            expense.setCashflow(newPayment);
                            expense.update();
                            // A negative amount debits cash. The label text records which
                            // liability was paid.
                            cash.changeCashOnHand(totalPaid * -1, "Paid: " + liability.getName());
                            BalanceSheetController.getController().notifyLiabilityChanged(liability);
                        } else {
                            // pay it off completely
                            cash.changeCashOnHand(liability.getPrincipal() * -1, "Paid: " + liability.getName());
                            player.removeLiability(liability);
                        }
                        // Reveals the cash header, hides the name, and animates the cash figure in
                        // red.
                        ViewGroup cashOnHandHeader = (ViewGroup)getElement(viewRoot, R.id.layoutCashOnHandHeader);
                        cashOnHandHeader.setVisibility(View.VISIBLE);
                        TextLabel labelName = (TextLabel)getElement(getView(), R.id.labelName);
                        labelName.setVisibility(View.GONE);
                        growChangeShrinkCashOnHand(R.color.red_money);
                    } catch (SQLException ex) {
                        zomg("onCreateView.buttonPay.onClick", ex);
                    }
                }
            });

            buttonQuickPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buttonBack.setEnabled(false);
                    buttonPlus.setEnabled(false);
                    buttonMinus.setEnabled(false);
                    // Rechecks cash against the snapshot. The thousands label shows principal /
                    // 1000 truncated (5500 shows 5), but payOffAmount is set to the exact
                    // principal.
                    if (cashOnHand >= liability.getPrincipal()) {
                        numThousands = liability.getPrincipal() / 1000;
                        labelBankLoanNumberOfThousands.setText("" + numThousands);
                        payOffAmount = liability.getPrincipal();
                        labelPayOffAmount.setText(formatMoney(payOffAmount));
                        labelCashLeft.setText(formatMoney(cashOnHand - payOffAmount));
                        // performClick calls Pay's listener directly, so the payment runs even
                        // though buttonPay is disabled at this point.
                        buttonPay.performClick();
                    }
                }
            });

            buttonMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clamped at zero. Quick Pay comes back only when the stepper returns to zero
                    // and cash covers the principal; any nonzero step disables it.
                    numThousands--;
                    if (numThousands <= 0) {
                        numThousands = 0;
                    }
                    labelBankLoanNumberOfThousands.setText("" + numThousands);
                    payOffAmount = numThousands * 1000;
                    if (numThousands == 0) {
                        buttonMinus.setEnabled(false);
                        if (cashOnHand >= liability.getPrincipal()) {
                            buttonQuickPay.setEnabled(true);
                        }
                    } else {
                        buttonMinus.setEnabled(true);
                        buttonQuickPay.setEnabled(false);
                    }
                    // Plus stays usable while the amount is below the principal.
                    if (payOffAmount < liability.getPrincipal()) {
                        buttonPlus.setEnabled(true);
                    } else {
                        buttonPlus.setEnabled(false);
                    }
                    // Pay needs a positive amount no larger than the cash snapshot. Example: cash
                    // 2000 with 3 thousands chosen gives 3000 and disables Pay.
                    if (payOffAmount <= cashOnHand && payOffAmount > 0) {
                        buttonPay.setEnabled(true);
                    } else {
                        buttonPay.setEnabled(false);
                    }
                    labelPayOffAmount.setText(formatMoney(payOffAmount));
                    labelCashLeft.setText(formatMoney(cashOnHand - payOffAmount));
                }
            });

            buttonPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    numThousands++;
                    // Clamps to the largest whole thousand within the principal. Example:
                    // principal 5000, stepping from 5 to 6 gives 6000 > 5000, so the count goes
                    // back to 5.
                    if ((numThousands * 1000) > liability.getPrincipal()) {
                        numThousands = liability.getPrincipal() / 1000;
                    }
                    labelBankLoanNumberOfThousands.setText("" + numThousands);
                    payOffAmount = numThousands * 1000;
                    buttonQuickPay.setEnabled(false);
                    // Plus turns off once the amount reaches the principal exactly.
                    if (payOffAmount == liability.getPrincipal()) {
                        buttonPlus.setEnabled(false);
                    } else {
                        buttonPlus.setEnabled(true);
                    }

                    if (payOffAmount > 0) {
                        buttonMinus.setEnabled(true);
                    } else {
                        buttonMinus.setEnabled(false);
                    }

                    if (payOffAmount <= cashOnHand && payOffAmount > 0) {
                        buttonPay.setEnabled(true);
                    } else {
                        buttonPay.setEnabled(false);
                    }
                    labelPayOffAmount.setText(formatMoney(payOffAmount));
                    labelCashLeft.setText(formatMoney(cashOnHand - payOffAmount));
                }
            });

        } else {

            // Other liabilities: hide the stepper layout and Quick Pay, and show the full
            // principal as the amount to pay.
            ViewGroup viewGroup = (ViewGroup)getElement(view, R.id.layoutBankLoan);
            viewGroup.setVisibility(View.GONE);
            buttonQuickPay.setVisibility(View.GONE);

            try {
                Player player = Player.getCurrentPlayer();
                final Asset cash = player.findCashOnHand();
                TextLabel labelCashOnHand = (TextLabel)getElement(viewRoot, R.id.labelCashOnHand);
                labelCashOnHand.setText(formatMoney(cash.getCost()));

                TextLabel labelPayOffAmount = (TextLabel)getElement(view, R.id.labelOtherPayOffAmount);

                labelPayOffAmount.setText(formatMoney(liability.getPrincipal()));
                // Cash left is shown from the live cash asset, while the check below uses the
                // cashOnHand snapshot.
                labelCashLeft.setText(formatMoney(cash.getCost() - liability.getPrincipal()));
                // When cash does not cover the principal, Pay stays disabled and gets no listener.
                if (liability.getPrincipal() <= cashOnHand) {
                    buttonPay.setEnabled(true);
                    buttonPay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                buttonBack.setEnabled(false);
                                buttonPay.setEnabled(false);
                                // Debit the full principal, remove the liability, and then show
                                // the same header change and animation as the bank-loan path.
                                cash.changeCashOnHand(liability.getPrincipal() * -1, "Paid: " + liability.getName());
                                player.removeLiability(liability);
                                ViewGroup cashOnHandHeader = (ViewGroup)getElement(viewRoot, R.id.layoutCashOnHandHeader);
                                cashOnHandHeader.setVisibility(View.VISIBLE);
                                TextLabel labelName = (TextLabel)getElement(getView(), R.id.labelName);
                                labelName.setVisibility(View.GONE);
                                growChangeShrinkCashOnHand(R.color.red_money);
                                // Only this path sends notifyLiabilityRemoved; the bank-loan
                                // payments in this fragment send notifyLiabilityChanged only for
                                // partial payments.
                                BalanceSheetController.getController().notifyLiabilityRemoved(liability);
                            } catch (SQLException ex) {
                                zomg("onCreateView.buttonPay.onClick", ex);
                            }
                        }
                    });
                } else {
                    buttonPay.setEnabled(false);
                }
            } catch (SQLException ex) {
                zomg("onCreateView", ex);
            }
        }

        // Called last, so the pay-off labels are reset to match payOffAmount = 0 or the full
        // principal.
        updateLabels(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BalanceSheetController.getController().removeListener(this);
    }

    /**
     * Fills the static figures from the liability and the cashOnHand snapshot.
     */
    public void updateLabels(View view) {
        TextLabel labelName = (TextLabel)getElement(view, R.id.labelName);
        labelName.setText(liability.getName());

        TextLabel labelPrincipal = (TextLabel)getElement(view, R.id.labelPrincipal);
        labelPrincipal.setText(formatMoney(liability.getPrincipal()));

        TextLabel labelPayment = (TextLabel)getElement(view, R.id.labelPayment);
        // With no linked expense, the payment shows 0 and the rate stays "0 %".
        if (liability.getExpense() == null) {
            labelPayment.setText(formatMoney(0));
        } else {
            labelPayment.setText(formatMoney(liability.getExpense().getCashflow()));
        }

        String rateString = "0 %";

        if (liability.getExpense() != null) {
            if (liability.getPrincipal() > 0) {
                // Rate is yearly payments over principal, truncated to a whole percent. Example:
                // payment 100 on principal 1000 gives 1200 / 1000 * 100 = 120 %.
                double rate = liability.getExpense().getCashflow() * 12.0;
                int rateInt = (int)((rate / liability.getPrincipal()) * 100.0);
                rateString = rateInt + " %";
            } else {
                // A zero or negative principal with an expense skips the division and shows "??
                // %".
                rateString = "?? %";
            }
        }

        TextLabel labelInterestRate = (TextLabel)getElement(view, R.id.labelInterestRate);
        labelInterestRate.setText(rateString);

        TextLabel labelCashOnHand2 = (TextLabel)getElement(view, R.id.labelCashOnHand2);
        labelCashOnHand2.setText(formatMoney(cashOnHand));

        if (liability.isBankLoan()) {
            TextLabel labelBankLoanPayOffAmount = (TextLabel)getElement(view, R.id.labelBankLoanPayOffAmount);
            labelBankLoanPayOffAmount.setText(formatMoney(0));
        } else {
            TextLabel labelOtherPayOffAmount = (TextLabel)getElement(view, R.id.labelOtherPayOffAmount);
            labelOtherPayOffAmount.setText(formatMoney(liability.getPrincipal()));
        }

    }

    /**
     * The listener callbacks from here to the end of the class are all empty, so balance-sheet
     * events do not refresh this screen.
     */
    @Override
    public void onAssetAdded(Asset item) throws SQLException {

    }

    @Override
    public void onAssetRemoved(Asset item) {

    }

    @Override
    public void onAssetChanged(Asset item) throws SQLException {

    }

    @Override
    public void onExpenseAdded(Expense item) {

    }

    @Override
    public void onExpenseRemoved(Expense item) {

    }

    @Override
    public void onExpenseChanged(Expense item) {

    }

    @Override
    public void onIncomeAdded(Income item) {

    }

    @Override
    public void onIncomeRemoved(Income item) {

    }

    @Override
    public void onIncomeChanged(Income item) throws SQLException {

    }

    @Override
    public void onLiabilityAdded(Liability item) {

    }

    @Override
    public void onLiabilityRemoved(Liability item) {

    }

    @Override
    public void onLiabilityChanged(Liability item) {

    }

    @Override
    public void onCashOnHandChanged(Asset cashOnHand) {

    }
}
