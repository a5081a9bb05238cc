/*
 * Lists the current player's liabilities in sorted order, each row showing the name and principal.
 * The constructor registers the adapter with BalanceSheetController and copies the player's
 * liabilities. Only the three liability callbacks change that copy, each ending with
 * notifyDataSetChanged; the asset, income, expense and cash callbacks do nothing.
 */
package com.valbevan.cashflow.balancesheet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valbevan.cashflow.balancesheet.api.Asset;
import com.valbevan.cashflow.balancesheet.api.Expense;
import com.valbevan.cashflow.balancesheet.api.Income;
import com.valbevan.cashflow.balancesheet.api.Liability;
import com.valbevan.cashflow.balancesheet.api.Player;

import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class LiabilitiesListAdapter extends BaseListAdapter implements BalanceSheetListener {

    private LayoutInflater layoutInflater;
    private List<Liability> liabilities = new LinkedList<Liability>();
    private Player player;

    public LiabilitiesListAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        // Registration comes before loading, so the adapter listens even if the query fails and
        // the list stays empty.
        BalanceSheetController.getController().addListener(this);
        try {
            player = Player.getCurrentPlayer();
            liabilities = new LinkedList<Liability>(player.getLiabilities());
            Collections.sort(liabilities);
        } catch (SQLException e) {
            ZOMG.reportError(this.getClass().getName(),"constructor",e);
            this.exception(e.getMessage(), e);
        }
    }

    public int getCount() {
        return liabilities.size();
    }

    public Object getItem(int index) {
        return index;
    }

    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // All rows use one layout, so any recycled view can be refilled.
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.cell2, parent, false);
        } else {
            view = convertView;
        }
        TextLabel labelMain = (TextLabel) view.findViewById(R.id.labelName);
        TextLabel labelAux = (TextLabel) view.findViewById(R.id.labelAuxilliary);
        final Liability liability = liabilities.get(position);
        labelMain.setText(liability.getName());
        labelAux.setText(formatMoney(liability.getPrincipal()));
        // The row keeps its Liability as its tag for click handlers.
        view.setTag(liability);
        return view;
    }

    public void onAssetAdded(Asset item) throws SQLException {
    }

    public void onAssetRemoved(Asset item) {
    }

    public void onAssetChanged(Asset item) throws SQLException {
    }

    public void onLiabilityAdded(Liability item) {
        liabilities.add(item);
        Collections.sort(liabilities);
        this.notifyDataSetChanged();
    }

    public void onLiabilityRemoved(Liability item) {
        // Drops the first element equal under Liability's equals; with no match the list is just
        // redrawn.
        liabilities.remove(item);
        this.notifyDataSetChanged();
    }

    public void onLiabilityChanged(Liability item) throws SQLException {
        // Every liability is refreshed, not only the one passed in; the first refresh failure ends
        // the loop and skips the sort and redraw.
        for (Liability li : liabilities) {
            li.refresh();
        }
        Collections.sort(liabilities);
        this.notifyDataSetChanged();
    }

    public void onExpenseAdded(Expense item) {
    }

    public void onExpenseRemoved(Expense item) {
    }

    public void onExpenseChanged(Expense item) {
    }

    public void onIncomeAdded(Income item) {
    }

    public void onIncomeRemoved(Income item) {
    }

    public void onIncomeChanged(Income item) throws SQLException {
    }

    public void onCashOnHandChanged(Asset cashOnHand) {
    }

}
