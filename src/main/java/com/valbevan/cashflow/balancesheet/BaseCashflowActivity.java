package com.valbevan.cashflow.balancesheet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's activities: reports an error through ZOMG and offers the user to email the team.
 */
public class BaseCashflowActivity extends FragmentActivity {

    public void zomg(String method, Throwable e) {
        ZOMG.reportError(getClass().getName(), method, e);

        new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage("We're sorry! We've encountered an error. If this persists, please contact team@support.example")
                .setPositiveButton("Email The Team", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("plain/text");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"team@support.example"});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[" + getString(R.string.app_name) + " for Android] ");
                        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }
}
