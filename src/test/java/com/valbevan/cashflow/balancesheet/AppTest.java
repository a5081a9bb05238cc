package com.valbevan.cashflow.balancesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.valbevan.cashflow.balancesheet.api.CashOnHandRecord;
import com.valbevan.cashflow.balancesheet.api.Expense;
import com.valbevan.cashflow.balancesheet.api.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the app as a new user would: from the launcher activity, through its own activities and
 * fragments. Each test is a fresh install and a fresh process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ActivityController<CashflowBalanceSheetActivity> mainController;
    protected CashflowBalanceSheetActivity main;
    protected ActivityController<GameActivity> gameController;

    @Before
    public void freshProcess() throws Exception {
        // The controller is a process-wide singleton; a new process starts without one.
        Field instance = BalanceSheetController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void noErrorWasShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                assertNotEquals("Error", String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
            }
        }
    }

    @After
    public void closeDatabase() throws Exception {
        // Every getDatabaseHelper() call takes a use of the shared helper; release them all.
        Field helper = OpenHelperManager.class.getDeclaredField("helper");
        helper.setAccessible(true);
        while (helper.get(null) != null) {
            OpenHelperManager.releaseHelper();
        }
    }

    /** Quits the app and starts it again, as a user coming back later; the database stays. */
    protected CashflowBalanceSheetActivity restartApp() throws Exception {
        mainController.pause().stop().destroy();
        closeDatabase();
        freshProcess();
        return startApp();
    }

    protected CashflowBalanceSheetActivity startApp() {
        mainController = Robolectric.buildActivity(CashflowBalanceSheetActivity.class).setup();
        main = mainController.get();
        idle();
        return main;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the app's timers, which run on real threads, fire for this long, running what they post
     * as it comes, so that timers started by those runnables fire too.
     */
    protected static void settle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Taps a control; a user can't tap one that is disabled. */
    protected static void click(View screen, int id) {
        View view = screen.findViewById(id);
        assertTrue("disabled: " + screen.getResources().getResourceEntryName(id), view.isEnabled());
        view.performClick();
        idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    protected static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    protected static String text(View screen, int id) {
        View view = screen.findViewById(id);
        return (view instanceof TextLabel) ? ((TextLabel) view).getText() : ((TextView) view).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text a list row shows in its first label (or itself, for a plain text row). */
    protected static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        View label = row.findViewById(R.id.labelName);
        return (label != null) ? ((TextLabel) label).getText() : String.valueOf(((TextView) row).getText());
    }

    protected static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(rowText(list, i))) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** How many rows of the list show this name. */
    protected static int count(ListView list, String name) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            n += name.equals(rowText(list, i)) ? 1 : 0;
        }
        return n;
    }

    /** Taps a list row as a user does, so the listener sees the row's own view and tag. */
    protected static void tapRow(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        idle();
    }

    protected NewGameActivity openNewGame() {
        click(main, R.id.button_newgame);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewGameActivity.class.getName(), intent.getComponent().getClassName());
        NewGameActivity newGame = Robolectric.buildActivity(NewGameActivity.class, intent).setup().get();
        idle();
        return newGame;
    }

    /** Picks the profession in the list and shows the player details. */
    protected static void pickProfession(NewGameActivity newGame, String profession) {
        ListView list = newGame.findViewById(R.id.listView);
        tapRow(list, rowOf(list, profession));
    }

    /** Types the player's name, chooses the goal and taps Start; returns the result sent back. */
    protected static Intent enterPlayerAndStart(NewGameActivity newGame, String playerName, boolean goalTimesTwo) throws InterruptedException {
        type(newGame, R.id.fieldName, playerName);
        if (goalTimesTwo) {
            click(newGame, R.id.radioIncomeTimesTwo);
        }
        click(newGame, R.id.button_startgame);
        settle(200);
        assertEquals(Activity.RESULT_OK, shadowOf(newGame).getResultCode());
        return shadowOf(newGame).getResultIntent();
    }

    /** Hands the new game's result back to the main menu and follows it into the game. */
    protected GameActivity openGameAfter(NewGameActivity newGame, Intent result) {
        Intent request = newGame.getIntent();
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        return followIntoGame();
    }

    protected GameActivity followIntoGame() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        gameController = Robolectric.buildActivity(GameActivity.class, intent).setup().visible();
        GameActivity game = gameController.get();
        idle();
        return game;
    }

    /** From the app's start: New Game, a standard profession, a player, Start, the game. */
    protected GameActivity newGame(String profession, String playerName, boolean goalTimesTwo) throws Exception {
        startApp();
        NewGameActivity newGame = openNewGame();
        pickProfession(newGame, profession);
        return openGameAfter(newGame, enterPlayerAndStart(newGame, playerName, goalTimesTwo));
    }

    /** The screen last pushed into a tab's root view. */
    protected static View pushed(GameActivity game, int rootId) {
        ViewGroup root = game.findViewById(rootId);
        return root.getChildAt(root.getChildCount() - 1);
    }

    /** Assets tab, Add, then the given item of its menu; returns the screen it opens. */
    protected static View openAssetMenu(GameActivity game, int menuItemId) {
        click(game, R.id.buttonTabBarAssets);
        click(game.findViewById(R.id.viewRootAssets), R.id.buttonAdd);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(menuItemId));
        idle();
        return pushed(game, R.id.viewRootAssets);
    }

    protected static void addRealEstate(GameActivity game, String name, int cost, int downPayment, int cashFlow) {
        View add = openAssetMenu(game, R.id.menuItemRealEstate);
        type(add, R.id.fieldName, name);
        type(add, R.id.fieldRealEstateCost, String.valueOf(cost));
        type(add, R.id.fieldRealEstateDownPayment, String.valueOf(downPayment));
        type(add, R.id.fieldRealEstateCashFlow, String.valueOf(cashFlow));
        click(add, R.id.buttonSave);
    }

    /** Lets a grow-and-shrink of the cash label run to its end, and the screen close if it does. */
    protected static void settleAnimation() throws InterruptedException {
        settle(1500);
    }

    /** Edit on a details screen, then the dialog's go-ahead; returns the edit screen it pushes. */
    protected static View openEdit(GameActivity game, View details, int rootId) {
        click(details, R.id.buttonEdit);
        answer(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        return pushed(game, rootId);
    }

    protected static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** The player's newest cash on hand record, as "name change". */
    protected static String lastRecord() throws Exception {
        CashOnHandRecord last = Collections.min(player().getCashOnHandRecords());
        return last.getName() + " " + last.getChangeAmount();
    }

    protected static Player player() throws Exception {
        return Player.getCurrentPlayer();
    }

    /** Each expense's cash flow, by its name. */
    protected static Map<String, Integer> cashflowsByName(Collection<Expense> expenses) {
        Map<String, Integer> byName = new HashMap<String, Integer>();
        for (Expense e : expenses) {
            byName.put(e.getName(), e.getCashflow());
        }
        return byName;
    }

    /** Text is measured only with real graphics (GraphicsMode NATIVE): a label squeezed by its row shrinks its text. */
    protected static void assertUnshrunk(TextLabel label) {
        assertTrue(label.getWidth() > 0);
        assertEquals(label.getMaxTextSize(), label.getTextSize(), 0.5f);
    }

    protected static TextLabel label(View view, String text) {
        if (view instanceof TextLabel && text.equals(((TextLabel) view).getText())) {
            return (TextLabel) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextLabel found = label(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
