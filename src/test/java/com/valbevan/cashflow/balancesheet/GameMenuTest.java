/*
 * Drives GameActivity's action-bar menu and checks what each item does. The profession test builds
 * up a balance sheet, saves it as a custom profession, starts a new game from it and compares the
 * figures. The share test checks the PNG written to external storage and the share chooser. The
 * help test checks the mail intent. The static menu helper rebuilds the options menu on every
 * call, so item order must match the SHARE, SAVE_PROFESSION and HELP indices.
 */
package com.valbevan.cashflow.balancesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valbevan.cashflow.balancesheet.api.Expense;
import com.valbevan.cashflow.balancesheet.api.Profession;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameMenuTest extends AppTest {

    /**
     * Positions of the items in the menu that onCreateOptionsMenu builds; menu() looks items up by
     * these positions.
     */
    private static final int SHARE = 0, SAVE_PROFESSION = 1, HELP = 2;

    /** Taps one of the three items that GameActivity puts in its action bar. */
    private static void menu(GameActivity game, int index) {
        // A fresh RoboMenu is filled on each call, so a tap never reuses an item from an earlier
        // call; the icon check confirms the item is one shown in the action bar.
        RoboMenu menu = new RoboMenu(game);
        game.onCreateOptionsMenu(menu);
        MenuItem item = menu.getItem(index);
        assertNotNull(item.getIcon());
        ((RoboMenuItem) item).click();
        idle();
    }

    /**
     * Balance-sheet labels compared as shown text, so a game started from the saved profession has
     * to match down to the formatting.
     */
    private static final int[] SHEET = {R.id.labelPassiveIncome, R.id.labelTotalIncome, R.id.labelNumChildren,
            R.id.labelExpensePerChild, R.id.labelTotalExpenses, R.id.labelMonthlyCashflow, R.id.labelCashOnHand};

    @Test
    public void savedProfessionStartsAGameWithTheSameBalanceSheet() throws Exception {
        GameActivity game = newGame("Software Developer", "Mo", false);
        click(game, R.id.buttonAddChild);
        addRealEstate(game, "Duplex", 50000, 2000, 200);
        View add = openAddLiability(game);
        type(add, R.id.fieldBankLoanNumberOfThousands, "3");
        click(add, R.id.buttonSave);
        // The figures are snapshotted before saving, so any change the save itself makes to the
        // running game shows up as a mismatch later.
        String[] before = new String[SHEET.length];
        for (int i = 0; i < SHEET.length; i++) {
            before[i] = text(game, SHEET[i]);
        }
        // The row counts are kept so that the new game can be checked for incomes and expenses
        // that were copied twice.
        int incomes = player().getIncomes().size();
        int expenses = player().getExpenses().size();

        menu(game, SAVE_PROFESSION);
        AlertDialog ask = latestDialog();
        ((EditText) ask.findViewById(R.id.fieldProfessionName)).setText("Mogul");
        // Confirming the dialog with a name is what creates the profession; the next dialog must
        // be the confirmation that it was saved.
        answer(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Custom Profession Saved", shadowOf(latestDialog()).getTitle());
        Profession mogul = CashflowBalanceSheetActivity.getDatabaseHelper().getProfessionDao()
                .queryForEq("name", "Mogul").get(0);
        assertTrue(mogul.isCustomProfession());
        // The added child carries over as one child, and 320 is the per-child expense the
        // profession stores for a Software Developer.
        assertEquals(1, mogul.getNumChildren());
        assertEquals(320, mogul.getExpensePerChild());
        assertEquals(6, mogul.getLiabilities().size());
        // The game is finished first, so the new game below is the only running game.
        game.finish();

        NewGameActivity newGame = openNewGame();
        ListView list = newGame.findViewById(R.id.listView);
        // The custom profession is listed at row 2, ahead of the standard-profession header at row
        // 3.
        assertEquals("Mogul", rowText(list, 2));
        assertEquals("Standard Professions", rowText(list, 3));
        pickProfession(newGame, "Mogul");
        assertEquals("Mogul", text(newGame, R.id.labelProfessionName));
        // A second player, Nia, starts from the saved profession; every sheet label must equal the
        // snapshot taken from Mo's game.
        GameActivity again = openGameAfter(newGame, enterPlayerAndStart(newGame, "Nia", false));
        for (int i = 0; i < SHEET.length; i++) {
            assertEquals(before[i], text(again, SHEET[i]));
        }
        // asset incomes and liability payments come over once, not twice
        assertEquals(incomes, player().getIncomes().size());
        assertEquals(expenses, player().getExpenses().size());
        // and no copy leaves a stray row that belongs to nothing
        for (Expense e : CashflowBalanceSheetActivity.getDatabaseHelper().getExpenseDao().queryForAll()) {
            assertTrue(e.toString(), e.getPlayer() != null || e.getProfession() != null || e.getLiability() != null);
        }
    }

    /**
     * Goes to the Liabilities tab, taps Add and returns the view pushed onto the liabilities root,
     * which holds the add form.
     */
    private static View openAddLiability(GameActivity game) {
        click(game, R.id.buttonTabBarLiabilities);
        click(game.findViewById(R.id.viewRootLiabilities), R.id.buttonAdd);
        return pushed(game, R.id.viewRootLiabilities);
    }

    /**
     * Shared by both share paths: a chooser wrapping an ACTION_SEND of a PNG whose stream is a
     * MediaStore content URI, and the screenshot-only layout set back to GONE once the screenshot
     * is taken.
     */
    private static void assertSharesAScreenshot(GameActivity game) {
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(String.valueOf(image), image.toString().startsWith("content://media/"));
        assertEquals(View.GONE, game.findViewById(R.id.layoutInADayScreenshot).getVisibility());
    }

    @Test
    public void cameraAndTheWinDialogShareAScreenshotOfTheGame() throws Exception {
        GameActivity game = newGame("Bus Driver", "Oz", false);
        menu(game, SHARE);
        // Only files named CashflowBalanceSheet.<digits>.png count, and exactly one must exist
        // after one share.
        File[] shots = Environment.getExternalStorageDirectory().listFiles(
                (dir, name) -> name.matches("CashflowBalanceSheet\\.\\d+\\.png"));
        assertEquals(1, shots.length);
        Bitmap shot = BitmapFactory.decodeFile(shots[0].getPath());
        View root = game.findViewById(R.id.viewRootGame);
        // The bitmap has the same size as the game root, so the whole screen is captured and not
        // just the visible tab.
        assertEquals(root.getWidth(), shot.getWidth());
        assertEquals(root.getHeight(), shot.getHeight());
        // the banner shows at the top while the screenshot is drawn
        assertEquals(game.getResources().getColor(R.color.header_green), shot.getPixel(shot.getWidth() / 2, 3));
        // and the ad (the stand-in's grey) does not
        assertNotEquals(Color.LTGRAY, shot.getPixel(3, game.findViewById(R.id.layoutAdWhirlContainer).getTop() + 3));
        assertSharesAScreenshot(game);

        // A 2000 monthly cashflow is above the Bus Driver's 1590 expenses, so this purchase brings
        // up the win dialog, whose first item shares.
        addRealEstate(game, "Tower", 90000, 0, 2000);
        shadowOf(latestDialog()).clickOnItem(0); // Share
        idle();
        assertSharesAScreenshot(game);
    }

    @Test
    public void helpEmailsTheTeamWithTheAppAndVersionInTheSubject() throws Exception {
        GameActivity game = newGame("Chef", "Pat", false);
        menu(game, HELP);
        // Help goes through a chooser wrapping an ACTION_SEND, not a direct mail intent.
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("team@balancesheet.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject has the app name and version in brackets followed by a trailing space, ready
        // for the user to type after it.
        assertEquals("[Balance Sheet for Android v1.0] ", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
