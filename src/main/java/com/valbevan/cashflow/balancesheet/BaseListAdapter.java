package com.valbevan.cashflow.balancesheet;

import android.util.Log;
import android.widget.BaseAdapter;

/**
 * Base for the balance sheet list adapters: money formatting and error logging as BaseFragment
 * has them.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    public String formatMoney(int money) {
        return BalanceSheetController.getController().getCurrencyFormatter().format(money);
    }

    protected void exception(String message, Throwable ex) {
        Log.e(getClass().getName(), message, ex);
    }
}
