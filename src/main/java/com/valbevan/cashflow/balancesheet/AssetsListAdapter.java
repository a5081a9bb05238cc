/*
 * Keeps a sorted copy of the current player's assets and renders each as a two-label row: name,
 * then ROI, price per share or cost. It loads the list once from the player and then keeps it in
 * step with controller events, adding, removing, refreshing and re-sorting entries before asking
 * the list to redraw.
 */
package com.valbevan.cashflow.balancesheet;

import android.content.Context;
import android.util.Log;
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

public class AssetsListAdapter extends BaseListAdapter implements BalanceSheetListener
{
    public static final String TAG = "AssetsListAdapter";
    private Player player;
    private LayoutInflater layoutInflater;
    private List<Asset> assets = new LinkedList<Asset>();

    public AssetsListAdapter(Context context)
    {
        super();
        // Registers before loading, so a failed load still leaves the adapter listening, with an
        // empty list.
        BalanceSheetController.getController().addListener(this);
        layoutInflater = LayoutInflater.from(context);
        try {
            player = Player.getCurrentPlayer();
            // Copied into a new list so adds, removals and sorting here do not change the player's
            // own collection.
            assets = new LinkedList<Asset>(player.getAssets());
            Collections.sort(assets);
        } catch (SQLException e) {
            ZOMG.reportError(getClass().getName(), "constructor", e);
            exception(e.getMessage(), e);
        }
    }

    @Override
    public int getCount()
    {
        return (assets.size());
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position rather than the Asset; callers take the asset from the row's tag
        // instead.
        return (position);
    }

    @Override
    public long getItemId(int i)
    {
        return (i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.cell2, parent, false);
        }
        TextLabel labelMain = (TextLabel)convertView.findViewById(R.id.labelName);
        TextLabel labelAux = (TextLabel)convertView.findViewById(R.id.labelAuxilliary);

        String auxilliaryString;
        Asset asset = assets.get(position);

        if (Asset.Type.BUSINESS.equals(asset.getAssetType()) || Asset.Type.REAL_ESTATE.equals(asset.getAssetType())) {
            // A zero down payment shows "?? ROI" instead of dividing by zero. Otherwise annual
            // cash flow is a percentage of the down payment, for example 200 a month on 10000 down
            // gives 200*12*100/10000 = 24, shown as "24% ROI".
            if (asset.getDownPayment() == 0) {
                auxilliaryString = "?? ROI";
            }
            else {
                double roi = ((asset.getIncome().getCashflow() * 12.0) * 100.0) / asset.getDownPayment();
                auxilliaryString = String.format("%.0f%% ROI", roi);
            }
        }
        else {
            if (Asset.Type.STOCK.equals(asset.getAssetType())) {
                // A stock's cost holds its share price, as AssetEditFragment stores it.
                auxilliaryString = String.format("%s/share", formatMoney(asset.getCost()));
            }
            else {
                auxilliaryString = formatMoney(asset.getCost());
            }
        }

        labelMain.setText(asset.getName());
        labelAux.setText(auxilliaryString);
        convertView.setTag(asset);

        return (convertView);
    }

    @Override
    public void onIncomeAdded(Income item)
    {
    }

    @Override
    public void onExpenseAdded(Expense item)
    {

    }

    @Override
    public void onAssetAdded(Asset item) throws SQLException
    {
        Log.d(TAG, "Assets List asset added: " + item);
        assets.add(item);
        Collections.sort(assets);
        notifyDataSetChanged();
    }

    @Override
    public void onIncomeRemoved(Income item)
    {
    }

    @Override
    public void onAssetRemoved(Asset item)
    {
        assets.remove(item);
        notifyDataSetChanged();
    }

    @Override
    public void onExpenseRemoved(Expense item)
    {

    }

    @Override
    public void onCashOnHandChanged(Asset cashOnHand) throws SQLException
    {
        // Only the first cash-on-hand asset found is reloaded.
        for (Asset asset : assets) {
            if (asset.isCashOnHand()) {
                asset.refresh();
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onIncomeChanged(Income item) throws SQLException
    {
    }

    @Override
    public void onAssetChanged(Asset item) throws SQLException
    {
        // Every held asset is refreshed, not only the changed one, and the list is re-sorted
        // because an edit such as a rename can move an asset's place.
        for (Asset asset : assets) {
            asset.refresh();
        }
        Collections.sort(assets);
        notifyDataSetChanged();
    }

    @Override
    public void onExpenseChanged(Expense item)
    {
    }

    @Override
    public void onLiabilityAdded(Liability item)
    {
    }

    @Override
    public void onLiabilityRemoved(Liability item)
    {
    }

    @Override
    public void onLiabilityChanged(Liability item)
    {
    }
}
