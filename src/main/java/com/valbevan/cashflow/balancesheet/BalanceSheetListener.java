/*
 * Defines the callbacks that the controller's notify methods pass on: one each for adding,
 * removing and changing an expense, income, asset or liability, plus a cash-on-hand change. Every
 * callback may throw SQLException, which stops the notify loop and reaches its caller.
 */
package com.valbevan.cashflow.balancesheet;

import com.valbevan.cashflow.balancesheet.api.Asset;
import com.valbevan.cashflow.balancesheet.api.Expense;
import com.valbevan.cashflow.balancesheet.api.Income;
import com.valbevan.cashflow.balancesheet.api.Liability;

import java.sql.SQLException;

public interface BalanceSheetListener {

    public void onExpenseChanged(Expense item) throws SQLException;

    public void onExpenseAdded(Expense item) throws SQLException;

    public void onExpenseRemoved(Expense item) throws SQLException;

    public void onIncomeAdded(Income item) throws SQLException;

    public void onIncomeRemoved(Income item) throws SQLException;

    public void onIncomeChanged(Income item) throws SQLException;

    public void onAssetAdded(Asset item) throws SQLException;

    public void onAssetRemoved(Asset item) throws SQLException;

    public void onAssetChanged(Asset item) throws SQLException;

    public void onLiabilityAdded(Liability item) throws SQLException;

    public void onLiabilityRemoved(Liability item) throws SQLException;

    public void onLiabilityChanged(Liability item) throws SQLException;

    /**
     * The controller has no notify method that passes on this callback.
     */
    public void onCashOnHandChanged(Asset cashOnHand) throws SQLException;
}
