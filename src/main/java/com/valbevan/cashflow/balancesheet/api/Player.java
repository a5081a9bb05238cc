/*
 * Persists one player's balance sheet and keeps its summary figures and its asset, liability,
 * income, expense and cash-history rows in step with the database. A player is set up either from
 * typed-in figures or by copying a stored Profession, and both paths create the player row before
 * any child row that points back to it. Each add or remove method writes the child row, refreshes
 * this player, then tells the shared BalanceSheetController. The calculate methods only sum the
 * eagerly loaded collections and write nothing.
 */
package com.valbevan.cashflow.balancesheet.api;

import com.valbevan.cashflow.balancesheet.BalanceSheetController;
import com.valbevan.cashflow.balancesheet.CashflowBalanceSheetActivity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

@DatabaseTable
public class Player extends BaseEntity<Player, Integer>
{
    /**
     * Returns the first row of the player table, or null when the table is empty, so the code
     * works with a single current player.
     */
    public static Player getCurrentPlayer() throws SQLException
    {
        DatabaseHelper helper = CashflowBalanceSheetActivity.getDatabaseHelper();
        Dao<Player, Integer> dao = helper.getPlayerDao();
        List<Player> existingPlayers = dao.queryForAll();
        if(existingPlayers.size() > 0)
            return existingPlayers.get(0);

        return null;
    }

    public static void removeExistingPlayers() throws SQLException
    {
        // Deletes each player through its own delete(), so that player's assets, incomes,
        // liabilities and expenses go with it.
        List<Player> existingPlayers = CashflowBalanceSheetActivity.getDatabaseHelper().getPlayerDao().queryForAll();
        if(existingPlayers != null)
        {
            for(Player player : existingPlayers)
                player.delete();
        }
    }

    @Override
    public int refresh() throws SQLException
    {
        return super.refresh();
    }


    @DatabaseField(generatedId = true)
    private int id;

    public String toString()
    {
        StringBuilder s = new StringBuilder();
        s.append("Player (").append(name).append(", ").append(professionName).append(")\n");
        s.append("\tsalary=").append(salary).append("\n");
        s.append("\texpensePerChild=").append(expensePerChild).append("\n");
        s.append("\tnumChildren=").append(numChildren).append("\n");
        s.append("\totherExpense=").append(otherExpense).append("\n");
        s.append("\ttaxesExpense=").append(taxesExpense).append("\n");

        if(assets != null)
            s.append("\tnum assets=").append(assets.size()).append("\n");
        if(incomes != null)
            s.append("\tnum incomes=").append(incomes.size()).append("\n");
        if(liabilities != null)
            s.append("\tnum liabilities=").append(liabilities.size()).append("\n");
        if(expenses != null)
            s.append("\tnum expenses=").append(expenses.size()).append("\n");
        return s.toString();
    }

    /**
     * Cost of one child; addChild copies it into each new child expense.
     */
    @DatabaseField
    private int expensePerChild;

    @DatabaseField
    private int salary;

    @DatabaseField
    private int passiveIncomeGoalMultiplier;

    @DatabaseField
    private int numChildren;

    @DatabaseField
    private int otherExpense;

    @DatabaseField
    private int taxesExpense;

    @DatabaseField
    private String name;

    @DatabaseField
    private String auditorName;

    @DatabaseField
    private String professionName;

    /**
     * The eager foreign collections are filled when the player is loaded, so the getters and the
     * calculate methods can walk them without a query of their own.
     */
    @ForeignCollectionField(eager = true)
    ForeignCollection<Asset> assets;

    @ForeignCollectionField(eager = true)
    ForeignCollection<Liability> liabilities;

    @ForeignCollectionField(eager = true)
    ForeignCollection<Income> incomes;

    @ForeignCollectionField(eager = true)
    ForeignCollection<Expense> expenses;

    @ForeignCollectionField(eager = true)
    ForeignCollection<CashOnHandRecord> cashOnHandRecords;

    public Player() throws SQLException
    {
        setDao(CashflowBalanceSheetActivity.getDatabaseHelper().getPlayerDao());
    }

    @Override
    public int delete() throws SQLException
    {
        // The player row is deleted first, and then each child row found in the four loaded
        // collections is deleted one by one.
        int result = super.delete();
        for(Asset item : getAssets())
            item.delete();
        for(Income item : getIncomes())
            item.delete();
        for(Liability item : getLiabilities())
            item.delete();
        for(Expense item : getExpenses())
            item.delete();

        return result;
    }

    /**
     * Adds at most three children: when numChildren is already 3, nothing is saved or sent and
     * null is returned. Otherwise the count is saved and a non-permanent child expense costing
     * expensePerChild is created for this player. For example, with expensePerChild 200 and two
     * children, the count becomes 3 and a 200 expense is added.
     */
    public Expense addChild() throws SQLException
    {
        Expense expense = null;

        if(numChildren < 3)
        {
            numChildren++;
            this.update();

            expense = new Expense();
            expense.setName(Expense.NAME_CHILD);
            expense.setPermanent(false);
            expense.setCashflow(expensePerChild);
            expense.setPlayer(this);
            expense.create();

            // The refresh runs before the controller is notified, so listeners that read this
            // player see the state after the refresh.
            refresh();

            BalanceSheetController.getController().notifyExpenseAdded(expense);
        }

        return expense;
    }

    /**
     * Does nothing when numChildren is 0, so the given expense is then neither deleted nor
     * reported. The caller must pass the child expense it wants removed.
     */
    public void removeChild(Expense childExpense) throws SQLException
    {
        if(numChildren > 0)
        {
            numChildren--;
            this.update();
            childExpense.delete();

            refresh();
            BalanceSheetController.getController().notifyExpenseRemoved(childExpense);
        }
    }

    public void configureWithCustomProfession(String salaryString, String taxesString, String otherExpensesString, String costPerChildString, String professionName) throws SQLException
    {
        this.professionName = professionName;
        // Integer.parseInt throws NumberFormatException on text that is not a whole number. The
        // fields are parsed before create(), so bad input leaves nothing saved.
        this.salary = Integer.parseInt(salaryString);
        this.taxesExpense = Integer.parseInt(taxesString);
        this.otherExpense = Integer.parseInt(otherExpensesString);
        this.expensePerChild = Integer.parseInt(costPerChildString);

        // The player row must exist before the child rows below are created with setPlayer(this).
        this.create();

        // Sets up the starting sheet: a cash-on-hand asset at 0, a Salary income, and Taxes and
        // Other Expenses expenses. For example, salary "3000", taxes "600" and other "900" give a
        // starting paycheck of 3000 - 600 - 900 = 1500.
        Asset asset = new Asset();
        asset.setName(Asset.NAME_CASH_ON_HAND);
        asset.setCost(0);
        asset.setPlayer(this);
        asset.create();

        Income income = new Income();
        income.setName("Salary");
        income.setCashflow(this.salary);
        income.setPlayer(this);
        income.create();

        Expense expense = new Expense();
        expense.setName("Taxes");
        expense.setCashflow(this.taxesExpense);
        expense.setPlayer(this);
        expense.create();

        Expense otherExpense = new Expense();
        otherExpense.setName("Other Expenses");
        otherExpense.setCashflow(this.otherExpense);
        otherExpense.setPlayer(this);
        otherExpense.create();

        refresh();
    }

    public void importDataFromProfession(Profession profession) throws SQLException
    {
        this.professionName = profession.getName();
        this.expensePerChild = profession.getExpensePerChild();
        this.numChildren = profession.getNumChildren();

        // The player row is created first so that the copies below can be attached to it.
        this.create();

        for(Asset existing : profession.getAssets())
        {
            Asset cloned = new Asset(existing);
            cloned.setPlayer(this);
            cloned.update();
        }

        for(Income existing : profession.getIncomes())
        {
            // Only incomes with no linked asset are copied in this loop.
            if(existing.getAsset() == null)
            {
                Income cloned = new Income(existing);
                cloned.setPlayer(this);
                cloned.update();
            }
        }

        for(Liability existing : profession.getLiabilities())
        {
            Liability cloned = new Liability(existing);
            cloned.setPlayer(this);
            cloned.update();
        }

        for(Expense existing : profession.getExpenses())
        {
            // Only expenses with no linked liability are copied in this loop.
            if(existing.getLiability() == null)
            {
                Expense cloned = new Expense(existing);
                cloned.setPlayer(this);
                cloned.update();
            }
        }

        this.refresh();
    }

    /**
     * Returns the first asset that reports itself as cash on hand, or null when there is none.
     */
    public Asset findCashOnHand()
    {
        Asset asset = null;
        for(Asset a : getAssets())
        {
            if(a.isCashOnHand())
            {
                asset = a;
                break;
            }
        }
        return asset;
    }

    /**
     * Adds changeAmount to the cash asset and logs a dated record of the change and the new total.
     * For example, with a cost of 1000 and a change of -250, the cost becomes 750 and the record
     * holds -250 and 750. Returns null, and saves nothing, when there is no cash asset.
     */
    public CashOnHandRecord changeCashOnHand(int changeAmount, String description) throws SQLException
    {
        CashOnHandRecord record = null;

        Asset cashOnHand = findCashOnHand();
        if(cashOnHand != null)
        {
            cashOnHand.setCost(cashOnHand.getCost()+changeAmount);

            record = new CashOnHandRecord();
            record.setName(description);
            record.setChangeAmount(changeAmount);
            record.setTotalAmountAfterChange(cashOnHand.getCost());
            record.setPlayer(this);
            record.setCreationDate(new Date());
            // The record is created before the asset is updated. If the asset update throws, the
            // record is already saved with the new total.
            record.create();

            cashOnHand.update();

            BalanceSheetController.getController().notifyAssetChanged(cashOnHand);
        }

        return record;
    }

    /**
     * Adds up all incomes and subtracts all expenses, whether active or passive. For example,
     * incomes of 3000 and 500 with expenses of 600 and 900 give 2000.
     */
    public int calculatePayCheck()
    {
        int payCheck = 0;

        for(Income income : getIncomes())
            payCheck += income.getCashflow();

        for(Expense expense : getExpenses())
            payCheck -= expense.getCashflow();

        return payCheck;
    }

    /**
     * Returns -1 when no asset is cash on hand, which can't be told apart from a real cash balance
     * of -1.
     */
    public int calculateCashOnHand()
    {
        int cashOnHand = -1;
        for(Asset asset : this.getAssets())
        {
            if(asset.isCashOnHand())
            {
                cashOnHand = asset.getCost();
                break;
            }
        }
        return cashOnHand;
    }

    /**
     * Sums only the incomes that are not passive. calculatePassiveIncome sums the rest, so the two
     * always add up to the total income.
     */
    public int calculateTotalActiveIncome()
    {
        int amount = 0;
        for(Income income : getIncomes())
        {
            if(!income.isPassive())
                amount += income.getCashflow();
        }
        return amount;
    }

    public int calculatePassiveIncome()
    {
        int amount = 0;
        for(Income income : getIncomes())
        {
            if(income.isPassive())
                amount += income.getCashflow();
        }
        return amount;
    }

    public int calculateTotalExpenses()
    {
        int amount = 0;
        for(Expense expense : getExpenses())
            amount += expense.getCashflow();
        return amount;
    }

    public int getExpensePerChild()
    {
        return expensePerChild;
    }

    public void setExpensePerChild(int expensePerChild)
    {
        this.expensePerChild = expensePerChild;
    }

    public int getSalary()
    {
        return salary;
    }

    public void setSalary(int salary)
    {
        this.salary = salary;
    }

    public int getPassiveIncomeGoalMultiplier()
    {
        return passiveIncomeGoalMultiplier;
    }

    public void setPassiveIncomeGoalMultiplier(int passiveIncomeGoalMultiplier)
    {
        this.passiveIncomeGoalMultiplier = passiveIncomeGoalMultiplier;
    }

    public int getNumChildren()
    {
        return numChildren;
    }

    public void setNumChildren(int numChildren)
    {
        this.numChildren = numChildren;
    }

    public int getOtherExpense()
    {
        return otherExpense;
    }

    public void setOtherExpense(int otherExpense)
    {
        this.otherExpense = otherExpense;
    }

    public int getTaxesExpense()
    {
        return taxesExpense;
    }

    public void setTaxesExpense(int taxesExpense)
    {
        this.taxesExpense = taxesExpense;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getAuditorName()
    {
        return auditorName;
    }

    public void setAuditorName(String auditorName)
    {
        this.auditorName = auditorName;
    }

    public String getProfessionName()
    {
        return professionName;
    }

    public void setProfessionName(String professionName)
    {
        this.professionName = professionName;
    }

    public ForeignCollection<Asset> getAssets()
    {
        return assets;
    }


    /**
     * addIncome, addLiability and addExpense follow the same order as this method: attach the
     * item, save it with update(), refresh, then notify the controller.
     */
    public void addAsset(Asset asset) throws SQLException
    {
        asset.setPlayer(this);
        asset.update();

        refresh();
        BalanceSheetController.getController().notifyAssetAdded(asset);
    }

    /**
     * The item is deleted whatever player it belongs to. The remove methods for incomes,
     * liabilities and expenses work the same way.
     */
    public void removeAsset(Asset item) throws SQLException
    {
        item.delete();

        refresh();
        BalanceSheetController.getController().notifyAssetRemoved(item);
    }

    public void addIncome(Income item) throws SQLException
    {
        item.setPlayer(this);
        item.update();

        refresh();
        BalanceSheetController.getController().notifyIncomeAdded(item);
    }

    public void removeIncome(Income item) throws SQLException
    {
        item.delete();

        refresh();
        BalanceSheetController.getController().notifyIncomeRemoved(item);
    }

    public void addLiability(Liability item) throws SQLException
    {
        item.setPlayer(this);
        item.update();

        refresh();
        BalanceSheetController.getController().notifyLiabilityAdded(item);
    }

    public void removeLiability(Liability item) throws SQLException
    {
        item.delete();

        refresh();
        BalanceSheetController.getController().notifyLiabilityRemoved(item);
    }

    public void addExpense(Expense item) throws SQLException
    {
        item.setPlayer(this);
        item.update();

        refresh();
        BalanceSheetController.getController().notifyExpenseAdded(item);
    }

    public void removeExpense(Expense item) throws SQLException
    {
        item.delete();

        refresh();
        BalanceSheetController.getController().notifyExpenseRemoved(item);
    }

    public ForeignCollection<Liability> getLiabilities()
    {
        return liabilities;
    }

    public ForeignCollection<Income> getIncomes()
    {
        return incomes;
    }

    public ForeignCollection<Expense> getExpenses()
    {
        return expenses;
    }

    public int getId()
    {
        return id;
    }

    public ForeignCollection<CashOnHandRecord> getCashOnHandRecords()
    {
        return cashOnHandRecords;
    }
}
