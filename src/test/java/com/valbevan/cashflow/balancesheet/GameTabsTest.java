/*
 * Checks the game screen's tabs against known profession figures: the balance-sheet labels, the
 * win dialog when passive income passes the goal, the child button and the income/expense list,
 * tab switching and a layout check. Each test starts a game through AppTest helpers and reads
 * values back from labels, dialogs and the stored player. The worked numbers come from the
 * standard Nurse, Bus Driver and Chef professions.
 */
package com.valbevan.cashflow.balancesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

public class GameTabsTest extends AppTest {

    @Test
    public void balanceSheetShowsThePlayersFigures() throws Exception {
        // Nurse figures: 3300 income minus 2010 expenses gives the 1290 cashflow; the true flag
        // sets the doubled income goal, seen as the " x 2" suffix.
        GameActivity game = newGame("Nurse", "Ann", true);
        assertEquals("Nurse", text(game, R.id.labelProfessionName));
        assertEquals("Ann", text(game, R.id.labelPlayerName));
        assertEquals("$0", text(game, R.id.labelPassiveIncome));
        assertEquals("$3,300", text(game, R.id.labelTotalIncome));
        assertEquals("0", text(game, R.id.labelNumChildren));
        assertEquals("$190", text(game, R.id.labelExpensePerChild));
        assertEquals("$2,010", text(game, R.id.labelTotalExpenses));
        assertEquals("$1,290", text(game, R.id.labelMonthlyCashflow));
        assertEquals("$1,840", text(game, R.id.labelCashOnHand));
        assertTrue(text(game, R.id.labelIncomeGoal).endsWith(" x 2"));
    }

    @Test
    public void winDialogShowsOnceWhenPassiveIncomeExceedsExpenses() throws Exception {
        // Bus Driver: expenses 450 + 350 + 80 + 60 + 50 + 600 = 1590
        GameActivity game = newGame("Bus Driver", "Gus", false);
        // A game started with false shows no doubled goal.
        assertFalse(text(game, R.id.labelIncomeGoal).endsWith(" x 2"));
        addRealEstate(game, "Duplex", 10000, 0, 1590);
        assertEquals("$1,590", text(game, R.id.labelPassiveIncome));
        // A win needs passive income strictly above expenses, so 1590 against 1590 brings up no
        // dialog.
        assertEquals(null, latestDialog()); // equal is not greater

        // One more dollar makes passive income 1591 against 1590 expenses, which is a win.
        addRealEstate(game, "Condo", 5000, 0, 1);
        AlertDialog win = latestDialog();
        assertEquals("WOO! Passive Income is greater than Expenses!", shadowOf(win).getTitle());
        // The win switches the flipper back to the balance sheet, whatever tab was open.
        assertEquals(GameActivity.INDEX_BALANCE_SHEET, ((ViewFlipper) game.findViewById(R.id.viewFlipperGame)).getDisplayedChild());
        shadowOf(win).clickOnItem(1); // Continue Playing
        idle();

        // After Continue Playing the win is not announced again: more passive income leaves the
        // same dialog as the latest one, and the game keeps running.
        addRealEstate(game, "Cabin", 5000, 0, 100);
        assertEquals(win, latestDialog());
        assertFalse(game.isFinishing());
    }

    @Test
    public void aGameLeftAndResumedStillShowsTheWin() throws Exception {
        newGame("Bus Driver", "Gus", false);
        // The controller is taken through pause, stop and destroy to tear down the game, and the
        // game is then reopened from the main menu's resume button.
        gameController.pause().stop().destroy(); // Back to the main menu
        click(main, R.id.button_resumegame);
        GameActivity game = followIntoGame();
        // 1600 against the Bus Driver's 1590 expenses must still trigger the win in the resumed
        // game.
        addRealEstate(game, "Duplex", 10000, 0, 1600);
        assertEquals("WOO! Passive Income is greater than Expenses!", shadowOf(latestDialog()).getTitle());
    }

    @Test
    public void timesTwoGoalNeedsTwiceTheExpensesAndQuitEndsTheGame() throws Exception {
        GameActivity game = newGame("Bus Driver", "Hal", true);
        // With the doubled goal the target is 2 x 1590 = 3180, so 1591 is not enough.
        addRealEstate(game, "Duplex", 10000, 0, 1591);
        assertEquals(null, latestDialog());
        // 1591 + 1590 = 3181, one over 3180, so the win title gains the x2 suffix.
        addRealEstate(game, "Tower", 90000, 0, 1590);
        AlertDialog win = latestDialog();
        assertEquals("WOO! Passive Income is greater than Expenses x2!", shadowOf(win).getTitle());
        // Item 2 quits, and the activity then has to be finishing.
        shadowOf(win).clickOnItem(2); // Quit to Main Menu
        idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void addChildAddsAChildExpenseUpToThreeAndTeachesOnce() throws Exception {
        GameActivity game = newGame("Nurse", "Ann", false);
        // The first child also opens a tutorial dialog; the counted number of shown dialogs lets
        // the test prove that later children open none.
        click(game, R.id.buttonAddChild);
        assertEquals("Tutorial", shadowOf(latestDialog()).getTitle());
        assertEquals("1", text(game, R.id.labelNumChildren));
        // One child at 190 raises expenses from 2010 to 2200 and lowers cashflow from 1290 to
        // 1100.
        assertEquals("$2,200", text(game, R.id.labelTotalExpenses));
        assertEquals("$1,100", text(game, R.id.labelMonthlyCashflow));
        int dialogs = ShadowDialog.getShownDialogs().size();

        click(game, R.id.buttonAddChild);
        click(game, R.id.buttonAddChild);
        // Children stop at three, so expenses are 2010 + 3 x 190 = 2580 and the stored player also
        // holds 3.
        click(game, R.id.buttonAddChild); // a fourth changes nothing
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals("3", text(game, R.id.labelNumChildren));
        assertEquals("$2,580", text(game, R.id.labelTotalExpenses));
        assertEquals(3, player().getNumChildren());

        ListView list = game.findViewById(R.id.fragmentIncomeExpenses).findViewById(R.id.listView);
        int children = 0;
        // Each child is its own expense row, so three rows are titled "Child".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            children += "Child".equals(rowText(list, i)) ? 1 : 0;
        }
        assertEquals(3, children);
    }

    @Test
    public void incomeExpensesListsBothSectionsAndOnlyChildRowsRemoveAChild() throws Exception {
        GameActivity game = newGame("Nurse", "Ann", false);
        click(game, R.id.buttonTabBarIncomeExpenses);
        ListView list = game.findViewById(R.id.fragmentIncomeExpenses).findViewById(R.id.listView);
        // Section headers and the Nurse's standard rows, in list order; none of them can be
        // tapped.
        String[] rows = {"Incomes", "Salary", "Expenses", "Other Expenses", "Taxes", "Mortgage Payment",
                "Car Loan Payment", "Credit Card Payment", "Retail Payment", "School Loan Payment"};
        assertEquals(rows.length, list.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], rowText(list, i));
            assertFalse(list.getAdapter().isEnabled(i));
        }

        click(game, R.id.buttonAddChild);
        int child = rowOf(list, "Child");
        assertEquals(6, child); // 190 sorts after Mortgage Payment 420
        // Only the child row is enabled, since a child is the only expense this list can remove.
        assertTrue(list.getAdapter().isEnabled(child));

        tapRow(list, child);
        AlertDialog ask = latestDialog();
        assertEquals("Do you want to remove this child?", shadowOf(ask).getMessage());
        // Answering no leaves the child in place.
        answer(ask, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("1", text(game, R.id.labelNumChildren));

        tapRow(list, child);
        answer(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", text(game, R.id.labelNumChildren));
        // Removing the child brings totals back to 2010, the list back to its ten rows and the
        // player to its seven standard expenses.
        assertEquals("$2,010", text(game, R.id.labelTotalExpenses));
        assertEquals(rows.length, list.getAdapter().getCount());
        assertEquals(0, player().getNumChildren());
        assertEquals(7, player().getExpenses().size());
    }

    @Test
    public void tabBarSwitchesTabsAndMarksTheSelectedOne() throws Exception {
        GameActivity game = newGame("Chef", "Ivy", false);
        ViewFlipper tabs = game.findViewById(R.id.viewFlipperGame);
        int[] buttons = {R.id.buttonTabBarBalanceSheet, R.id.buttonTabBarIncomeExpenses, R.id.buttonTabBarAssets,
                R.id.buttonTabBarLiabilities};
        assertTrue(game.findViewById(buttons[0]).isSelected());
        // Visiting 3, 1, 2 and 0 reaches every tab and ends on the balance sheet; each time only
        // the tapped button is selected and the flipper shows the tab at the same index.
        for (int tab : new int[] {3, 1, 2, 0}) {
            click(game, buttons[tab]);
            assertEquals(tab, tabs.getDisplayedChild());
            for (int b = 0; b < buttons.length; b++) {
                assertEquals(b == tab, game.findViewById(buttons[b]).isSelected());
            }
        }
        assertNotEquals(null, game.findViewById(R.id.adView));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newPlayerTitleKeepsItsSizeAndTheHouseStaysFaint() throws Exception {
        startApp();
        NewGameActivity newGame = openNewGame();
        pickProfession(newGame, "Chef");
        // Native graphics mode is needed for real text measuring; the "New Player" title must keep
        // its size.
        assertUnshrunk(label(newGame.getWindow().getDecorView(), "New Player"));
        GameActivity game = openGameAfter(newGame, enterPlayerAndStart(newGame, "Ivy", false));
        ViewGroup assets = game.findViewById(R.id.viewRootAssets);
        // The first child of the assets root is the watermark house, drawn at an alpha of at most
        // 0.1.
        assertTrue(assets.getChildAt(0) instanceof WatermarkHouse);
        assertTrue(assets.getChildAt(0).getAlpha() <= 0.1f);
    }
}
