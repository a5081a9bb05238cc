/*
 * Stores one expense, an amount of cashflow that can belong to a player or a profession and may be
 * the payment of a liability. Its foreign references are not auto-refreshed, so a loaded expense
 * holds only their ids until they are refreshed; toString refreshes the player before printing its
 * name. Expenses sort by amount, largest first, and are equal when their ids match.
 */
package com.valbevan.cashflow.balancesheet.api;

import com.valbevan.cashflow.balancesheet.CashflowBalanceSheetActivity;
import com.valbevan.cashflow.balancesheet.ZOMG;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

@DatabaseTable
public class Expense extends BaseEntity<Expense, Integer> implements Comparable<Expense>
{
	public static final String NAME_CHILD = "Child";

	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * Without foreignAutoRefresh these references carry only an id after a query; their other
	 * fields stay unset until refreshed.
	 */
	@DatabaseField(foreign = true)
	private Liability liability;

	@DatabaseField(foreign = true)
	private Player player;

	@DatabaseField(foreign = true)
	private Profession profession;

	@DatabaseField
	private boolean isPermanent;

	@DatabaseField
	private String name;

	@DatabaseField
	private int cashflow;

	public Expense() throws SQLException
	{
		setDao(CashflowBalanceSheetActivity.getDatabaseHelper().getExpenseDao());
	}

	/**
	 * Copies only permanence, name and cashflow and saves a new row at once; the links to
	 * liability, player and profession are left for the caller to set.
	 */
	public Expense(final Expense existing) throws SQLException
	{
		this();
		this.isPermanent = existing.isPermanent();
		this.name = new String(existing.getName());
		this.cashflow = existing.getCashflow();

		this.create();
	}

	@Override
	public String toString()
	{
		StringBuilder s = new StringBuilder();
		s.append("Expense (\"").append(name).append("\", ").append(cashflow).append((isPermanent) ? ", permanent" : "").append(")");
		if (liability != null)
		{
			s.append(" for Liability(\"").append(liability.getName()).append("\")");
		}

		if (player != null)
		{
			try
			{
				// A failed refresh is reported and logged, and the player's name as then held is
				// still appended.
				player.refresh();
			}
			catch (SQLException e)
			{
				ZOMG.reportError(getClass().getName(), "toString", e);
				exception("Unable to refresh Player", e);
			}
			s.append(" for Player(\"").append(player.getName()).append("\")");
		}
		else if (profession != null)
		{
			s.append(" for Profession(\"").append(profession.getName()).append("\")");
		}

		return s.toString();
	}

	public boolean isChildExpense()
	{
		// The name must be set, as calling equals on a null name throws NullPointerException.
		return name.equals(NAME_CHILD);
	}

	public boolean isPermanent()
	{
		return isPermanent;
	}

	public void setPermanent(final boolean isPermanent)
	{
		this.isPermanent = isPermanent;
	}

	public int getCashflow()
	{
		return cashflow;
	}

	public void setCashflow(final int cashflow)
	{
		this.cashflow = cashflow;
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

	public void setPlayer(final Player player)
	{
		this.player = player;
	}

	public Liability getLiability()
	{
		return liability;
	}

	public void setLiability(final Liability liability)
	{
		this.liability = liability;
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
	public boolean equals(final Object o)
	{
		boolean equal = true;

		if (this == o)
		{
			equal = true;
		}
		else if (!(o instanceof Expense))
		{
			equal = false;
		}
		else
		{
			Expense expense = (Expense)o;

			if (id != expense.id)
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

	@Override
	public int compareTo(final Expense other)
	{
		// Larger cashflow sorts first, so 500 precedes 200; equal amounts fall back to name order,
		// so two at 300 named Car and Taxes put Car first. Names must be non-null for ties.
		return (cashflow < other.cashflow) ? 1 : ((cashflow == other.cashflow) ? name.compareTo(other.name) : -1);
	}
}
