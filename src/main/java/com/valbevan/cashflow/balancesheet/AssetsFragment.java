/*
 * Shows the current player's assets as a list tab and opens detail, add or cash-on-hand screens on
 * top of it. Tapping a row opens the cash-on-hand screen or the asset's details, depending on the
 * asset tagged on that row. The add button shows a PopupMenu, or an equivalent PopupWindow where
 * the PopupMenu class cannot be loaded, and either offers the same five choices. Both the fragment
 * and its list adapter register with the BalanceSheetController, and the fragment asks the adapter
 * to redraw on asset and cash-on-hand events.
 */
package com.valbevan.cashflow.balancesheet;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import com.valbevan.cashflow.balancesheet.api.Asset;
import com.valbevan.cashflow.balancesheet.api.Expense;
import com.valbevan.cashflow.balancesheet.api.Income;
import com.valbevan.cashflow.balancesheet.api.Liability;

import java.sql.SQLException;

public class AssetsFragment extends BaseGameFragment implements BalanceSheetListener
{
    private ViewGroup viewContainer;
    private View view;
    private AssetsListAdapter listAdapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final AssetsFragment fragment = this;

        setSubFragmentContainerId(R.id.viewRootAssets);

        // Kept as the parent used to inflate the fallback popup layout when the add button is
        // pressed later.
        viewContainer = container;
        view = inflater.inflate(R.layout.assets, container, false);

        // The adapter registers itself with the controller in its constructor, which is why
        // onDestroy removes it as well as this fragment.
        listAdapter = new AssetsListAdapter(getActivity());
        final ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // The adapter's getView stores each row's Asset as the row view's tag; the null
                // check skips a row without one.
                Asset asset = (Asset) view.getTag();
                if (asset != null) {
                    if (asset.isCashOnHand()) {
                        fragment.showCashOnHandFragment();
                    }
                    else {
                        fragment.showAssetDetailsFragment(asset);
                    }
                }
            }
        });

        final Button addButton = (Button) view.findViewById(R.id.buttonAdd);
        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try {

                    // Probes whether PopupMenu exists on this platform; if it does not, the
                    // ClassNotFoundException sends control to the PopupWindow fallback below.
                    Class.forName("android.widget.PopupMenu");

                    PopupMenu popup = new PopupMenu(fragment.getActivity(), v);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                    {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem)
                        {
                            // Returns false for any id not in the add menu so the item is left
                            // unhandled.
                            boolean handled = true;
                            switch (menuItem.getItemId()) {
                                case R.id.menuItemRealEstate:
                                    fragment.showAddAssetFragment(Asset.Type.REAL_ESTATE);
                                    break;
                                case R.id.menuItemStockOrCD:
                                    fragment.showAddAssetFragment(Asset.Type.STOCK);
                                    break;
                                case R.id.menuItemBusiness:
                                    fragment.showAddAssetFragment(Asset.Type.BUSINESS);
                                    break;
                                case R.id.menuItemPersonalProperty:
                                    fragment.showAddAssetFragment(Asset.Type.PERSONAL_PROPERTY);
                                    break;
                                case R.id.menuItemAdjustCashOnHand:
                                    fragment.showCashOnHandFragment();
                                    break;
                                default:
                                    handled = false;
                                    break;
                            }
                            return handled;
                        }
                    });

                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.menu_asset_add, popup.getMenu());

                    popup.show();
                }
                catch (final ClassNotFoundException e) {

                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // The window is sized to this fragment's root view (the field, not the clicked
                    // button v) and is focusable, so it takes touches and the back key while
                    // shown.
                    final PopupWindow popupWindow = new PopupWindow(inflater.inflate(R.layout.popup_asset_add, viewContainer, false), view.getWidth(), view.getHeight(), true);
                    View popupView = popupWindow.getContentView();

                    Button button = (Button) popupView.findViewById(R.id.menuItemRealEstate);
                    button.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // Each choice dismisses the window before pushing the next screen so
                            // it does not stay over it; the cancel button only dismisses.
                            popupWindow.dismiss();
                            fragment.showAddAssetFragment(Asset.Type.REAL_ESTATE);
                        }
                    });

                    button = (Button) popupView.findViewById(R.id.menuItemStockOrCD);
                    button.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            popupWindow.dismiss();
                            fragment.showAddAssetFragment(Asset.Type.STOCK);
                        }
                    });

                    button = (Button) popupView.findViewById(R.id.menuItemBusiness);
                    button.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            popupWindow.dismiss();
                            fragment.showAddAssetFragment(Asset.Type.BUSINESS);
                        }
                    });

                    button = (Button) popupView.findViewById(R.id.menuItemPersonalProperty);
                    button.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            popupWindow.dismiss();
                            fragment.showAddAssetFragment(Asset.Type.PERSONAL_PROPERTY);
                        }
                    });

                    button = (Button) popupView.findViewById(R.id.menuItemAdjustCashOnHand);
                    button.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            popupWindow.dismiss();
                            fragment.showCashOnHandFragment();
                        }
                    });

                    button = (Button) popupView.findViewById(R.id.menuItemCancel);
                    button.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            popupWindow.dismiss();
                        }
                    });

                    popupWindow.setContentView(popupView);
                    // Centred over the list view of this fragment's root layout.
                    popupWindow.showAtLocation((View) view.findViewById(R.id.listView), Gravity.CENTER, 0, 0);
                }
            }
        });

        // Registered last, after the adapter and listeners exist, so an event cannot reach this
        // fragment before listAdapter is set.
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
        BalanceSheetController.getController().removeListener(listAdapter);
    }

    /**
     * Each show method pushes a new fragment under a fixed tag name into the sub-fragment
     * container set in onCreateView.
     */
    public void showCashOnHandFragment()
    {
        BaseFragment fragment = new CashOnHandFragment();
        pushNewFragment(fragment, "CashOnHand");
    }

    public void showAssetDetailsFragment(Asset asset)
    {
        AssetDetailsFragment fragment = new AssetDetailsFragment();
        fragment.setAsset(asset);
        pushNewFragment(fragment, "AssetDetails");
    }

    public void showAddAssetFragment(Asset.Type assetType)
    {
        AssetAddFragment fragment = new AssetAddFragment();
        fragment.setAssetType(assetType);
        pushNewFragment(fragment, "AssetAdd");
    }

    /**
     * Income, expense and liability events need no redraw here. After an edit, AssetEditFragment
     * follows any income notification with notifyAssetChanged, which reaches onAssetChanged below.
     */
    @Override
    public void onIncomeAdded(Income item) throws SQLException
    {
    }

    @Override
    public void onAssetAdded(Asset item) throws SQLException
    {
        // The adapter, as its own listener, updates its asset list; this call only asks the list
        // to redraw.
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onExpenseAdded(Expense item) throws SQLException
    {
    }

    @Override
    public void onLiabilityAdded(Liability item) throws SQLException
    {
    }

    @Override
    public void onIncomeRemoved(Income item) throws SQLException
    {
    }

    @Override
    public void onAssetRemoved(Asset item) throws SQLException
    {
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onExpenseRemoved(Expense item) throws SQLException
    {
    }

    @Override
    public void onLiabilityRemoved(Liability item) throws SQLException
    {
    }

    @Override
    public void onIncomeChanged(Income item) throws SQLException
    {
    }

    @Override
    public void onAssetChanged(Asset item) throws SQLException
    {
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCashOnHandChanged(Asset cashOnHand) throws SQLException
    {
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onExpenseChanged(Expense item) throws SQLException
    {
    }

    @Override
    public void onLiabilityChanged(Liability item) throws SQLException
    {
    }
}
