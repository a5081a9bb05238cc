package com.valbevan.cashflow.balancesheet;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's activities: reports an error through ZOMG and offers the user to email the team.
 */
public class BaseCashflowActivity extends FragmentActivity {

    public void zomg(String method, Throwable e) {
        ZOMG.reportError(getClass().getName(), method, e);
        BaseFragment.showErrorEmailDialog(this);
    }
}
