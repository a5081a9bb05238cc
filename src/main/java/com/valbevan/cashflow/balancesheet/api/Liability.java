/*
 * Stores one liability, a named principal owed by a player or a profession, with an optional
 * expense for its payment. Update and delete act on the liability row first and then on that
 * expense, and setPlayer passes the player to it in memory. Liabilities sort by principal, largest
 * first.
 */
package com.valbevan.cashflow.balancesheet.api;

import com.valbevan.cashflow.balancesheet.CashflowBalanceSheetActivity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

@DatabaseTable
public class Liability extends BaseEntity<Liability, Integer> implements Comparable<Liability>
{

	public static final String NAME_BANK_LOAN = "Bank Loan";

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(foreign = true)
	private Player player;

	@DatabaseField(foreign = true)
	private Profession profession;

	@DatabaseField
	private String name;

	@DatabaseField
	private int principal;

	/**
	 * The payment expense is loaded one level deep when a liability is read, so getExpense returns
	 * its fields without a refresh.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
	private Expense expense;

	public Liability() throws SQLException
	{
		setDao(CashflowBalanceSheetActivity.getDatabaseHelper().getLiabilityDao());
	}

	public Liability(final Liability existing) throws SQLException
	{
		this();
		this.name = new String(existing.getName());
		this.principal = existing.getPrincipal();

		// The row is created first so the copied expense has an id to point back to; player and
		// profession are not copied.
		this.create();

		Expense existingExpense = existing.getExpense();
		if (existingExpense != null)
		{
			// The Expense copy constructor saves the new expense itself; update then stores the
			// link on both rows.
			expense = new Expense(existingExpense);
			expense.setLiability(this);
			expense.update();
			setExpense(expense);
			update();
		}
	}

	public boolean isBankLoan()
	{
		// A bank loan is recognised only by this exact name.
		return NAME_BANK_LOAN.equals(name);
	}

	public int getPrincipal()
	{
		return principal;
	}

	public void setPrincipal(final int principal)
	{
		this.principal = principal;
	}

	public String getName()
	{
		return name;
	}

	public void setName(final String name)
	{
		this.name = name;
	}

	public Player getPlayer()
	{
		return player;
	}

	public void setPlayer(final Player player) throws SQLException
	{
		this.player = player;
		if (expense != null)
		{
			expense.setPlayer(player);
		}
	}

	public Expense getExpense()
	{
		return expense;
	}

	public void setExpense(final Expense expense)
	{
		this.expense = expense;
	}

	public Profession getProfession()
	{
		return profession;
	}

	public void setProfession(final Profession profession)
	{
		this.profession = profession;
	}

	public int getId()
	{
		return id;
	}

	@Override
	public int update() throws SQLException
	{
		int result = super.update();

		if (expense != null)
		{
			expense.update();
		}

		return result;
	}

	@Override
	public int delete() throws SQLException
	{
		int result = super.delete();

		if (expense != null)
		{
			expense.delete();
		}

		return result;
	}

	@Override
	public int compareTo(final Liability another)
	{
		// Example: principal 80000 sorts before 5000; equal principals give 0.
		return (principal > another.principal) ? -1 : ((principal < another.principal) ? 1 : 0);
	}

	@Override
	public boolean equals(final Object o)
	{
		boolean equal = true;

		if (this == o)
		{
			equal = true;
		}
		else if (!(o instanceof Liability))
		{
			equal = false;
		}
		else
		{
			Liability other = (Liability)o;

			// Equality and hashCode use the generated id only, so liabilities not yet created, all
			// with id 0, are equal.
			if (id != other.id)
			{
				equal = false;
			}
		}
		return equal;
	}

	@Override
	public int hashCode()
	{
		return id;
	}
}
