/*
 * Shows the current player's balance sheet summary and reacts to every balance sheet change by
 * recomputing all totals from the player. onCreateView inflates the layout, registers with the
 * shared controller, fills in the name and profession, and wires the Add Child button.
 * updateLabels then refreshes the player, writes the income, expense, cashflow and cash figures,
 * and checks whether passive income beats the goal. The first time it does, showWin opens a
 * dialog, and the controller's flag keeps that dialog from appearing again.
 */
package com.valbevan.cashflow.balancesheet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbevan.cashflow.balancesheet.api.Asset;
import com.valbevan.cashflow.balancesheet.api.Expense;
import com.valbevan.cashflow.balancesheet.api.Income;
import com.valbevan.cashflow.balancesheet.api.Liability;
import com.valbevan.cashflow.balancesheet.api.Player;

import java.sql.SQLException;

public class BalanceSheetFragment extends BaseGameFragment implements BalanceSheetListener {

    /*** PRIVATE FIELDS ***/

    private static final String TAG = "BalanceSheetFragment";
    private View view;
    /**
     * Set in onCreateView and read by updateLabels and showWin, so listener callbacks rely on
     * onCreateView having got this far.
     */
    private Player player;

    /*** LIFECYCLE ***/

    public BalanceSheetFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // inflate the view
        view = inflater.inflate(R.layout.balancesheet, container, false);
        Log.d(TAG, "onCreateView");

        // Each call registers this fragment again, and onDestroy releases it. An SQLException
        // skips the rest of the setup, but the partly configured view is still returned.
        try {
            // register with the controller to receive balance sheet events
            BalanceSheetController.getController().addListener(this);

            // retrieve the player
            Log.d(TAG, "player before: "+player);
            // Fetched again on every onCreateView, so a new game's player replaces any earlier
            // one.
            player = Player.getCurrentPlayer();
            Log.d(TAG, "player after: "+player);

            // configure fonts for labels
            Typeface fontGaramondItalic = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
            TextLabel labelProfession = (TextLabel) getElement(view, R.id.labelProfession);
            labelProfession.getPaint().setTypeface(fontGaramondItalic);
            labelProfession.invalidate();
            TextLabel labelPlayer = (TextLabel) getElement(view, R.id.labelPlayer);
            labelPlayer.getPaint().setTypeface(fontGaramondItalic);
            labelPlayer.invalidate();

            // set goal to x2 if the goal multiplier is above 1
            if (player.getPassiveIncomeGoalMultiplier() > 1) {
                TextView labelIncomeGoal = getTextView(view, R.id.labelIncomeGoal);
                String income = labelIncomeGoal.getText().toString();
                labelIncomeGoal.setText(income + " x 2");
            }

            // set the labels according to the player
            getTextLabel(view, R.id.labelProfessionName).setText(player.getProfessionName());
            getTextLabel(view, R.id.labelPlayerName).setText(player.getName());
            // This also runs the first win check, so a player who already meets the goal sees the
            // win dialog as soon as the sheet is built.
            updateLabels();

            // hide cash on hand on wide displays
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            // getWidth is in pixels; above 600 the cash row is removed and one is taken off the
            // parent's weight sum, so the remaining rows still fill the layout.
            if (display.getWidth() > 600) {
                ViewGroup rowCashOnHand = (ViewGroup) getElement(view, R.id.rowCashOnHand);
                rowCashOnHand.setVisibility(View.GONE);
                LinearLayout layoutMain = (LinearLayout) getElement(view, R.id.layoutMain);
                layoutMain.setWeightSum(layoutMain.getWeightSum()-1f);
            }

            // logic for "Add Child" button
            final BalanceSheetFragment fragment = this;
            Button buttonAddChild = (Button) view.findViewById(R.id.buttonAddChild);
            buttonAddChild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // If adding fails, the tutorial check is skipped and the catch runs. On
                        // success the flag is saved before the dialog is shown, so later taps
                        // never show the tutorial again, even if this dialog is closed at once.
                        fragment.player.addChild();

                        // has already told user how to remove child?
                        if (!BalanceSheetController.getController().hasAlreadyToldPlayerHowToRemoveChild()){
                            // set the flag so the user isn't told again
                            BalanceSheetController.getController().setHasAlreadyToldPlayerHowToRemoveChild(true);

                            // tell the user how to remove a child
                            new AlertDialog.Builder(fragment.getGameActivity())
                                    .setTitle("Tutorial")
                                    .setMessage("If you ever want to remove a Child, just tap the Child in your Income/Expenses list!")
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // just dismiss the dialog
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }
                    } catch (SQLException e) {
                        zomg("onCreateView.buttonAddChild.onClick", e);
                        exception("Unable to add child", e);
                    }

                }
            });
        } catch (SQLException e) {
            zomg("onCreateView", e);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A tab keeps its layout view while a pushed screen covers it, so it listens until the game
        // closes.
        BalanceSheetController.getController().removeListener(this);
    }

    public void updateLabels() {

        // ensure that the player is updated
        try {
            // A failed refresh is reported, but the totals below are still computed from the
            // player data as it already stands.
            player.refresh();
        } catch (SQLException e) {
            zomg("updateLabels", e);
            exception("Unable to refresh player before updating labels", e);
        }

        // calculate expenses and income
        int expenses = player.calculateTotalExpenses();
        int passiveIncome = player.calculatePassiveIncome();
        // Example: expenses of 3000 with a multiplier of 2 give a goal of 6000; passive income of
        // 6500 wins, while exactly 6000 does not, because the check below is strictly greater.
        int passiveIncomeGoal = expenses * player.getPassiveIncomeGoalMultiplier();
        debug("total expenses=" + expenses + " passive income goal="+passiveIncomeGoal);
        int activeIncome = player.calculateTotalActiveIncome();
        int cashOnHand = player.calculateCashOnHand();

        // update labels on the income side
        getTextLabel(view, R.id.labelPassiveIncome).setText(formatMoney(passiveIncome));
        getTextLabel(view, R.id.labelTotalIncome).setText(formatMoney(passiveIncome + activeIncome));

        // update Labels on the expenses side
        getTextLabel(view, R.id.labelNumChildren).setText("" + player.getNumChildren());
        getTextLabel(view, R.id.labelExpensePerChild).setText(formatMoney(player.getExpensePerChild()));
        getTextLabel(view, R.id.labelTotalExpenses).setText(formatMoney(expenses));
        // Monthly cashflow is all income less expenses: 1000 passive plus 4000 active less 3000
        // expenses shows 2000.
        getTextLabel(view, R.id.labelMonthlyCashflow).setText(formatMoney(passiveIncome + activeIncome - expenses));

        // update labels on the balance sheet
        getTextLabel(view, R.id.labelCashOnHand).setText(formatMoney(cashOnHand));

        // check for win
        BalanceSheetController controller = BalanceSheetController.getController();
        // show does not wait for the user, so the flag is set right after the dialog opens. The
        // controller keeps the flag in memory even when it cannot save it, so later refreshes in
        // this process skip the dialog.
        if (passiveIncome > passiveIncomeGoal && !controller.hasAlreadyShownWin()) {
            showWin();
            controller.setHasAlreadyShownWin(true);
        }
    }

    public void showWin() {
        hideKeyboardForField(view);
        final GameActivity activity = (GameActivity)getActivity();
        // Switches to the balance sheet tab first, so the dialog appears over this sheet whichever
        // tab was open.
        activity.showTabBalanceSheet();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final String[] items = new String[] {
                "Share",
                "Continue Playing",
                "Quit to Main Menu"
        };
        String title = "WOO! Passive Income is greater than Expenses";
        // With a multiplier above 1 the title reads "WOO! Passive Income is greater than Expenses
        // x2!".
        if (player.getPassiveIncomeGoalMultiplier() > 1) title += " x2";
        title += "!";
        builder.setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Indexes follow the items array: 0 shares, 2 finishes the game activity,
                        // and 1, Continue Playing, does nothing beyond the dialog closing after
                        // the tap.
                        if (i == 0) {
                            // take screenshot and share
                            // do this in the activity
                            activity.prepareAndShareScreenshot();
                        } else if (i == 2) {
                            // go back to main menu
                            activity.finish();
                        }
                    }
                });

        // Create the Dialog here
        builder.create().show();
    }

    /*** IMPLEMENTATION: BalanceSheetListener ***/

    @Override
    public void onExpenseAdded(Expense expense) {
        // Every callback ignores the changed item and rebuilds all labels from the refreshed
        // player, so any kind of change can alter the totals and trigger the win check.
        updateLabels();
    }

    @Override
    public void onExpenseRemoved(Expense expense) {
        updateLabels();
    }

    @Override
    public void onAssetAdded(Asset item) throws SQLException {
        updateLabels();
    }

    @Override
    public void onAssetRemoved(Asset item) {
        updateLabels();
    }

    @Override
    public void onCashOnHandChanged(Asset cashOnHand) {
        updateLabels();
    }

    @Override
    public void onAssetChanged(Asset item) throws SQLException {
        updateLabels();
    }

    @Override
    public void onLiabilityAdded(Liability item) {
        updateLabels();
    }

    @Override
    public void onLiabilityRemoved(Liability item) {
        updateLabels();
    }

    @Override
    public void onLiabilityChanged(Liability item) {
        updateLabels();
    }

    @Override
    public void onExpenseChanged(Expense item) {
        updateLabels();
    }

    @Override
    public void onIncomeAdded(Income item) {
        updateLabels();
    }

    @Override
    public void onIncomeRemoved(Income item) {
        updateLabels();
    }

    @Override
    public void onIncomeChanged(Income item) throws SQLException {
        updateLabels();
    }
}
