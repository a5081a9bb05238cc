/*
 * Feeds a sectioned list of the current player's incomes and expenses: a green incomes header, the
 * sorted incomes, a red expenses header, then the sorted expenses. The constructor registers the
 * adapter with BalanceSheetController and copies both lists from Player.getCurrentPlayer(). From
 * then on the listener callbacks keep these copies in step: an add appends and re-sorts, a change
 * refreshes the matching item and re-sorts, a remove drops the item, and each ends with
 * notifyDataSetChanged. Asset and liability events are forwarded to the income and expense
 * handlers through the Income or Expense they carry. getView, getCount and isEnabled all derive
 * row positions from the two list sizes.
 */
package com.valbevan.cashflow.balancesheet;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbevan.cashflow.balancesheet.api.Asset;
import com.valbevan.cashflow.balancesheet.api.Expense;
import com.valbevan.cashflow.balancesheet.api.Income;
import com.valbevan.cashflow.balancesheet.api.Liability;
import com.valbevan.cashflow.balancesheet.api.Player;

import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class IncomeExpenseListAdapter extends BaseListAdapter implements BalanceSheetListener {

    private static final String TAG = "IncomeExpenseListAdapter";

    private final static String HEADER_CELL = "HeaderCell";
    private final static String BODY_CELL = "BODY_CELL";

    private LayoutInflater layoutInflater;
    /**
     * Both lists start empty, so the adapter still shows the two headers when loading fails in the
     * constructor.
     */
    private List<Income> incomes = new LinkedList<Income>();
    private List<Expense> expenses = new LinkedList<Expense>();
    private Player player;

    public IncomeExpenseListAdapter(Context context) {
        // Registration happens before loading, so the adapter listens even if the player query
        // throws; IncomeExpensesFragment.onDestroy removes it again.
        BalanceSheetController.getController().addListener(this);
        layoutInflater = LayoutInflater.from(context);
        try {
            player = Player.getCurrentPlayer();
            incomes = new LinkedList<Income>(player.getIncomes());
            expenses = new LinkedList<Expense>(player.getExpenses());

            // Sorted by the items' natural order; every later add and change re-sorts so that
            // positions map to the same order.
            Collections.sort(incomes);
            Collections.sort(expenses);
        } catch (SQLException e) {
            // On failure each list keeps whatever was assigned before the exception, at worst
            // empty, so the list may show just the two headers.
            ZOMG.reportError(this.getClass().getName(),"constructor",e);
            this.exception(e.getMessage(), e);
        }
    }

    /**
     * With 3 incomes and 2 expenses the count is 3 + 1 + 1 + 2 = 7.
     */
    public int getCount() {
        //we add 2 to the count for the header cells (one for incomes and one for expenses subtitles)
        int count = incomes.size() + 1 + 1 + expenses.size();
        return count;
    }

    public Object getItem(int position) {
        // Returns the position itself rather than a data object; the row's Income or Expense is
        // read from the view's tag instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Headers sit at 0 and at incomes.size() + 1; with 3 incomes that is positions 0 and 4.
        if (position == 0 || position == (incomes.size() + 1)) {
            // Only a header of the same section is reused, since the two use different layouts;
            // body rows carry their Income or Expense as the tag.
            if (convertView != null && (convertView.getTag() != null) && (convertView.getTag().toString().equals(HEADER_CELL + position))) {
                view = convertView;
            }
            else {
                // Position 0 gets the green incomes header, the second header the red layout.
                int layoutResource = R.layout.listview_header_green;
                if (position > 0) {
                    layoutResource = R.layout.listview_header_red;
                }
                view = layoutInflater.inflate(layoutResource, parent, false);
            }
            TextView headerText = (TextView)view.findViewById(R.id.textViewHeaderTitle);
            if (position == 0) {
                headerText.setText(R.string.section_title_incomes);
            }
            else {
                headerText.setText(R.string.section_title_expenses);
            }
            // The tag includes the position, so a recycled header is reused only for the same
            // section, and once the incomes count changes the expense header is inflated afresh.
            view.setTag(HEADER_CELL + position);
        }
        else {
            if (convertView != null && (convertView.getTag() != null) && (convertView.getTag().toString().equals(BODY_CELL))) {
                view = convertView;
            }
            else {
                view = layoutInflater.inflate(R.layout.cell2, parent, false);
            }
            
            TextLabel labelMain = (TextLabel) view.findViewById(R.id.labelName);
            TextLabel labelAux = (TextLabel) view.findViewById(R.id.labelAuxilliary);
            // Positions 1 to incomes.size() are incomes; position 1 maps to index 0.
            if (position < (incomes.size() + 1)) {
                int incomeIndex = position - 1;
                Income income = incomes.get(incomeIndex);
                labelMain.setText(income.getName());
                labelAux.setText(formatMoney(income.getCashflow()));
                // The tag lets click handlers read the row's object, as IncomeExpensesFragment
                // does.
                view.setTag(income);    
            }
            else {
                // Subtracts both headers and the incomes: with 3 incomes, position 5 gives expense
                // index 0 and position 6 index 1.
                int expenseIndex = position - 2 - incomes.size();
                
                Expense expense = expenses.get(expenseIndex);
                labelMain.setText(expense.getName());
                labelAux.setText(formatMoney(expense.getCashflow()));
                view.setTag(expense);
            }
            
            
        }
        
        return view;
    }
    
    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only rows of child expenses are enabled, so headers, incomes and other expenses take no
        // clicks; the index check keeps positions past the last expense disabled.
        boolean result = false;
        if (position > (incomes.size() + 1)) {
            int expenseIndex = position - 2 - incomes.size();
            if (expenseIndex < expenses.size()) {
                Expense expense = expenses.get(expenseIndex);
                result = expense.isChildExpense();
            }
        }
        return result;
    }
    

    /**
     * Assets reach this list only through their Income; an asset without one leaves the list
     * unchanged.
     */
    public void onAssetAdded(Asset item) throws SQLException {
        Income income = item.getIncome();
        if (income != null) {
            this.onIncomeAdded(income);
        }
    }

    public void onAssetRemoved(Asset item) {
        Income income = item.getIncome();
        if (income != null) {
            this.onIncomeRemoved(income);
        }
    }

    public void onAssetChanged(Asset item) throws SQLException {
        if (item.getIncome() != null) {
            this.onIncomeChanged(item.getIncome());
        }
    }

    public void onIncomeAdded(Income item) {
        incomes.add(item);
        Collections.sort(incomes);
        this.notifyDataSetChanged();
    }

    public void onIncomeRemoved(Income item) {
        Log.d(TAG,"onIncomeRemoved " + item);
        for (Income i : incomes) {
            Log.d(TAG,"before existing Income id " + i.getId());
        }
        Log.d(TAG,"trying to remove Income id " + item.getId());
        // List.remove(Object) drops the first element equal to item under Income's equals; with no
        // match the list stays the same but is still redrawn.
        incomes.remove(item);
        for (Income i : incomes) {
            Log.d(TAG,"after existing Income id " + i.getId());
        }
        this.notifyDataSetChanged();
    }

    /**
     * Matches by id rather than by reference, so an item loaded elsewhere still updates the
     * adapter's own copy; the copy is refreshed and the list re-sorted because the refreshed
     * values may move it. A refresh failure propagates as SQLException before any redraw.
     */
    public void onIncomeChanged(Income item) throws SQLException {
        for (Income income : incomes) {
            if (income.getId() == item.getId()) {
                income.refresh();
                break;
            }
        }
        Collections.sort(incomes);
        this.notifyDataSetChanged();
    }

    /**
     * Cash on hand has no row here, so nothing changes.
     */
    public void onCashOnHandChanged(Asset cashOnHand) {
    }

    public void onLiabilityAdded(Liability item) {
        if (item.getExpense() != null) {
            this.onExpenseAdded(item.getExpense());
        }
    }

    public void onLiabilityRemoved(Liability item) {
        Log.d(TAG,"onLiabilityRemoved " + item + " expense: " + item.getExpense());
        if (item.getExpense() != null) {
            this.onExpenseRemoved(item.getExpense());
        }
    }

    public void onLiabilityChanged(Liability item) {
        if (item.getExpense() != null) {
            this.onExpenseChanged(item.getExpense());
        }
    }

    public void onExpenseAdded(Expense expense) {
        expenses.add(expense);
        Collections.sort(expenses);
        this.notifyDataSetChanged();
    }

    public void onExpenseRemoved(Expense expense) {
        Log.d(TAG,"onExpenseRemoved " + expense);
        for (Expense e : expenses) {
            Log.d(TAG,"existing expense id " + e.getId());
        }
        Log.d(TAG,"trying to remove expense id " + expense.getId());
        expenses.remove(expense);
        this.notifyDataSetChanged();
    }

    public void onExpenseChanged(Expense item) {
        // Same id match and re-sort as onIncomeChanged.
        for (Expense expense : expenses) {
            if (expense.getId() == item.getId()) {
                try {
                    expense.refresh();
                } catch (SQLException e) {
                    // Unlike onIncomeChanged, a refresh failure is only printed, and the list is
                    // still re-sorted and redrawn with the old values.
                    e.printStackTrace();
                } 
                break;
            }
        }
        Collections.sort(expenses);
        this.notifyDataSetChanged();
    }

}
