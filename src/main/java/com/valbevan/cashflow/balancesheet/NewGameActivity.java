/*
 * Hosts the new-game flow and acts as the NewGameListener for both of its fragments. The
 * profession list reports a chosen profession, and the activity routes it to a player-details
 * fragment. If the layout already contains that fragment, the profession is pushed into it;
 * otherwise a new details fragment is added over the list and put on the back stack. Once a player
 * is saved, the activity returns RESULT_OK to its caller and closes. Non-tablet layouts are locked
 * to portrait.
 */
package com.valbevan.cashflow.balancesheet;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.valbevan.cashflow.balancesheet.api.Player;
import com.valbevan.cashflow.balancesheet.api.Profession;

import java.sql.SQLException;

public class NewGameActivity extends BaseCashflowActivity implements NewGameListener {

    private static final String TAG = "NewGameActivity";

    private PlayerDetailsFragment fragmentPlayerDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only non-tablet layouts are forced to portrait; tablet layouts keep the device
        // orientation.
        if (!BalanceSheetController.getController().usingTabletLayout()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.newgame);

        FragmentManager fragmentManager = getSupportFragmentManager();

        ProfessionListFragment fragmentProfessionList = (ProfessionListFragment) fragmentManager.findFragmentById(R.id.fragmentProfessionList);
        fragmentProfessionList.addNewGameListener(this);

        // findFragmentById returns null when the current layout has no details pane, and that null
        // selects the push branch in enterPlayerDetails.
        fragmentPlayerDetails = (PlayerDetailsFragment) fragmentManager.findFragmentById(R.id.fragmentPlayerDetails);

        if (fragmentPlayerDetails != null) {
            // The side-by-side details pane starts with its content hidden until a profession is
            // picked.
            fragmentPlayerDetails.setShouldHideViewToStart(true);
            fragmentPlayerDetails.addNewGameListener(this);
        }
    }

    @Override
    public void enterPlayerDetails(Profession profession) {
        if (fragmentPlayerDetails != null) {
            Log.d(TAG, "enterPlayerDetails, fragment is not null");
            fragmentPlayerDetails.setProfession(profession);
        } else {
            Log.d(TAG, "enterPlayerDetails, fragment IS null, pushing PlayerDetailsFragment");
            PlayerDetailsFragment playerDetailsFragment = new PlayerDetailsFragment();

            playerDetailsFragment.addNewGameListener(this);
            playerDetailsFragment.setProfession(profession);
            FragmentManager fm = getSupportFragmentManager();
            // The back-stack entry lets the back button pop the details screen and return to the
            // list.
            fm
                    .beginTransaction()
                        .add(R.id.viewRoot, playerDetailsFragment)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack("PlayerDetails")
                        .commit();
        }
    }

    @Override
    public void startNewGame(Player player) {
        try {
            // Persists the player before reporting success; if this throws, the activity stays
            // open and the error goes to zomg.
            player.update();

            // Clears the controller's already-shown-win flag so it does not carry over from a
            // previous game.
            BalanceSheetController.getController().setHasAlreadyShownWin(false);

            Intent intent = new Intent();

            // The intent carries no extras, so the caller learns of success only through
            // RESULT_OK.
            setResult(Activity.RESULT_OK, intent);
            finish();

        } catch (SQLException e) {
            zomg("startNewGame", e);
        }
    }
}
