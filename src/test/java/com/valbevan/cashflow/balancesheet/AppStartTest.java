/*
 * Checks what a first start of the app sets up. The profession table is seeded with the standard
 * professions, and one of them is checked figure by figure. The main menu opens with nothing to
 * resume, and its tab buttons work. A second test runs the database upgrade on a started app and
 * counts the professions again.
 */
package com.valbevan.cashflow.balancesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ImageButton;
import android.widget.ViewFlipper;

import com.valbevan.cashflow.balancesheet.api.Asset;
import com.valbevan.cashflow.balancesheet.api.DatabaseHelper;
import com.valbevan.cashflow.balancesheet.api.Income;
import com.valbevan.cashflow.balancesheet.api.Liability;
import com.valbevan.cashflow.balancesheet.api.Profession;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class AppStartTest extends AppTest {

    @Test
    public void freshInstallSeedsStandardProfessionsAndShowsTheMainMenu() throws Exception {
        startApp();

        // Keyed by name, so a duplicated standard profession would leave fewer than 12 entries.
        Map<String, Profession> professions = new HashMap<String, Profession>();
        for (Profession p : CashflowBalanceSheetActivity.getDatabaseHelper().getProfessionDao().queryForAll()) {
            assertFalse(p.isCustomProfession());
            professions.put(p.getName(), p);
        }
        assertEquals(12, professions.size());

        // Nurse,3300,620,420,40,90,70,50,720,190,550,46000,8000,4500,2300,1000
        Profession nurse = professions.get("Nurse");
        assertEquals(190, nurse.getExpensePerChild());
        // The Nurse's first income is the Salary, with a cash flow of 3300.
        Income salary = nurse.getIncomes().iterator().next();
        assertEquals("Salary", salary.getName());
        assertEquals(3300, salary.getCashflow());
        // Seven expense names, each with its own cash flow. The principals of the five liabilities
        // are checked the same way.
        Map<String, Integer> expenses = cashflowsByName(nurse.getExpenses());
        assertEquals(7, expenses.size());
        assertEquals(620, (int) expenses.get("Taxes"));
        assertEquals(720, (int) expenses.get("Other Expenses"));
        assertEquals(40, (int) expenses.get("School Loan Payment"));
        Map<String, Integer> principals = new HashMap<String, Integer>();
        for (Liability l : nurse.getLiabilities()) {
            principals.put(l.getName(), l.getPrincipal());
        }
        assertEquals(5, principals.size());
        assertEquals(46000, (int) principals.get("Mortgage"));
        assertEquals(1000, (int) principals.get("Retail Debt"));
        Asset cash = nurse.getAssets().iterator().next();
        assertTrue(cash.isCashOnHand());
        // The first asset is cash on hand. It holds 550 + 3300 - 2010 = 1840, since the seven
        // expenses sum to 620 + 720 + 420 + 40 + 90 + 70 + 50 = 2010.
        assertEquals(550 + 3300 - (620 + 720 + 420 + 40 + 90 + 70 + 50), cash.getCost());

        ImageButton resume = main.findViewById(R.id.button_resumegame);
        // On a fresh install Resume is disabled and drawn at half opacity, while New Game is
        // enabled.
        assertFalse(resume.isEnabled());
        assertEquals(0.5f, resume.getAlpha(), 0.001f);
        assertTrue(main.findViewById(R.id.button_newgame).isEnabled());

        ViewFlipper pages = main.findViewById(R.id.viewFlipperMainMenu);
        // Each tab button flips the menu's pages to its own index and marks itself selected, which
        // clears the selection of the previous tab.
        assertEquals(CashflowBalanceSheetActivity.INDEX_MAIN_MENU, pages.getDisplayedChild());
        assertTrue(main.findViewById(R.id.buttonTabBarMainMenu).isSelected());
        click(main, R.id.buttonTabBarAnnouncements);
        assertEquals(CashflowBalanceSheetActivity.INDEX_ANNOUNCEMENTS, pages.getDisplayedChild());
        assertTrue(main.findViewById(R.id.buttonTabBarAnnouncements).isSelected());
        click(main, R.id.buttonTabBarCompanyInfo);
        assertEquals(CashflowBalanceSheetActivity.INDEX_COMPANY_INFO, pages.getDisplayedChild());
        assertFalse(main.findViewById(R.id.buttonTabBarAnnouncements).isSelected());
        click(main, R.id.buttonTabBarMainMenu);
        assertEquals(CashflowBalanceSheetActivity.INDEX_MAIN_MENU, pages.getDisplayedChild());
        assertTrue(main.findViewById(R.id.buttonTabBarMainMenu).isSelected());
    }

    @Test
    public void upgradeRebuildsTheDatabaseWithTheStandardProfessionsOnce() throws Exception {
        startApp();
        DatabaseHelper helper = CashflowBalanceSheetActivity.getDatabaseHelper();
        // Runs the upgrade from version 1 to 2 on the already seeded database. The count stays at
        // 12, so the standard professions are not seeded a second time.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        assertEquals(12, helper.getProfessionDao().countOf());
    }
}
