/*
 * Shows the income and expense list tab and lets the player remove a child expense. onCreateView
 * builds an IncomeExpenseListAdapter, which registers itself with BalanceSheetController, and then
 * registers the fragment too. Each balance-sheet callback on the fragment just calls
 * notifyDataSetChanged on that adapter, while the adapter updates its own lists through its own
 * registration. A click on a child-expense row opens a Yes/No dialog, and Yes asks the current
 * player to remove that child; onDestroy unregisters both listeners.
 */
package com.valbevan.cashflow.balancesheet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valbevan.cashflow.balancesheet.api.Asset;
import com.valbevan.cashflow.balancesheet.api.Expense;
import com.valbevan.cashflow.balancesheet.api.Income;
import com.valbevan.cashflow.balancesheet.api.Liability;
import com.valbevan.cashflow.balancesheet.api.Player;

import java.sql.SQLException;

public class IncomeExpensesFragment extends BaseGameFragment implements BalanceSheetListener {

    private IncomeExpenseListAdapter listAdapter ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.income_expenses, container, false);
        // The adapter loads the player's lists and registers itself in its constructor.
        listAdapter = new IncomeExpenseListAdapter(this.getActivity());
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // The adapter's isEnabled enables only child-expense rows, so clicks come from
                // rows whose tag holds their Expense; the null check covers a row without a tag.
                final Expense expense = (Expense)view.getTag();
                if (expense != null) {
                    if (expense.isChildExpense()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Do you want to remove this child?")
                               .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int id) {
                                       try {
                                           Player player = Player.getCurrentPlayer();
                                           // Removal goes through the player; this handler does
                                           // not touch the adapter's lists.
                                           player.removeChild(expense); 
                                       } catch (SQLException e) {
                                           // On failure the error is reported and shown, and since
                                           // the positive button closes the dialog, nothing is
                                           // removed.
                                           zomg("onCreateView.listView.onItemClick.dialog.buttonYes.onClick",e);
                                           IncomeExpensesFragment.this.exception("Unable to remove child", e);
                                       }                                  
                                   }
                               })
                               .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int id) {
                                        // cancel() closes the dialog without changing anything.
                                        dialog.cancel();
                                   }
                               });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }
        });
        
        

        // Registered only once listAdapter exists, because every callback below dereferences it.
        BalanceSheetController.getController().addListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A tab keeps its layout view while a pushed screen covers it, so it listens until the game
        // closes.
        BalanceSheetController.getController().removeListener(this);
        // The adapter added itself in its constructor, so it must be removed here too, or the
        // controller would keep calling it after the fragment is gone.
        BalanceSheetController.getController().removeListener(listAdapter);
    }

    /**
     * Redraws only; the adapter has already received the same event if the controller notifies it.
     */
    public void onAssetAdded(Asset item) throws SQLException {
        listAdapter.notifyDataSetChanged();
    }

    public void onAssetRemoved(Asset item) throws SQLException {
        listAdapter.notifyDataSetChanged();
    }

    public void onAssetChanged(Asset item) throws SQLException {
        listAdapter.notifyDataSetChanged();
    }

    public void onExpenseAdded(Expense item) throws SQLException {
        listAdapter.notifyDataSetChanged();
    }

    public void onExpenseRemoved(Expense item) throws SQLException {
        listAdapter.notifyDataSetChanged();
    }

    public void onExpenseChanged(Expense item) throws SQLException {
        listAdapter.notifyDataSetChanged();
    }

    public void onIncomeAdded(Income item) throws SQLException {
        listAdapter.notifyDataSetChanged();
    }

    public void onIncomeRemoved(Income item) throws SQLException {
        listAdapter.notifyDataSetChanged();
    }

    public void onIncomeChanged(Income item) throws SQLException {
        listAdapter.notifyDataSetChanged();
    }

    public void onLiabilityAdded(Liability item) throws SQLException {
        listAdapter.notifyDataSetChanged();
    }

    public void onLiabilityRemoved(Liability item) throws SQLException {
        listAdapter.notifyDataSetChanged();
    }

    public void onLiabilityChanged(Liability item) throws SQLException {
        listAdapter.notifyDataSetChanged();
    }

    public void onCashOnHandChanged(Asset cashOnHand) throws SQLException {
        listAdapter.notifyDataSetChanged();
    }


}
