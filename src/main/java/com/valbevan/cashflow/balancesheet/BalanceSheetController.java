/*
 * Keeps one shared hub for the balance sheet. Screens register as listeners, and code that changes
 * an asset, income, liability or expense calls the matching notify method, which passes the item
 * to every registered listener in the order they were added. It also holds the app-wide currency
 * formatter and the tutorial flags. The win flag is cached in a field that is loaded from the
 * "Prefs" shared preferences when the first activity is attached, and written back when it
 * changes. The remove-child flag is read from and written to preferences directly on every call,
 * so both flags depend on setMainActivity having been called.
 */
package com.valbevan.cashflow.balancesheet;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.valbevan.cashflow.balancesheet.api.Asset;
import com.valbevan.cashflow.balancesheet.api.Expense;
import com.valbevan.cashflow.balancesheet.api.Income;
import com.valbevan.cashflow.balancesheet.api.Liability;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;

public class BalanceSheetController implements BalanceSheetListener {

    private static final String TAG = "BalanceSheetController";
    /**
     * Created lazily by the first addListener, so removeListener and the notify methods need at
     * least one listener to have been added first; duplicates are kept, so a listener added twice
     * hears each event twice.
     */
    private List<BalanceSheetListener> listeners;
    private NumberFormat currencyFormatter;
    private CashflowBalanceSheetActivity mainActivity;
    private boolean usingTabletLayout;

    // tutorial
    private boolean hasAlreadyShownWin;

    public boolean usingTabletLayout() { return usingTabletLayout; }
    public void setUsingTabletLayout(boolean usingTabletLayout) { this.usingTabletLayout = usingTabletLayout; }

    public void addListener(BalanceSheetListener listener) {
        if (listeners == null) listeners = new LinkedList<BalanceSheetListener>();
        listeners.add(listener);
    }

    public void removeListener(BalanceSheetListener listener) {
        listeners.remove(listener);
    }

    /*** SINGLETON ***/

    private static BalanceSheetController instance;

    /**
     * Creates the instance on the first call, and every later call returns that same object, so
     * listeners, formatter and flags are shared by every screen.
     */
    public static BalanceSheetController getController() {
        // singleton
        if (instance == null) instance = new BalanceSheetController();
        return instance;
    }

    /*** CONSTRUCTOR ***/

    private BalanceSheetController() {
        // The device's default locale gives the currency symbol and grouping; the pattern below
        // then drops decimals and puts the minus before the symbol, so in a US locale -2500 shows
        // as "-$2,500" and 1234.6 as "$1,235". The cast needs the returned format to be a
        // DecimalFormat.
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
        setCurrencyFormatter(currencyFormat);
        ((DecimalFormat)getCurrencyFormatter()).applyPattern("¤#,##0;-¤#,##0");
    }

    /*** CONTEXTS ***/

    public void setMainActivity(CashflowBalanceSheetActivity mainActivity) {
        // Preferences are read only when going from no activity to one: swapping one activity for
        // another keeps the cached win flag, while clearing with null and attaching again reloads
        // it.
        if (this.mainActivity == null && mainActivity != null){
            SharedPreferences prefs = mainActivity.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
            hasAlreadyShownWin = prefs.getBoolean("AlreadyShownWin", false);
        }
        this.mainActivity = mainActivity;
    }

    public CashflowBalanceSheetActivity getMainActivity() {
        return mainActivity;
    }

    /*** NOTIFICATIONS ***/

    public void notifyAssetAdded(Asset item) throws SQLException {
        // Listeners run in the order they were added; an SQLException from one ends the loop, so
        // later listeners miss the event and the exception reaches the caller, and the same holds
        // for every notify method below.
        for (BalanceSheetListener listener: listeners) listener.onAssetAdded(item);
    }

    public void notifyAssetRemoved(Asset item) throws SQLException {
        for (BalanceSheetListener listener: listeners) listener.onAssetRemoved(item);
    }

    public void notifyAssetChanged(Asset item) throws SQLException {
        for (BalanceSheetListener listener: listeners) listener.onAssetChanged(item);
    }


    public void notifyIncomeAdded(Income item) throws SQLException {
        for (BalanceSheetListener listener: listeners) listener.onIncomeAdded(item);
    }

    public void notifyIncomeRemoved(Income item) throws SQLException {
        for (BalanceSheetListener listener: listeners) listener.onIncomeRemoved(item);
    }

    public void notifyIncomeChanged(Income item) throws SQLException {
        for (BalanceSheetListener listener: listeners) listener.onIncomeChanged(item);
    }

    public void notifyLiabilityAdded(Liability item) throws SQLException {
        for (BalanceSheetListener listener: listeners) listener.onLiabilityAdded(item);
    }

    public void notifyLiabilityRemoved(Liability item) throws SQLException {
        for (BalanceSheetListener listener: listeners) listener.onLiabilityRemoved(item);
    }

    public void notifyLiabilityChanged(Liability item) throws SQLException {
        for (BalanceSheetListener listener: listeners) listener.onLiabilityChanged(item);
    }

    public void notifyExpenseAdded(Expense item) throws SQLException {
        for (BalanceSheetListener listener: listeners) listener.onExpenseAdded(item);
    }

    public void notifyExpenseRemoved(Expense item) throws SQLException {
        for (BalanceSheetListener listener: listeners) listener.onExpenseRemoved(item);
    }

    public void notifyExpenseChanged(Expense item) throws SQLException {
        for (BalanceSheetListener listener: listeners) listener.onExpenseChanged(item);
    }

    /*** IMPLEMENTATION: BalanceSheetListener ***/

    @Override
    public void onAssetAdded(Asset item) throws SQLException {
    }

    /**
     * Like every listener method in this class, this is empty; the controller only relays events
     * through the notify methods.
     */
    @Override
    public void onAssetRemoved(Asset item) { }

    @Override
    public void onAssetChanged(Asset item) throws SQLException {}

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
    public void onIncomeAdded(Income item) { }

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

    /**
     * Returns the shared formatter object itself, so a caller that changes its pattern changes it
     * for every later use.
     */
    public NumberFormat getCurrencyFormatter() {
        return currencyFormatter;
    }

    public void setCurrencyFormatter(NumberFormat currencyFormatter) {
        this.currencyFormatter = currencyFormatter;
    }

    /*** Tutorial Flags ***/

    public boolean hasAlreadyShownWin() {
        return hasAlreadyShownWin;
    }

    public void setHasAlreadyShownWin(boolean hasAlreadyShownWin) {
        this.hasAlreadyShownWin = hasAlreadyShownWin;
        // The field is updated even with no activity, so the flag holds for the rest of this
        // process, but it reaches preferences only when an activity is attached; commit writes
        // synchronously before returning.
        if (mainActivity != null){
            SharedPreferences prefs = mainActivity.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("AlreadyShownWin", hasAlreadyShownWin);
            editor.commit();
        }
    }

    public boolean hasAlreadyToldPlayerHowToRemoveChild() {
        Log.d(TAG, "mainActivity: "+ mainActivity);
        // This flag has no cached field: each call reads preferences, and with no activity
        // attached it reports false, so the tutorial would be offered again.
        if (mainActivity != null){
            SharedPreferences prefs = mainActivity.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
            return prefs.getBoolean("AlreadyToldPlayerHowToRemoveChild", false);
        }
        return false;
    }

    public void setHasAlreadyToldPlayerHowToRemoveChild(boolean hasAlreadyToldPlayerHowToRemoveChild) {
        // With no attached activity nothing is stored and the call has no effect.
        if (mainActivity != null){
            SharedPreferences prefs = mainActivity.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("AlreadyToldPlayerHowToRemoveChild", hasAlreadyToldPlayerHowToRemoveChild);
            editor.commit();
        }
    }
}
