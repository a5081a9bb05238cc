/*
 * Drives the new-game screen under Robolectric through helpers inherited from AppTest: each test
 * starts the app, opens the new-game activity, picks a list row, fills the fields and starts a
 * game. It then checks both the screen (which rows show, when the start button is enabled, whether
 * the activity finishes) and the player and items stored in the database. The list is expected to
 * hold two section headers, two action rows and the twelve names of STANDARD, in that order.
 */
package com.valbevan.cashflow.balancesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.valbevan.cashflow.balancesheet.api.DatabaseHelper;
import com.valbevan.cashflow.balancesheet.api.Expense;
import com.valbevan.cashflow.balancesheet.api.Income;
import com.valbevan.cashflow.balancesheet.api.Liability;
import com.valbevan.cashflow.balancesheet.api.Player;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewGameTest extends AppTest {

    /**
     * Must match the list's rows from index 4 onward, in order; the random-profession test also
     * uses it as the set of allowed picks.
     */
    private static final List<String> STANDARD = Arrays.asList("Accountant", "Architect", "Bus Driver", "Chef",
            "Electrician", "Firefighter", "Librarian", "Nurse", "Pharmacist", "Police Officer",
            "Software Developer", "Veterinarian");

    @Test
    public void standardProfessionStartsAGameWithItsItems() throws Exception {
        startApp();
        NewGameActivity newGame = openNewGame();

        ListView list = newGame.findViewById(R.id.listView);
        // Two header rows, two action rows and twelve standard professions give 16 rows; adding a
        // standard profession changes this count and STANDARD together.
        assertEquals(2 + 2 + 12, list.getAdapter().getCount());
        assertEquals("Custom Professions", rowText(list, 0));
        assertEquals("Make My Own Profession", rowText(list, 1));
        assertEquals("Standard Professions", rowText(list, 2));
        assertEquals("Pick a Random Profession", rowText(list, 3));
        for (int i = 0; i < STANDARD.size(); i++) {
            assertEquals(STANDARD.get(i), rowText(list, 4 + i));
        }
        // Rows 0 and 2 are the headers "Custom Professions" and "Standard Professions", so the
        // adapter must keep them from being picked.
        assertFalse(list.getAdapter().isEnabled(0));
        assertFalse(list.getAdapter().isEnabled(2));

        pickProfession(newGame, "Nurse");
        assertEquals("Nurse", text(newGame, R.id.labelProfessionName));
        // A standard profession brings its own figures, so the salary row stays hidden and only
        // the player's name is typed.
        assertEquals(View.GONE, newGame.findViewById(R.id.rowSalary).getVisibility());
        // The start button stays disabled until the name field has text, then turns on at once.
        assertFalse(newGame.findViewById(R.id.button_startgame).isEnabled());
        type(newGame, R.id.fieldName, "Ann");
        assertTrue(newGame.findViewById(R.id.button_startgame).isEnabled());

        GameActivity game = openGameAfter(newGame, enterPlayerAndStart(newGame, "Ann", true));
        // Starting the game must finish the new-game activity so that back returns to the main
        // menu.
        assertTrue(newGame.isFinishing());
        assertEquals("Ann", text(game, R.id.labelPlayerName));

        Player player = player();
        assertEquals("Ann", player.getName());
        assertEquals("Nurse", player.getProfessionName());
        assertEquals(2, player.getPassiveIncomeGoalMultiplier());
        assertEquals(190, player.getExpensePerChild());
        assertEquals(0, player.getNumChildren());
        // These totals are fixed by the Nurse profession's stored items: one income, seven
        // expenses and five liabilities.
        assertEquals(1840, player.calculateCashOnHand());
        assertEquals(3300, player.calculateTotalActiveIncome());
        assertEquals(1, player.getIncomes().size());
        assertEquals(7, player.getExpenses().size());
        // Liabilities are keyed by name so the payments can be checked without relying on
        // collection order; the size check of 5 also shows the names are distinct, since a
        // duplicate would collapse into one key.
        Map<String, Integer> payments = new HashMap<String, Integer>();
        for (Liability l : player.getLiabilities()) {
            payments.put(l.getName(), l.getExpense().getCashflow());
        }
        assertEquals(5, payments.size());
        assertEquals(420, (int) payments.get("Mortgage"));
        assertEquals(40, (int) payments.get("School Loan"));

        // Once a player is stored, the main menu's resume button is enabled.
        assertTrue(main.findViewById(R.id.button_resumegame).isEnabled());
    }

    @Test
    public void backOnTheListCancelsAndStoresNothing() throws Exception {
        startApp();
        NewGameActivity newGame = openNewGame();
        click(newGame, R.id.buttonBack);
        // Back must answer RESULT_CANCELED, finish the activity and store no current player.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(newGame).getResultCode());
        assertTrue(newGame.isFinishing());
        assertNull(Player.getCurrentPlayer());
        // Delivering that cancelled result to the main menu must start no other activity.
        shadowOf(main).receiveResult(newGame.getIntent(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void ownProfessionNeedsEveryFieldAndStartsFromThem() throws Exception {
        startApp();
        NewGameActivity newGame = openNewGame();
        pickProfession(newGame, "Make My Own Profession");
        assertEquals(View.VISIBLE, newGame.findViewById(R.id.rowSalary).getVisibility());
        assertEquals(View.GONE, newGame.findViewById(R.id.rowStandardProfession).getVisibility());

        // Fields and values are paired by index; the loop checks the button is still off before
        // each field is typed, so only the sixth entry turns it on.
        int[] fields = {R.id.fieldName, R.id.fieldProfessionName, R.id.fieldSalary, R.id.fieldTaxes,
                R.id.fieldOtherExpenses, R.id.fieldExpensePerChild};
        String[] values = {"Bo", "Pilot", "9000", "2000", "1500", "400"};
        for (int i = 0; i < fields.length; i++) {
            assertFalse(newGame.findViewById(R.id.button_startgame).isEnabled());
            type(newGame, fields[i], values[i]);
        }
        assertTrue(newGame.findViewById(R.id.button_startgame).isEnabled());
        // Clearing any one field turns the button off again; the value is retyped before the game
        // starts.
        type(newGame, R.id.fieldTaxes, "");
        assertFalse(newGame.findViewById(R.id.button_startgame).isEnabled());
        type(newGame, R.id.fieldTaxes, "2000");

        openGameAfter(newGame, enterPlayerAndStart(newGame, "Bo", false));
        Player player = player();
        assertEquals("Pilot", player.getProfessionName());
        // A custom profession starts with multiplier 1 and no cash on hand, unlike the Nurse's 2
        // and 1840.
        assertEquals(1, player.getPassiveIncomeGoalMultiplier());
        assertEquals(400, player.getExpensePerChild());
        assertEquals(0, player.calculateCashOnHand());
        Income salary = player.getIncomes().iterator().next();
        assertEquals("Salary", salary.getName());
        assertEquals(9000, salary.getCashflow());
        Map<String, Integer> expenses = cashflowsByName(player.getExpenses());
        // The expense per child is kept on the player, not as an expense item, so only Taxes and
        // Other Expenses appear.
        assertEquals(2, expenses.size());
        assertEquals(2000, (int) expenses.get("Taxes"));
        assertEquals(1500, (int) expenses.get("Other Expenses"));
    }

    @Test
    public void randomProfessionPicksAStandardOne() throws Exception {
        startApp();
        NewGameActivity newGame = openNewGame();
        pickProfession(newGame, "Pick a Random Profession");
        String picked = text(newGame, R.id.labelProfessionName);
        // The picked name is the failure message, so a wrong pick shows what was chosen.
        assertTrue(picked, STANDARD.contains(picked));
        openGameAfter(newGame, enterPlayerAndStart(newGame, "Cy", false));
        assertEquals(picked, player().getProfessionName());
    }

    @Test
    public void resumeOpensTheStoredGame() throws Exception {
        newGame("Chef", "Di", false);
        // Restarting the app shows the game comes back from storage, not from memory.
        restartApp();
        assertTrue(main.findViewById(R.id.button_resumegame).isEnabled());
        click(main, R.id.button_resumegame);
        GameActivity game = followIntoGame();
        assertEquals("Di", text(game, R.id.labelPlayerName));
        assertEquals("Chef", text(game, R.id.labelProfessionName));
    }

    @Test
    public void aSecondNewGameRemovesTheFirstPlayerAndItsItems() throws Exception {
        newGame("Pharmacist", "Ed", false);
        NewGameActivity second = openNewGame();
        pickProfession(second, "Bus Driver");
        openGameAfter(second, enterPlayerAndStart(second, "Flo", false));

        // After the second game only Flo's player row may remain.
        DatabaseHelper db = CashflowBalanceSheetActivity.getDatabaseHelper();
        List<Player> players = db.getPlayerDao().queryForAll();
        assertEquals(1, players.size());
        assertEquals("Flo", players.get(0).getName());
        // Items of the professions plus those of the one player left: none of Ed's stay.
        assertEquals(12 + 1, db.getAssetDao().queryForAll().size());
        // Incomes follow the same count: one per standard profession plus the remaining player's
        // salary.
        assertEquals(12 + 1, db.getIncomeDao().queryForAll().size());
        for (Expense e : db.getExpenseDao().queryForAll()) {
            // Each expense must belong to a player or a profession; one left over from Ed would
            // have neither and fail with its toString as the message.
            assertTrue(e.toString(), e.getPlayer() != null || e.getProfession() != null);
        }
    }
}
