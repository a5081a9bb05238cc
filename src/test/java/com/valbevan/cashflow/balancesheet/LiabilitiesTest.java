/*
 * Covers the Liabilities tab: listing, adding bank loans and other liabilities, paying them off
 * and editing them. The private helpers open the tab, push the add, details or edit view onto the
 * liabilities root and fill in its fields. Each test then checks the stored player, the labels and
 * both lists, so a change to a liability has to reach cash on hand, total expenses and the
 * income/expense rows together. Every test sets the game field first, and the helpers rely on
 * that.
 */
package com.valbevan.cashflow.balancesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.valbevan.cashflow.balancesheet.api.Liability;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

public class LiabilitiesTest extends AppTest {

    // Software Developer: expenses 3750, cash on hand 3250; loans: Mortgage 88000 (800 a month),
    // School Loan 20000 (100), Car Loan 7000 (140), Credit Cards 3500 (110), Retail Debt 1000 (50)
    private GameActivity game;

    /**
     * Each lookup goes through the game field, so the helpers only work after a test has set it.
     */
    private View root() {
        return game.findViewById(R.id.viewRootLiabilities);
    }

    private ListView liabilityList() {
        return root().findViewById(R.id.listView);
    }

    private ListView expenseList() {
        return game.findViewById(R.id.fragmentIncomeExpenses).findViewById(R.id.listView);
    }

    /**
     * Searches the stored player by exact name and returns the first match, or null once a
     * liability has been paid off or renamed.
     */
    private static Liability liability(String name) throws Exception {
        for (Liability l : player().getLiabilities()) {
            if (name.equals(l.getName())) {
                return l;
            }
        }
        return null;
    }

    private View openAdd() {
        click(game, R.id.buttonTabBarLiabilities);
        click(root(), R.id.buttonAdd);
        return pushed(game, R.id.viewRootLiabilities);
    }

    /**
     * A bank loan is entered as a number of thousands; the payment comes out at a tenth of the
     * principal, for example 5 gives 5000 and 500.
     */
    private void addBankLoan(int thousands) {
        View add = openAdd();
        type(add, R.id.fieldBankLoanNumberOfThousands, String.valueOf(thousands));
        click(add, R.id.buttonSave);
    }

    /**
     * Switching the radio shows the free-form fields; principal and payment are typed as given, so
     * a zero or blank payment can be tested.
     */
    private void addOtherLiability(String name, int principal, int payment) {
        View add = openAdd();
        click(add, R.id.radioOtherLiability);
        type(add, R.id.fieldLiabilityName, name);
        type(add, R.id.fieldLiabilityPrincipal, String.valueOf(principal));
        type(add, R.id.fieldLiabilityPayment, String.valueOf(payment));
        click(add, R.id.buttonSave);
    }

    /**
     * Rows are found by their shown name and tapped; the view returned is the details screen
     * pushed over the list.
     */
    private View openDetails(String name) {
        click(game, R.id.buttonTabBarLiabilities);
        tapRow(liabilityList(), rowOf(liabilityList(), name));
        return pushed(game, R.id.viewRootLiabilities);
    }

    @Test
    public void tabListsLiabilitiesLargestFirstAndOpensThem() throws Exception {
        game = newGame("Software Developer", "Lu", false);
        click(game, R.id.buttonTabBarLiabilities);
        String[] names = {"Mortgage", "School Loan", "Car Loan", "Credit Cards", "Retail Debt"};
        String[] principals = {"$88,000", "$20,000", "$7,000", "$3,500", "$1,000"};
        assertEquals(names.length, liabilityList().getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            // Rows run from the largest principal down, 88000 to 1000, with the principal in the
            // row's auxiliary label.
            View row = liabilityList().getAdapter().getView(i, null, liabilityList());
            assertEquals(names[i], text(row, R.id.labelName));
            assertEquals(principals[i], text(row, R.id.labelAuxilliary));
        }

        View details = openDetails("Mortgage");
        assertEquals("Mortgage", text(details, R.id.labelName));
        assertEquals("$88,000", text(details, R.id.labelPrincipal));
        assertEquals("$800", text(details, R.id.labelPayment));
        // 800 a month on 88000 is shown as a 10 % rate.
        assertEquals("10 %", text(details, R.id.labelInterestRate));
        assertEquals("$3,250", text(details, R.id.labelCashOnHand2));
        click(details, R.id.buttonBack);
        // Back removes the details view from the hierarchy instead of hiding it.
        assertNull(details.getParent());

        View add = openAdd();
        assertTrue(add.findViewById(R.id.fieldBankLoanNumberOfThousands).isShown());
    }

    @Test
    public void addingABankLoanOrAnotherLiability() throws Exception {
        game = newGame("Software Developer", "Lu", false);
        View add = openAdd();
        // Save stays disabled while the amount is empty or zero.
        assertFalse(add.findViewById(R.id.buttonSave).isEnabled());
        type(add, R.id.fieldBankLoanNumberOfThousands, "0");
        assertFalse(add.findViewById(R.id.buttonSave).isEnabled());
        type(add, R.id.fieldBankLoanNumberOfThousands, "5");
        assertEquals("$5,000", text(add, R.id.labelBankLoanPrincipal));
        assertEquals("$500", text(add, R.id.labelBankLoanPayment));
        click(add, R.id.buttonSave);
        assertNull(add.getParent());

        Liability loan = liability("Bank Loan");
        assertEquals(5000, loan.getPrincipal());
        assertEquals(500, loan.getExpense().getCashflow());
        // A bank loan adds its principal to cash: 3250 + 5000 = 8250, and expenses rise 3750 + 500
        // = 4250.
        assertEquals(8250, player().calculateCashOnHand());
        assertEquals("$8,250", text(game, R.id.labelCashOnHand));
        assertEquals("Bank Loan 5000", lastRecord());
        assertEquals("$4,250", text(game, R.id.labelTotalExpenses));
        assertEquals(1, count(expenseList(), "Bank Loan"));
        // The 5000 loan sorts after the 7000 car loan and before the 3500 credit cards.
        assertEquals("Bank Loan", rowText(liabilityList(), 3)); // after the 7000 car loan

        add = openAdd();
        click(add, R.id.radioOtherLiability);
        assertFalse(add.findViewById(R.id.buttonSave).isEnabled());
        type(add, R.id.fieldLiabilityName, "Boat Loan");
        type(add, R.id.fieldLiabilityPrincipal, "12000");
        // Save needs all three fields, so a name and principal without a payment are not enough.
        assertFalse(add.findViewById(R.id.buttonSave).isEnabled());
        type(add, R.id.fieldLiabilityPayment, "240");
        click(add, R.id.buttonSave);
        assertEquals(240, liability("Boat Loan").getExpense().getCashflow());
        // An other liability adds no cash, so cash on hand stays at 8250.
        assertEquals(8250, player().calculateCashOnHand());
        assertEquals(1, count(expenseList(), "Boat Loan"));

        addOtherLiability("IOU", 300, 0);
        // A zero payment creates no expense, so the IOU appears only among liabilities and
        // expenses stay at 4250 + 240 = 4490.
        assertNull(liability("IOU").getExpense());
        assertEquals(0, count(expenseList(), "IOU"));
        assertEquals(1, count(liabilityList(), "IOU"));
        assertEquals("$4,490", text(game, R.id.labelTotalExpenses));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bankLoanIsPaidDownInThousandsWithinItsPrincipalAndTheCash() throws Exception {
        game = newGame("Software Developer", "Lu", false);
        addBankLoan(5);
        View details = openDetails("Bank Loan");
        assertUnshrunk(label(details, "Thousands to pay"));
        // With nothing selected, minus and Pay are disabled while Quick Pay is not.
        assertFalse(details.findViewById(R.id.buttonBankLoanPayOffMinus).isEnabled());
        assertFalse(details.findViewById(R.id.buttonPay).isEnabled());
        assertTrue(details.findViewById(R.id.buttonQuickPay).isEnabled());
        for (int i = 0; i < 5; i++) {
            click(details, R.id.buttonBankLoanPayOffPlus);
        }
        // Plus stops at 5, the principal in thousands; the test also expects Quick Pay to be
        // disabled at that point.
        assertFalse(details.findViewById(R.id.buttonBankLoanPayOffPlus).isEnabled());
        assertFalse(details.findViewById(R.id.buttonQuickPay).isEnabled());
        assertEquals("5", text(details, R.id.labelBankLoanNumberOfThousands));
        assertEquals("$5,000", text(details, R.id.labelBankLoanPayOffAmount));
        // Paying all 5000 from 8250 would leave 3250.
        assertEquals("$3,250", text(details, R.id.labelCashLeft));
        for (int i = 0; i < 3; i++) {
            click(details, R.id.buttonBankLoanPayOffMinus);
        }
        assertEquals("$2,000", text(details, R.id.labelBankLoanPayOffAmount));
        // Paying 2 thousands leaves 3000 owed at 300 a month, cash of 8250 - 2000 = 6250 and
        // expenses of 3750 + 300 = 4050.
        click(details, R.id.buttonPay);
        settleAnimation();
        assertNull(details.getParent());

        Liability loan = liability("Bank Loan");
        assertEquals(3000, loan.getPrincipal());
        assertEquals(300, loan.getExpense().getCashflow());
        assertEquals(6250, player().calculateCashOnHand());
        assertEquals("Paid: Bank Loan -2000", lastRecord());
        assertEquals("$6,250", text(game, R.id.labelCashOnHand));
        assertEquals("$4,050", text(game, R.id.labelTotalExpenses));
        assertEquals("$3,000", text(liabilityList().getAdapter().getView(rowOf(liabilityList(), "Bank Loan"), null,
                liabilityList()), R.id.labelAuxilliary));

        details = openDetails("Bank Loan");
        // Quick Pay clears the remaining 3000, which removes both the liability and its expense
        // row and brings cash back to 3250 and expenses back to 3750.
        click(details, R.id.buttonQuickPay);
        settleAnimation();
        assertNull(liability("Bank Loan"));
        assertEquals(3250, player().calculateCashOnHand());
        assertEquals(0, count(liabilityList(), "Bank Loan"));
        assertEquals(0, count(expenseList(), "Bank Loan"));
        assertEquals("$3,750", text(game, R.id.labelTotalExpenses));

        // a bank loan typed in as another liability may hold part of a thousand
        addOtherLiability("Bank Loan", 2500, 250);
        // Cash is still 3250, since the other-liability entry added none; Quick Pay settles all
        // 2500, leaving 750.
        click(openDetails("Bank Loan"), R.id.buttonQuickPay);
        settleAnimation();
        assertNull(liability("Bank Loan"));
        assertEquals(750, player().calculateCashOnHand());
    }

    @Test
    public void otherLiabilityIsPaidInFullOnlyWhenCashCoversIt() throws Exception {
        game = newGame("Software Developer", "Lu", false);
        View details = openDetails("Mortgage");
        assertFalse(details.findViewById(R.id.buttonPay).isEnabled());
        // Cash left is shown negative, 3250 - 88000, and Pay stays disabled.
        assertEquals("-$84,750", text(details, R.id.labelCashLeft));
        click(details, R.id.buttonBack);

        details = openDetails("Credit Cards");
        assertEquals("$3,500", text(details, R.id.labelOtherPayOffAmount));
        assertFalse(details.findViewById(R.id.buttonPay).isEnabled()); // 3500 > 3250

        // A 1000 bank loan raises cash to 4250; the 7000 car loan is still out of reach, but the
        // 3500 credit cards now fit.
        addBankLoan(1);
        details = openDetails("Car Loan");
        assertFalse(details.findViewById(R.id.buttonPay).isEnabled());
        click(details, R.id.buttonBack);
        details = openDetails("Credit Cards");
        click(details, R.id.buttonPay);
        settleAnimation();
        assertNull(details.getParent());
        assertNull(liability("Credit Cards"));
        // Paying the credit cards also removes their 110 Credit Card Payment expense.
        assertEquals(4250 - 3500, player().calculateCashOnHand());
        assertEquals(0, count(liabilityList(), "Credit Cards"));
        assertEquals(0, count(expenseList(), "Credit Card Payment"));
        assertEquals("$3,740", text(game, R.id.labelTotalExpenses)); // 3750 + 100 - 110
    }

    @Test
    public void editingALiabilityUpdatesItsPaymentEverywhere() throws Exception {
        game = newGame("Software Developer", "Lu", false);
        addBankLoan(5);
        // The edit form opens filled with the current amount in thousands.
        View edit = openEdit(game, openDetails("Bank Loan"), R.id.viewRootLiabilities);
        assertEquals("5", text(edit, R.id.fieldBankLoanNumberOfThousands));
        type(edit, R.id.fieldBankLoanNumberOfThousands, "7");
        assertEquals("$700", text(edit, R.id.labelBankLoanPayment));
        click(edit, R.id.buttonSave);
        assertEquals(7000, liability("Bank Loan").getPrincipal());
        assertEquals(700, liability("Bank Loan").getExpense().getCashflow());
        // 7 thousands gives a 700 payment, so expenses are 3750 + 700 = 4450.
        assertEquals("$4,450", text(game, R.id.labelTotalExpenses));

        click(pushed(game, R.id.viewRootLiabilities), R.id.buttonBack);
        edit = openEdit(game, openDetails("Car Loan"), R.id.viewRootLiabilities);
        assertEquals("140", text(edit, R.id.fieldLiabilityPayment));
        type(edit, R.id.fieldLiabilityName, "Truck Loan");
        // Blanking the payment drops the car loan's expense, so 4450 - 140 = 4310, while the
        // renamed liability stays in the list.
        type(edit, R.id.fieldLiabilityPayment, "");
        click(edit, R.id.buttonSave);
        assertNull(liability("Truck Loan").getExpense());
        assertEquals(0, count(expenseList(), "Car Loan Payment"));
        assertEquals(1, count(liabilityList(), "Truck Loan"));
        assertEquals("$4,310", text(game, R.id.labelTotalExpenses));

        click(pushed(game, R.id.viewRootLiabilities), R.id.buttonBack);
        edit = openEdit(game, openDetails("Truck Loan"), R.id.viewRootLiabilities);
        // Entering a payment again creates a new expense under the liability's new name, so
        // expenses become 4310 + 90 = 4400.
        type(edit, R.id.fieldLiabilityPayment, "90");
        click(edit, R.id.buttonSave);
        assertEquals(90, liability("Truck Loan").getExpense().getCashflow());
        assertEquals(1, count(expenseList(), "Truck Loan"));
        assertEquals("$4,400", text(game, R.id.labelTotalExpenses));
    }
}
