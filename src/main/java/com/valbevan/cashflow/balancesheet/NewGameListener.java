/*
 * Callbacks from the new-game fragments: the list reports a chosen profession, and the details
 * screen hands over the saved player.
 */
package com.valbevan.cashflow.balancesheet;

import com.valbevan.cashflow.balancesheet.api.Player;
import com.valbevan.cashflow.balancesheet.api.Profession;

public interface NewGameListener {
    public void enterPlayerDetails(Profession profession);
    public void startNewGame(Player player);
}
