/*
 * Edits an existing asset in a form whose section is chosen by the asset's type, with personal
 * property as the fallback for any type other than real estate, business or stock. onCreateView
 * fills that type's fields from the asset, collects the fields that must not be empty, and wires a
 * save button that stays enabled only while all of them have text. On save, the matching update
 * method copies the field values back into the asset and creates, updates or deletes its linked
 * Income. The click handler then compares the income before and after to send the right controller
 * notification, persists the asset and closes the fragment. setAsset must be called before the
 * view is created.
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

import com.valbevan.cashflow.balancesheet.api.Asset;
import com.valbevan.cashflow.balancesheet.api.Income;
import com.valbevan.cashflow.balancesheet.api.Player;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

public class AssetEditFragment extends BaseGameFragment
{
    /**
     * Child positions in the layout's ViewFlipper; setDisplayedChild counts children in layout
     * order, so these must follow that order.
     */
    private static final int INDEX_REAL_ESTATE = 0;
    private static final int INDEX_BUSINESS = 1;
    private static final int INDEX_STOCK = 2;
    private static final int INDEX_PERSONAL_PROPERTY = 3;
    /**
     * Set through setAsset before onCreateView runs; every populate and update method dereferences
     * it without a null check.
     */
    private Asset asset;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final AssetEditFragment fragment = this;
        final View view = inflater.inflate(R.layout.asset_edit, container, false);
        final List<EditText> requiredFields;

        blockTouchesOnView(view);

        if (getAsset().getAssetType().equals(Asset.Type.REAL_ESTATE)) {
            requiredFields = populateFieldsRealEstate(view);
        }
        else if (getAsset().getAssetType().equals(Asset.Type.BUSINESS)) {
            requiredFields = populateFieldsBusiness(view);
        }
        else if (getAsset().getAssetType().equals(Asset.Type.STOCK)) {
            requiredFields = populateFieldsStock(view);
            // The stock cash flow field is never put in the required list, so it gets the focus
            // hook here on its own.
            hideTabBarAdWhirlOnFocusField((EditText) getElement(view, R.id.fieldStockCashFlow));
        }
        else {
            requiredFields = populateFieldsPersonalProperty(view);
        }

        // Indexing element 0 is sound because every populate method adds at least the name and
        // cost fields.
        setFieldForHidingKeyboard(requiredFields.get(0));
        for (EditText field : requiredFields) {
            hideTabBarAdWhirlOnFocusField(field);
        }

        try {
            // The result is unused; if this throws SQLException, none of the save, watcher,
            // flipper or cancel wiring below runs and the view is returned as inflated.
            Player.getCurrentPlayer();

            final Button buttonSave = (Button) view.findViewById(R.id.buttonSave);
            // Enabled before any edit because the fields arrive pre-filled; the watcher only
            // re-checks after text changes.
            buttonSave.setEnabled(true);

            buttonSave.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    try
                    {
                        // The income is read before the update runs because the update can create,
                        // replace or delete it. Example: a stock with income whose cash flow is
                        // cleared has its income deleted and set to null, so this saved reference
                        // is what gets reported as removed.
                        Income income = fragment.getAsset().getIncome();
                        boolean hadIncome = (income != null);

                        if (fragment.getAsset().getAssetType().equals(Asset.Type.REAL_ESTATE)) {
                            fragment.updateRealEstateAsset();
                        }
                        else if (fragment.getAsset().getAssetType().equals(Asset.Type.BUSINESS)) {
                            fragment.updateBusinessAsset();
                        }
                        else if (fragment.getAsset().getAssetType().equals(Asset.Type.STOCK)) {
                            fragment.updateStockAsset();
                        }
                        else {
                            fragment.updatePersonalPropertyAsset();
                        }

                        // The four outcomes map to notifications: income before and after means
                        // changed, before only means removed, after only means added, and neither
                        // sends nothing.
                        if (hadIncome) {
                            if (fragment.getAsset().getIncome() == null) {
                                BalanceSheetController.getController().notifyIncomeRemoved(income);
                            }
                            else {
                                BalanceSheetController.getController().notifyIncomeChanged(fragment.getAsset().getIncome());
                            }
                        }
                        else {
                            if (fragment.getAsset().getIncome() != null) {
                                BalanceSheetController.getController().notifyIncomeAdded(fragment.getAsset().getIncome());
                            }
                        }

                        // Runs after the type-specific update so the personal property path, which
                        // does not persist anything itself, is still saved.
                        fragment.getAsset().update();
                        BalanceSheetController.getController().notifyAssetChanged(fragment.getAsset());

                        fragment.finishFragment();
                    }
                    catch (SQLException e) {
                        zomg("onCreateView.buttonSave.onClick", e);
                        exception("Unable to complete Add Asset", e);
                    }
                }
            });

            TextWatcher requiredWatcher = new TextWatcher()
            {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    // One watcher is shared by all required fields, so an edit in any of them
                    // re-scans every field; a single empty field disables save.
                    boolean hasData = true;
                    for (EditText field : requiredFields) {
                        if (field.getText().length() <= 0) {
                            hasData = false;
                            break;
                        }
                    }
                    buttonSave.setEnabled(hasData);
                }
            };

            for (EditText field : requiredFields) {
                field.addTextChangedListener(requiredWatcher);
            }

            // The flipper is switched with the same type test used to populate the fields, so the
            // visible section matches the one that was filled in.
            ViewFlipper flipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
            if (getAsset().getAssetType().equals(Asset.Type.REAL_ESTATE)) {
                flipper.setDisplayedChild(INDEX_REAL_ESTATE);
            }
            else if (getAsset().getAssetType().equals(Asset.Type.BUSINESS)) {
                flipper.setDisplayedChild(INDEX_BUSINESS);
            }
            else if (getAsset().getAssetType().equals(Asset.Type.STOCK)) {
                flipper.setDisplayedChild(INDEX_STOCK);
            }
            else {
                flipper.setDisplayedChild(INDEX_PERSONAL_PROPERTY);
            }

            attachFinishActionToButton(view, R.id.buttonCancel);
        }
        catch (SQLException e) {
            zomg("onCreateView", e);
        }
        return (view);
    }

    /**
     * Personal property needs only a name and a cost, and both are required.
     */
    private List<EditText> populateFieldsPersonalProperty(View view)
    {
        List<EditText> list = new LinkedList<EditText>();
        EditText field = (EditText) getElement(view, R.id.fieldPersonalPropertyName);
        field.setText(getAsset().getName());
        list.add(field);
        field = (EditText) getElement(view, R.id.fieldPersonalPropertyCost);
        field.setText("" + getAsset().getCost());
        list.add(field);
        return (list);
    }

    /**
     * The share price is stored in the asset's cost. The cash flow field is filled when income
     * exists but is not added to the list, so it may be left blank, which updateStockAsset treats
     * as removing the income.
     */
    private List<EditText> populateFieldsStock(View view)
    {
        List<EditText> list = new LinkedList<EditText>();
        EditText field;
        field = (EditText) getElement(view, R.id.fieldStockName);
        field.setText(getAsset().getName());
        list.add(field);
        field = (EditText) getElement(view, R.id.fieldStockSharePrice);
        field.setText("" + getAsset().getCost());
        list.add(field);
        field = (EditText) getElement(view, R.id.fieldStockNumShares);
        field.setText("" + getAsset().getNumShares());
        list.add(field);
        if (getAsset().getIncome() != null) {
            field = (EditText) getElement(view, R.id.fieldStockCashFlow);
            field.setText("" + getAsset().getIncome().getCashflow());
        }
        return (list);
    }

    /**
     * The cash flow field is required only when the business already has income. This keeps save
     * disabled while it is blank, so an existing income is never left without a value.
     */
    private List<EditText> populateFieldsBusiness(View view)
    {
        List<EditText> list = new LinkedList<EditText>();
        EditText field;
        field = (EditText) getElement(view, R.id.fieldBusinessName);
        field.setText(getAsset().getName());
        list.add(field);
        field = (EditText) getElement(view, R.id.fieldBusinessCost);
        field.setText("" + getAsset().getCost());
        list.add(field);
        field = (EditText) getElement(view, R.id.fieldBusinessDownPayment);
        field.setText("" + getAsset().getDownPayment());
        list.add(field);
        if (getAsset().getIncome() != null) {
            field = (EditText) getElement(view, R.id.fieldBusinessCashFlow);
            field.setText("" + getAsset().getIncome().getCashflow());
            list.add(field);
        }
        return (list);
    }

    /**
     * Same shape as the business form: cash flow becomes required only when income already exists.
     */
    private List<EditText> populateFieldsRealEstate(View view)
    {
        List<EditText> list = new LinkedList<EditText>();
        EditText field;
        field = (EditText) getElement(view, R.id.fieldRealEstateName);
        field.setText(getAsset().getName());
        list.add(field);
        field = (EditText) getElement(view, R.id.fieldRealEstateCost);
        field.setText("" + getAsset().getCost());
        list.add(field);
        field = (EditText) getElement(view, R.id.fieldRealEstateDownPayment);
        field.setText("" + getAsset().getDownPayment());
        list.add(field);
        if (getAsset().getIncome() != null) {
            field = (EditText) getElement(view, R.id.fieldRealEstateCashFlow);
            field.setText("" + getAsset().getIncome().getCashflow());
            list.add(field);
        }
        return (list);
    }

    /**
     * Touches only the name and cost and never the income; the save handler persists the asset
     * afterwards.
     */
    protected void updatePersonalPropertyAsset()
    {
        String string;
        int number;

        string = getTextView(getView(), R.id.fieldPersonalPropertyName).getText().toString();
        getAsset().setName(string);
        string = getTextView(getView(), R.id.fieldPersonalPropertyCost).getText().toString();
        number = Integer.parseInt(string);
        getAsset().setCost(number);
    }

    /**
     * A non-empty cash flow creates a passive Income if none exists, links it to the asset and
     * saves the link, then copies the asset's name and the cash flow into it. An empty cash flow
     * deletes any existing income and clears the link.
     */
    protected void updateStockAsset() throws SQLException
    {
        String string;
        int number;

        string = getTextView(getView(), R.id.fieldStockName).getText().toString();
        getAsset().setName(string);

        string = getTextView(getView(), R.id.fieldStockNumShares).getText().toString();
        number = Integer.parseInt(string);
        getAsset().setNumShares(number);

        string = getTextView(getView(), R.id.fieldStockSharePrice).getText().toString();
        number = Integer.parseInt(string);
        getAsset().setCost(number);

        string = getTextView(getView(), R.id.fieldStockCashFlow).getText().toString();
        if (string.length() > 0) {
            Income income;
            if (getAsset().getIncome() == null) {
                income = new Income();
                income.setAsset(getAsset());
                income.setPassive(true);
                // The income is created in storage before it is linked, and the asset is updated
                // straight away so the stored asset refers to it.
                income.create();
                asset.setIncome(income);
                asset.update();
            }
            else {
                income = getAsset().getIncome();
            }
            number = Integer.parseInt(string);
            income.setName(getAsset().getName());
            income.setCashflow(number);
            income.update();
        }
        else {
            if (getAsset().getIncome() != null) {
                getAsset().getIncome().delete();
                getAsset().setIncome(null);
            }
        }
    }

    /**
     * An empty cash flow leaves the income alone. That case only arises when the asset had no
     * income at open, because an existing income makes the field required, so no income is
     * created.
     */
    protected void updateBusinessAsset() throws SQLException
    {
        String string;
        int number;

        string = getTextView(getView(), R.id.fieldBusinessName).getText().toString();
        getAsset().setName(string);

        string = getTextView(getView(), R.id.fieldBusinessCost).getText().toString();
        number = Integer.parseInt(string);
        getAsset().setCost(number);

        string = getTextView(getView(), R.id.fieldBusinessDownPayment).getText().toString();
        number = Integer.parseInt(string);
        getAsset().setDownPayment(number);

        string = getTextView(getView(), R.id.fieldBusinessCashFlow).getText().toString();
        if (string.length() > 0) {
            Income income;
            if (getAsset().getIncome() == null) {
                income = new Income();
                income.setPassive(true);
                income.setAsset(getAsset());
                income.create();
                asset.setIncome(income);
            }
            else {
                income = getAsset().getIncome();
            }
            // The income's name follows the asset's name on every save, so renaming the business
            // renames its income.
            income.setName(getAsset().getName());
            income.setCashflow(Integer.parseInt(string));
            income.update();
        }
        asset.update();
    }

    /**
     * Follows the same steps as updateBusinessAsset, with the real estate fields.
     */
    protected void updateRealEstateAsset() throws SQLException
    {
        String string;
        int number;

        string = getTextView(getView(), R.id.fieldRealEstateName).getText().toString();
        getAsset().setName(string);
        string = getTextView(getView(), R.id.fieldRealEstateCost).getText().toString();
        number = Integer.parseInt(string);
        getAsset().setCost(number);
        string = getTextView(getView(), R.id.fieldRealEstateDownPayment).getText().toString();
        number = Integer.parseInt(string);
        getAsset().setDownPayment(number);
        string = getTextView(getView(), R.id.fieldRealEstateCashFlow).getText().toString();
        if (string.length() > 0) {
            Income income;
            if (getAsset().getIncome() == null) {
                income = new Income();
                income.setPassive(true);
                income.setAsset(getAsset());
                income.create();
                asset.setIncome(income);
            }
            else {
                income = getAsset().getIncome();
            }
            income.setName(getAsset().getName());
            income.setCashflow(Integer.parseInt(string));
            income.update();
        }
        asset.update();
    }

    public Asset getAsset()
    {
        return (asset);
    }

    public void setAsset(Asset asset_)
    {
        asset = asset_;
    }
}
