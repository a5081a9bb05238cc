/*
 * Builds the main menu screen. Inflating the layout wires the new-game button to the main
 * activity's setup flow. Every onResume re-checks whether a current player is stored, and enables
 * or dims the resume button to match. The resume click listener is attached lazily, the first time
 * a player is found, and a flag keeps it from being attached again on later resumes. viewRoot
 * keeps the inflated view so the check can find the button, which works because onResume runs
 * after onCreateView.
 */
package com.valbevan.cashflow.balancesheet;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.valbevan.cashflow.balancesheet.api.Player;

import java.sql.SQLException;

public class MainMenuFragment extends BaseFragment {

    private static final String TAG = "MainMenuFragment";

    private View viewRoot;
    /**
     * Set once the resume listener is attached and never cleared, so the listener stays on the
     * button even while it is disabled.
     */
    private boolean hasAddedResumeClickListener = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mainmenu, container, false);
        viewRoot = v;

        attachOnClickListener(v, R.id.button_newgame, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CashflowBalanceSheetActivity activity = BalanceSheetController.getController().getMainActivity();
                activity.beginNewGameSetup();
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the menu, so a game created or removed elsewhere is reflected
        // without rebuilding the view.
        checkForGameAndUpdateResumeButton();
    }

    public void checkForGameAndUpdateResumeButton() {
        Log.d(TAG, "checking for player to enable resume button");
        try {
            Player player = Player.getCurrentPlayer();

            ImageButton buttonResume = (ImageButton) getElement(viewRoot, R.id.button_resumegame);

            if (player != null) {
                if (hasAddedResumeClickListener == false) {
                    //only add the listener once
                    attachOnClickListener(viewRoot, R.id.button_resumegame, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CashflowBalanceSheetActivity activity = BalanceSheetController.getController().getMainActivity();
                            activity.resumeGame();
                        }
                    });
                    hasAddedResumeClickListener = true;
                }
                buttonResume.setEnabled(true);

                // Full opacity undoes the dimming applied by an earlier check that found no
                // player.
                buttonResume.setAlpha(1);
            } else {
                buttonResume.setEnabled(false);
                // Half opacity is the visual cue for the disabled state.
                buttonResume.setAlpha(0.5f);
            }
        } catch (SQLException e) {
            // If the player lookup throws, the button keeps whatever enabled state and opacity it
            // already had.
            e.printStackTrace();
        }
    }
}
