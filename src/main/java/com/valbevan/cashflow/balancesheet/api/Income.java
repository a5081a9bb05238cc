package com.valbevan.cashflow.balancesheet.api;

import com.valbevan.cashflow.balancesheet.CashflowBalanceSheetActivity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Persisted income belonging to a player or a profession. It may be the cash flow of an asset, and
 * it is passive when it does not come from a salary.
 */
@DatabaseTable
public class Income extends BaseEntity<Income, Integer> implements Comparable<Income>
{
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * Foreign fields have no auto-refresh, so only their ids are loaded from the database.
	 */
	@DatabaseField(foreign = true)
	private Asset asset;

	@DatabaseField(foreign = true)
	private Player player;

	@DatabaseField(foreign = true)
	private Profession profession;

	@DatabaseField
	private boolean isPassive;

	@DatabaseField
	private String name;

	@DatabaseField
	private int cashflow;

	public Income() throws SQLException
	{
		setDao(CashflowBalanceSheetActivity.getDatabaseHelper().getIncomeDao());
	}

	/**
	 * Copies only passivity, name and cash flow, without any links, and creates the row at once.
	 */
	public Income(final Income existing) throws SQLException
	{
		this();
		this.isPassive = existing.isPassive();
		this.name = existing.getName();
		this.cashflow = existing.getCashflow();

		this.create();
	}

	public boolean isPassive()
	{
		return isPassive;
	}

	public void setPassive(final boolean isPassive)
	{
		this.isPassive = isPassive;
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

	public Asset getAsset()
	{
		return asset;
	}

	public void setAsset(final Asset asset)
	{
		this.asset = asset;
	}

	public void setPlayer(final Player player)
	{
		this.player = player;
	}

	public void setProfession(final Profession profession)
	{
		this.profession = profession;
	}

	public int getId()
	{
		return id;
	}

	/**
	 * Equality and hash use only the generated id, so a reloaded copy of a row equals the original.
	 */
	@Override
	public boolean equals(final Object o)
	{
		return (this == o) || ((o instanceof Income) && (id == ((Income)o).id));
	}

	@Override
	public int hashCode()
	{
		return id;
	}

	@Override
	public int compareTo(final Income other)
	{
		// Larger cash flow sorts first; equal amounts sort by name.
		return (cashflow < other.cashflow) ? 1 : ((cashflow == other.cashflow) ? name.compareTo(other.name) : -1);
	}
}
