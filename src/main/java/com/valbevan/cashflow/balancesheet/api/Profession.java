/*
 * Stores a reusable starting template: a profession's name, its summary figures and eagerly loaded
 * collections of assets, liabilities, incomes and expenses. Player.importDataFromProfession reads
 * the name, expensePerChild, numChildren and the four collections to start a new player. Salary,
 * savings, taxes and other expense are kept here but are not read by that import. Professions sort
 * by name through compareTo.
 */
package com.valbevan.cashflow.balancesheet.api;

import com.valbevan.cashflow.balancesheet.CashflowBalanceSheetActivity;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

@DatabaseTable
public class Profession extends BaseEntity<Profession, Integer> implements Comparable<Profession>
{
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String name; 

    /**
     * Flags a profession as user-defined. Nothing in this class reads it except its getter.
     */
    @DatabaseField
    private boolean isCustomProfession;

    @DatabaseField
    private int expensePerChild;

    @DatabaseField
    private int salary;

    @DatabaseField
    private int savings;

    /**
     * Starting child count. Player.importDataFromProfession copies it, and Player.addChild then
     * caps the count at 3.
     */
    @DatabaseField
    private int numChildren;

    @DatabaseField
    private int otherExpense;

    @DatabaseField
    private int taxesExpense;

    /**
     * The collections are loaded with the profession, so they can be read and copied without a
     * separate query.
     */
    @ForeignCollectionField(eager = true)
    ForeignCollection<Asset> assets;

    @ForeignCollectionField(eager = true)
    ForeignCollection<Liability> liabilities;

    @ForeignCollectionField(eager = true)
    ForeignCollection<Income> incomes;

    @ForeignCollectionField(eager = true)
    ForeignCollection<Expense> expenses;

    /**
     * Wires the profession DAO at construction, so create, update and delete from the base class
     * act on the profession table.
     */
    public Profession() throws SQLException
    {
        setDao(CashflowBalanceSheetActivity.getDatabaseHelper().getProfessionDao());
    }

    public boolean isCustomProfession()
    {
        return isCustomProfession;
    }

    public void setCustomProfession(boolean isCustomProfession)
    {
        this.isCustomProfession = isCustomProfession;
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

    public int getSavings()
    {
        return savings;
    }

    public void setSavings(int savings)
    {
        this.savings = savings;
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

    public ForeignCollection<Asset> getAssets()
    {
        return assets;
    }

    /**
     * Replaces the loaded collection reference on this object only. Nothing is written until the
     * entity is saved.
     */
    public void setAssets(ForeignCollection<Asset> assets)
    {
        this.assets = assets;
    }

    public ForeignCollection<Liability> getLiabilities()
    {
        return liabilities;
    }

    public void setLiabilities(ForeignCollection<Liability> liabilities)
    {
        this.liabilities = liabilities;
    }

    public ForeignCollection<Income> getIncomes()
    {
        return incomes;
    }

    public void setIncomes(ForeignCollection<Income> incomes)
    {
        this.incomes = incomes;
    }

    public ForeignCollection<Expense> getExpenses()
    {
        return expenses;
    }

    public void setExpenses(ForeignCollection<Expense> expenses)
    {
        this.expenses = expenses;
    }

    public int getId()
    {
        return id;
    }

    /**
     * Orders professions by name using String.compareTo, which is case-sensitive, so "doctor"
     * sorts after "Teacher". Both names must be non-null, or a NullPointerException is thrown.
     */
    @Override
    public int compareTo(Profession otherProfession)
    {
        return name.compareTo(otherProfession.name);
    }
}
