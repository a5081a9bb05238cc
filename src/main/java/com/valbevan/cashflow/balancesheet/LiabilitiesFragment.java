/*
 * Shows the liabilities tab of a game: a list backed by LiabilitiesListAdapter, a tap handler that
 * pushes a details screen for the tapped row, and an add button that pushes the add form. The
 * fragment registers with the shared BalanceSheetController when its view is built and unregisters
 * in onDestroy. While registered, the three liability callbacks make the list redraw, and the
 * expense, income, asset and cash callbacks are left empty.
 */
package com.valbevan.cashflow.balancesheet;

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

import java.sql.SQLException;

/**
 * Liability list screen. Tapping a row opens the liability's details, and the add button opens the
 * add form. The list redraws when the controller reports liability changes.
 */
public class LiabilitiesFragment extends BaseGameFragment implements BalanceSheetListener
{
    /**
     * Made anew in each onCreateView, so the callbacks notify the adapter the current list shows.
     */
    private LiabilitiesListAdapter listAdapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Set before any push, so the screens pushed below land in this tab's root view.
        setSubFragmentContainerId(R.id.viewRootLiabilities);

        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to the container itself.
        View view = inflater.inflate(R.layout.liabilities, container, false);

        listAdapter = new LiabilitiesListAdapter(getActivity());
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // The row's tag is the Liability set by LiabilitiesListAdapter.getView.
                Liability liability = (Liability) view.getTag();
                // A row with no tag is ignored, so no details screen is pushed without a
                // liability.
                if (liability != null) {
                    showLiabilityDetailsFragment(liability);
                }
            }
        });

        attachOnClickListener(view, R.id.buttonAdd, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pushNewFragment(new LiabilityAddFragment(), "LiabilityAdd");
            }
        });

        // From here on the controller calls the callbacks below; onDestroy removes the
        // registration.
        BalanceSheetController.getController().addListener(this);

        return (view);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // A tab keeps its layout view while a pushed screen covers it, so it listens until the game
        // closes.
        BalanceSheetController.getController().removeListener(this);
        // The adapter is taken off the controller's listeners too, along with this fragment.
        BalanceSheetController.getController().removeListener(listAdapter);
    }

    public void showLiabilityDetailsFragment(Liability liability)
    {
        LiabilityDetailsFragment fragment = new LiabilityDetailsFragment();
        // The liability is handed over before the push, so the details screen has it when its view
        // is built.
        fragment.setLiability(liability);
        pushNewFragment(fragment, "LiabilityDetails");
    }

    @Override
    public void onLiabilityAdded(Liability item) throws SQLException
    {
        // The item is not used: a redraw makes the list ask the adapter again for its rows, which
        // covers adds, removals and changes alike.
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLiabilityRemoved(Liability item) throws SQLException
    {
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLiabilityChanged(Liability item) throws SQLException
    {
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Asset, income, expense and cash events do not change the liability list.
     */
    @Override
    public void onExpenseChanged(Expense item) throws SQLException
    {
    }

    @Override
    public void onExpenseAdded(Expense item) throws SQLException
    {
    }

    @Override
    public void onExpenseRemoved(Expense item) throws SQLException
    {
    }

    @Override
    public void onIncomeAdded(Income item) throws SQLException
    {
    }

    @Override
    public void onIncomeRemoved(Income item) throws SQLException
    {
    }

    @Override
    public void onIncomeChanged(Income item) throws SQLException
    {
    }

    @Override
    public void onAssetAdded(Asset item) throws SQLException
    {
    }

    @Override
    public void onAssetRemoved(Asset item) throws SQLException
    {
    }

    @Override
    public void onAssetChanged(Asset item) throws SQLException
    {
    }

    @Override
    public void onCashOnHandChanged(Asset cashOnHand) throws SQLException
    {
    }
}
