/*
 * Drives the Assets tab of a running game through the UI helpers of AppTest, then checks both the
 * screens and the stored Player, Asset and Income rows. Each test starts a new game, mostly as a
 * Software Developer, so cash on hand begins at 3250 and every expected figure is derived from
 * that start. The helpers here look up assets and incomes by name on the current player, open a
 * row's details screen, and fill the stock and business forms. Sales and cash moves animate the
 * cash label, so those steps wait with settleAnimation or settle before reading results.
 */
package com.valbevan.cashflow.balancesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.valbevan.cashflow.balancesheet.api.Asset;
import com.valbevan.cashflow.balancesheet.api.Income;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

public class AssetsTest extends AppTest {

    // Software Developer: salary 6200, expenses 3750, cash on hand 800 + 6200 - 3750 = 3250
    private GameActivity game;

    private ListView assetList() {
        return game.findViewById(R.id.viewRootAssets).findViewById(R.id.listView);
    }

    private ListView incomeList() {
        return game.findViewById(R.id.fragmentIncomeExpenses).findViewById(R.id.listView);
    }

    /**
     * Reads a row's second label, the figure shown beside the name: cash, ROI, share price or
     * cost, as the assertions below expect.
     */
    private static String aux(ListView list, int position) {
        return ((TextLabel) list.getAdapter().getView(position, null, list).findViewById(R.id.labelAuxilliary)).getText();
    }

    /**
     * Returns null when the player has no asset of that name, which the tests use with assertNull
     * to show that a sale deleted it.
     */
    private static Asset asset(String name) throws Exception {
        for (Asset a : player().getAssets()) {
            if (name.equals(a.getName())) {
                return a;
            }
        }
        return null;
    }

    /**
     * Null here means no income row exists under that name, as for a stock saved with an empty
     * dividend.
     */
    private static Income income(String name) throws Exception {
        for (Income i : player().getIncomes()) {
            if (name.equals(i.getName())) {
                return i;
            }
        }
        return null;
    }

    /**
     * The tab is tapped first so the asset list is on screen. The details screen of the tapped row
     * is the last view pushed into the tab's root.
     */
    private View openDetails(String name) {
        click(game, R.id.buttonTabBarAssets);
        tapRow(assetList(), rowOf(assetList(), name));
        return pushed(game, R.id.viewRootAssets);
    }

    /**
     * The dividend is a string so that a test can leave the field empty. A stock saved with an
     * empty dividend is stored without an income.
     */
    private void addStock(String name, int price, int shares, String dividend) {
        View add = openAssetMenu(game, R.id.menuItemStockOrCD);
        type(add, R.id.fieldName, name);
        type(add, R.id.fieldStockSharePrice, String.valueOf(price));
        type(add, R.id.fieldStockNumShares, String.valueOf(shares));
        type(add, R.id.fieldStockCashFlow, dividend);
        click(add, R.id.buttonSave);
    }

    /**
     * A business costing 20000 with 1000 down and 50 cash flow, which leaves a 19000 loan.
     */
    private void addCarWash() {
        View business = openAssetMenu(game, R.id.menuItemBusiness);
        type(business, R.id.fieldName, "Car Wash");
        type(business, R.id.fieldBusinessCost, "20000");
        type(business, R.id.fieldBusinessDownPayment, "1000");
        type(business, R.id.fieldBusinessCashFlow, "50");
        click(business, R.id.buttonSave);
    }

    @Test
    public void listShowsCashFirstThenAssetsWithTheirFiguresAndAddOffersFiveChoices() throws Exception {
        game = newGame("Software Developer", "Jo", false);
        click(game, R.id.buttonTabBarAssets);
        click(game.findViewById(R.id.viewRootAssets), R.id.buttonAdd);
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // The Add popup lists five asset kinds in this fixed order.
        assertEquals(5, menu.size());
        String[] choices = {"Real Estate", "Stock/CD", "Business", "Personal Property", "Adjust Cash on Hand"};
        for (int i = 0; i < choices.length; i++) {
            assertEquals(choices[i], menu.getItem(i).getTitle().toString());
        }

        // After these three purchases cash is 3250 - 2000 - 0 - 200 = 1050, since the stock costs
        // 10 x 20 = 200.
        addRealEstate(game, "Duplex", 50000, 2000, 200);
        addRealEstate(game, "Lot", 3000, 0, 10);
        addStock("ACME", 10, 20, "");
        ListView list = assetList();
        String[] names = {"Cash On Hand", "Duplex", "Lot", "ACME"};
        // The ROI figures fit yearly cash flow over down payment: 200 x 12 / 2000 = 120%. The Lot
        // was bought with nothing down, so its ratio shows as ??.
        String[] figures = {"$1,050", "120% ROI", "?? ROI", "$10/share"};
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], rowText(list, i));
            assertEquals(figures[i], aux(list, i));
        }
    }

    @Test
    public void addingEachTypeStoresItAndPaysFromCashOnHand() throws Exception {
        game = newGame("Software Developer", "Jo", false);
        View add = openAssetMenu(game, R.id.menuItemRealEstate);
        // The form opens showing the current cash, and Save stays disabled until the form is
        // filled.
        assertEquals("$3,250", text(add, R.id.labelCashOnHand));
        assertFalse(add.findViewById(R.id.buttonSave).isEnabled());
        type(add, R.id.fieldName, "Duplex");
        type(add, R.id.fieldRealEstateCost, "50000");
        type(add, R.id.fieldRealEstateDownPayment, "2000");
        type(add, R.id.fieldRealEstateCashFlow, "200");
        // Will pay is the 2000 down payment, and 3250 - 2000 leaves 1250.
        assertEquals("$2,000", text(add, R.id.labelWillPay));
        assertEquals("$1,250", text(add, R.id.labelCashLeftOver));
        click(add, R.id.buttonSave);
        // A detached view means the add screen closed after saving.
        assertNull(add.getParent());
        // The newest cash record names the asset and carries the down payment as a negative
        // change.
        assertEquals("Duplex -2000", lastRecord());

        // Cash then falls by 1000 for the Car Wash, 200 for ACME (10 x 20), 10 for ZZZ (1 x 10)
        // and 40 for the Boat, ending at zero.
        addCarWash();
        addStock("ACME", 10, 20, "5");
        addStock("ZZZ", 1, 10, "");
        View property = openAssetMenu(game, R.id.menuItemPersonalProperty);
        type(property, R.id.fieldName, "Boat");
        type(property, R.id.fieldPersonalPropertyCost, "40");
        click(property, R.id.buttonSave);

        assertEquals(Asset.Type.REAL_ESTATE, asset("Duplex").getAssetType());
        // The mortgage is the part not paid down: 50000 - 2000.
        assertEquals(48000, asset("Duplex").getCost() - asset("Duplex").getDownPayment());
        assertEquals(Asset.Type.BUSINESS, asset("Car Wash").getAssetType());
        assertEquals(20, asset("ACME").getNumShares());
        assertEquals(Asset.Type.PERSONAL_PROPERTY, asset("Boat").getAssetType());
        assertTrue(income("Duplex").isPassive());
        assertEquals(50, income("Car Wash").getCashflow());
        assertEquals(5, income("ACME").getCashflow());
        // ZZZ was saved with an empty dividend and the Boat is personal property, so neither has
        // an income.
        assertNull(income("ZZZ"));
        assertNull(asset("Boat").getIncome());
        assertEquals(3250 - 2000 - 1000 - 200 - 10 - 40, player().calculateCashOnHand());

        // Cash comes first, then real estate, business, personal property and stocks. This is not
        // the order of purchase, since the Boat was bought last but is listed before ACME.
        String[] order = {"Cash On Hand", "Duplex", "Car Wash", "Boat", "ACME", "ZZZ"};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], rowText(assetList(), i));
        }
        assertEquals("$0", aux(assetList(), 0));
        // Car Wash: 50 x 12 / 1000 = 60%. The Boat row shows its cost instead of a ratio.
        assertEquals("60% ROI", aux(assetList(), 2));
        assertEquals("$40", aux(assetList(), 3));
        // Passive income sums the asset incomes, 200 + 50 + 5, and leaves out the salary.
        assertEquals("$255", text(game, R.id.labelPassiveIncome));
        assertEquals("$0", text(game, R.id.labelCashOnHand));
        // Income rows follow Income.compareTo, largest cash flow first: Salary 6200, Duplex 200,
        // Car Wash 50, ACME 5.
        assertEquals(1, rowOf(incomeList(), "Salary"));
        assertEquals(2, rowOf(incomeList(), "Duplex"));
        assertEquals(4, rowOf(incomeList(), "ACME"));
    }

    @Test
    public void paymentAboveCashIsRedAndBlockedUnlessCashOnHandIsIgnored() throws Exception {
        game = newGame("Software Developer", "Jo", false);
        View add = openAssetMenu(game, R.id.menuItemRealEstate);
        type(add, R.id.fieldName, "Mansion");
        type(add, R.id.fieldRealEstateCost, "900000");
        type(add, R.id.fieldRealEstateCashFlow, "900");
        type(add, R.id.fieldRealEstateDownPayment, "5000");
        // A 5000 down payment against 3250 cash leaves -1750, which is shown in red, and Save is
        // blocked.
        assertEquals("-$1,750", text(add, R.id.labelCashLeftOver));
        assertEquals(Color.RED, ((TextLabel) add.findViewById(R.id.labelCashLeftOver)).getTextColor());
        assertFalse(add.findViewById(R.id.buttonSave).isEnabled());

        // With cash on hand ignored, the payment math is hidden and Save works. Cash stays at
        // 3250, while the income is still stored.
        click(add, R.id.radioIgnoreCashOnHand);
        assertEquals(View.GONE, add.findViewById(R.id.viewCashOnHandMath).getVisibility());
        click(add, R.id.buttonSave);
        assertEquals(3250, player().calculateCashOnHand());
        assertEquals(900, income("Mansion").getCashflow());

        View next = openAssetMenu(game, R.id.menuItemPersonalProperty);
        // The ignore choice carries over to the next add form, so the 100000 Watch leaves cash
        // untouched too.
        assertTrue(((RadioButton) next.findViewById(R.id.radioIgnoreCashOnHand)).isChecked());
        type(next, R.id.fieldName, "Watch");
        type(next, R.id.fieldPersonalPropertyCost, "100000");
        click(next, R.id.buttonSave);
        assertEquals(3250, player().calculateCashOnHand());
    }

    @Test
    public void savingWithoutTheCostOrCashFlowStoresNothingAndKeepsTheForm() throws Exception {
        game = newGame("Software Developer", "Jo", false);
        View add = openAssetMenu(game, R.id.menuItemRealEstate);
        type(add, R.id.fieldRealEstateDownPayment, "2000");
        // Without cost and cash flow, saving shows an Error dialog and stores nothing. The form
        // stays open, so the missing fields can be typed into it.
        click(add, R.id.buttonSave);
        assertEquals("Error", shadowOf(latestDialog()).getTitle());
        assertEquals(1, player().getAssets().size()); // cash on hand alone
        type(add, R.id.fieldRealEstateCost, "50000");
        type(add, R.id.fieldRealEstateCashFlow, "200");
        click(add, R.id.buttonSave);
        assertEquals(2, player().getAssets().size());

        View business = openAssetMenu(game, R.id.menuItemBusiness);
        type(business, R.id.fieldBusinessCost, "20000");
        type(business, R.id.fieldBusinessDownPayment, "1000");
        // The business form lacks its cash flow, so again nothing is stored, and only the Duplex
        // payment of 2000 has left cash.
        click(business, R.id.buttonSave);
        assertEquals(2, player().getAssets().size());
        assertEquals(3250 - 2000, player().calculateCashOnHand());
        // Clearing the shown dialogs keeps the noErrorWasShown check in AppTest from failing.
        ShadowDialog.reset(); // the error dialogs were meant here
    }

    @Test
    public void sellingRealEstateAndBusinessCreditsThePriceLessTheLoan() throws Exception {
        game = newGame("Software Developer", "Jo", false);
        addRealEstate(game, "Duplex", 50000, 2000, 200);
        View details = openDetails("Duplex");
        assertEquals("Duplex", text(details, R.id.labelName));
        // The mortgage is 50000 - 2000 = 48000.
        assertEquals("$48,000", text(details, R.id.labelRealEstateMortgage));
        assertEquals("$200", text(details, R.id.labelRealEstateCashFlow));
        click(details, R.id.buttonSell);
        // Complete Sale stays disabled before a price is typed, and also while the sale would lose
        // money: 40000 - 48000 = -8000.
        assertFalse(details.findViewById(R.id.buttonCompleteSale).isEnabled());
        type(details, R.id.fieldRealEstateSalePrice, "40000");
        assertEquals("-$8,000", text(details, R.id.labelRealEstateSaleProfit));
        assertFalse(details.findViewById(R.id.buttonCompleteSale).isEnabled());
        type(details, R.id.fieldRealEstateSalePrice, "60000");
        // A 60000 price less the 48000 loan credits 12000.
        assertEquals("$12,000", text(details, R.id.labelRealEstateSaleProfit));
        click(details, R.id.buttonCompleteSale);
        // The cash label animates, and the details screen closes only once that ends.
        settleAnimation();
        assertNull(details.getParent());
        // Cash is the 1250 left after the down payment plus the 12000 gain. The asset, its income
        // and their list rows are gone, so passive income drops to 0.
        assertEquals(1250 + 12000, player().calculateCashOnHand());
        assertEquals("Sold: Duplex 12000", lastRecord());
        assertNull(asset("Duplex"));
        assertNull(income("Duplex"));
        assertEquals(1, assetList().getAdapter().getCount());
        assertEquals(0, count(incomeList(), "Duplex"));
        assertEquals("$0", text(game, R.id.labelPassiveIncome));
        assertEquals("$13,250", text(game, R.id.labelCashOnHand));

        addCarWash();
        details = openDetails("Car Wash");
        click(details, R.id.buttonSell);
        type(details, R.id.fieldBusinessSalePrice, "25000");
        // 25000 less the 19000 loan gives 6000. Cash pays the 1000 down payment and then receives
        // the 6000, ending at 18250.
        assertEquals("$6,000", text(details, R.id.labelBusinessProfit));
        click(details, R.id.buttonCompleteSale);
        settleAnimation();
        assertEquals(13250 - 1000 + 6000, player().calculateCashOnHand());
        assertNull(asset("Car Wash"));
    }

    @Test
    public void sellingPartOfAStockKeepsTheRestAndPersonalPropertyCreditsThePrice() throws Exception {
        game = newGame("Software Developer", "Jo", false);
        addStock("ACME", 10, 20, "5");
        View details = openDetails("ACME");
        assertEquals("20", text(details, R.id.labelStockNumShares));
        click(details, R.id.buttonSell);
        type(details, R.id.fieldStockSaleNumShares, "50");
        assertEquals("20", text(details, R.id.fieldStockSaleNumShares)); // at most the shares held
        type(details, R.id.fieldStockSaleNumShares, "5");
        type(details, R.id.fieldStockSalePrice, "15");
        // 5 shares at 15 pay 75, a profit of 5 x (15 - 10) = 25.
        assertEquals("$75", text(details, R.id.labelStockYouWillReceive));
        assertEquals("$25", text(details, R.id.labelStockProfit));
        click(details, R.id.buttonCompleteSale);
        settleAnimation();
        // 3250 - 200 + 75 = 3125. 15 shares remain, and the dividend income stays at 5.
        assertEquals(3250 - 200 + 75, player().calculateCashOnHand());
        assertEquals(15, asset("ACME").getNumShares());
        assertEquals(5, income("ACME").getCashflow());

        View property = openAssetMenu(game, R.id.menuItemPersonalProperty);
        type(property, R.id.fieldName, "Boat");
        type(property, R.id.fieldPersonalPropertyCost, "1000");
        click(property, R.id.buttonSave);
        details = openDetails("Boat");
        click(details, R.id.buttonSell);
        type(details, R.id.fieldPersonalPropertySalePrice, "700");
        // Personal property has no loan, so the 700 price is credited in full. The profit is 700 -
        // 1000 = -300, and cash ends at 3125 - 1000 + 700 = 2825.
        assertEquals("-$300", text(details, R.id.labelPersonalPropertyProfit));
        click(details, R.id.buttonCompleteSale);
        settleAnimation();
        assertEquals(3125 - 1000 + 700, player().calculateCashOnHand());
        assertNull(asset("Boat"));
    }

    @Test
    public void editingAnAssetUpdatesItAndItsIncomeEverywhere() throws Exception {
        game = newGame("Software Developer", "Jo", false);
        addRealEstate(game, "Duplex", 50000, 2000, 200);
        // openEdit confirms the dialog that Edit shows before the edit screen is pushed.
        View edit = openEdit(game, openDetails("Duplex"), R.id.viewRootAssets);
        // The edit form is filled from the stored asset and its income.
        assertEquals("Duplex", text(edit, R.id.fieldRealEstateName));
        assertEquals("50000", text(edit, R.id.fieldRealEstateCost));
        assertEquals("200", text(edit, R.id.fieldRealEstateCashFlow));
        type(edit, R.id.fieldRealEstateName, "Triplex");
        type(edit, R.id.fieldRealEstateCashFlow, "350");
        click(edit, R.id.buttonSave);
        // The new name and cash flow reach the stored income, the asset row, the income list and
        // the passive total. The ROI becomes 350 x 12 / 2000 = 210%.
        assertEquals(350, income("Triplex").getCashflow());
        assertEquals("Triplex", rowText(assetList(), 1));
        assertEquals("210% ROI", aux(assetList(), 1));
        assertEquals(2, rowOf(incomeList(), "Triplex"));
        assertEquals("$350", text(game, R.id.labelPassiveIncome));

        addStock("ACME", 10, 20, "5");
        edit = openEdit(game, openDetails("ACME"), R.id.viewRootAssets);
        assertEquals("5", text(edit, R.id.fieldStockCashFlow));
        // Clearing the dividend while editing deletes the stock's income row, so passive income
        // keeps only the Triplex's 350.
        type(edit, R.id.fieldStockCashFlow, "");
        type(edit, R.id.fieldStockNumShares, "30");
        click(edit, R.id.buttonSave);
        assertNull(income("ACME"));
        assertEquals(30, asset("ACME").getNumShares());
        assertEquals(0, count(incomeList(), "ACME"));
        assertEquals("$350", text(game, R.id.labelPassiveIncome));
    }

    @Test
    public void cashScreenCollectsPaysAndReceivesAndKeepsAHistory() throws Exception {
        game = newGame("Software Developer", "Jo", false);
        click(game, R.id.buttonTabBarAssets);
        // The first row is cash on hand, and tapping it opens the cash screen.
        tapRow(assetList(), 0);
        View cash = pushed(game, R.id.viewRootAssets);
        assertEquals("$3,250", text(cash, R.id.labelCashOnHand));
        // The pay check is salary less expenses: 6200 - 3750 = 2450. Pay and Receive stay disabled
        // until an amount is typed.
        assertEquals("$2,450", text(cash, R.id.labelPayCheck));
        assertFalse(cash.findViewById(R.id.buttonPayMoney).isEnabled());
        assertFalse(cash.findViewById(R.id.buttonReceiveMoney).isEnabled());

        click(cash, R.id.buttonCollectPayCheck);
        // Collecting, paying and receiving each animate on timers, so each step waits 2600 ms
        // before the new balance is read.
        settle(2600);
        // 3250 + 2450 = 5700, then paying 100 leaves 5600.
        assertEquals("$5,700", text(cash, R.id.labelCashOnHand));
        type(cash, R.id.fieldAmount, "100");
        click(cash, R.id.buttonPayMoney);
        settle(2600);
        assertEquals("$5,600", text(cash, R.id.labelCashOnHand));
        // After a payment, Receive is disabled again until a new amount is typed.
        assertFalse(cash.findViewById(R.id.buttonReceiveMoney).isEnabled());
        type(cash, R.id.fieldAmount, "50");
        click(cash, R.id.buttonReceiveMoney);
        settle(2600);
        assertEquals("$5,650", text(cash, R.id.labelCashOnHand));
        assertEquals(5650, player().calculateCashOnHand());
        // The new balance also reaches the game header and the cash row of the asset list.
        assertEquals("$5,650", text(game, R.id.labelCashOnHand));
        assertEquals("$5,650", aux(assetList(), 0));

        click(cash, R.id.buttonViewHistory);
        View history = pushed(game, R.id.viewRootAssets);
        ListView records = history.findViewById(R.id.listView);
        // The history lists records newest first, as CashOnHandRecord.compareTo orders them. Each
        // row shows its signed change and the balance after it.
        String[][] rows = {{"Received", "+$50", "$5,650"}, {"Paid", "-$100", "$5,600"},
                {"Received Pay Check", "+$2,450", "$5,700"}};
        assertEquals(rows.length, records.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            View row = records.getAdapter().getView(i, null, records);
            assertEquals(rows[i][0], text(row, R.id.labelName));
            assertEquals(rows[i][1], text(row, R.id.labelAuxilliary));
            assertEquals(rows[i][2], text(row, R.id.labelAuxilliary2));
            // Only the second row, the payment, is red; the receipts are green.
            int color = game.getResources().getColor(i == 1 ? R.color.red_money : R.color.green_money);
            assertEquals(color, ((TextLabel) row.findViewById(R.id.labelAuxilliary)).getTextColor());
        }
    }

    @Test
    public void negativePayCheckLowersCashFromAdjustCashOnHand() throws Exception {
        // A custom profession is used here so that the pay check can fall below zero.
        startApp();
        NewGameActivity newGame = openNewGame();
        pickProfession(newGame, "Make My Own Profession");
        type(newGame, R.id.fieldProfessionName, "Intern");
        type(newGame, R.id.fieldSalary, "1000");
        type(newGame, R.id.fieldTaxes, "900");
        type(newGame, R.id.fieldOtherExpenses, "400");
        type(newGame, R.id.fieldExpensePerChild, "100");
        game = openGameAfter(newGame, enterPlayerAndStart(newGame, "Kim", false));

        View cash = openAssetMenu(game, R.id.menuItemAdjustCashOnHand);
        // Pay check = 1000 - 900 - 400 = -300; the 100 per-child figure is not in it.
        assertEquals("-$300", text(cash, R.id.labelPayCheck));
        click(cash, R.id.buttonCollectPayCheck);
        // Collecting a negative pay check is allowed. Cash on hand then reads -300 on the cash
        // screen, in the stored records and in the game header.
        settle(2600);
        assertEquals("-$300", text(cash, R.id.labelCashOnHand));
        assertEquals(-300, player().calculateCashOnHand());
        assertEquals("-$300", text(game, R.id.labelCashOnHand));
    }
}
