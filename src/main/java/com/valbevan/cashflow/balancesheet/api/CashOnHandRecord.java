/*
 * Maps one cash-on-hand change to an ORMLite table row with a generated id and a foreign link to
 * its player. The no-arg constructor, which ORMLite also calls when loading rows, binds the entity
 * to the record DAO, and the setters fill it in before it is stored. compareTo sorts records
 * newest first, so the minimum of a collection is the latest record.
 */
package com.valbevan.cashflow.balancesheet.api;

import com.valbevan.cashflow.balancesheet.CashflowBalanceSheetActivity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Date;

/**
 * One change of a player's cash on hand: what it was for, how much, and the balance after it.
 */
@DatabaseTable
public class CashOnHandRecord extends BaseEntity<CashOnHandRecord, Integer> implements Comparable<CashOnHandRecord>
{
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(foreign = true)
	private Player player;

	@DatabaseField
	private String name;

	@DatabaseField
	private int changeAmount;

	@DatabaseField
	private int totalAmountAfterChange;

	@DatabaseField
	private Date creationDate;

	public CashOnHandRecord() throws SQLException
	{
		// Every record, including each one ORMLite builds while loading rows, takes its DAO from
		// the activity's shared database helper.
		setDao(CashflowBalanceSheetActivity.getDatabaseHelper().getCashOnHandRecordDao());
	}

	public String getName()
	{
		return name;
	}

	public void setName(final String name)
	{
		this.name = name;
	}

	public int getChangeAmount()
	{
		return changeAmount;
	}

	public void setChangeAmount(final int changeAmount)
	{
		this.changeAmount = changeAmount;
	}

	public int getTotalAmountAfterChange()
	{
		return totalAmountAfterChange;
	}

	public void setTotalAmountAfterChange(final int totalAmountAfterChange)
	{
		this.totalAmountAfterChange = totalAmountAfterChange;
	}

	public void setPlayer(final Player player)
	{
		this.player = player;
	}

	public void setCreationDate(final Date creationDate)
	{
		this.creationDate = creationDate;
	}

	/**
	 * Newest first. Records made within the same millisecond keep their creation order, newest first.
	 */
	@Override
	public int compareTo(final CashOnHandRecord other)
	{
		int result = other.creationDate.compareTo(creationDate);
		// Equal dates fall back to the generated ids: for ids 3 and 5, other.id - id is 2 for the
		// record with id 3, which puts id 5 first.
		return (result != 0) ? result : (other.id - id);
	}
}
