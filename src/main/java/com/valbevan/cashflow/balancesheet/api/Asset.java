/*
 * Persists one balance-sheet asset through ORMLite and keeps its optional income row in step with
 * it. setPlayer and setProfession pass the owner on to the income, and update and delete act on
 * the income after the asset's own row. An asset named "Cash On Hand" is the player's cash:
 * changeCashOnHand adjusts its cost, saves it, notifies BalanceSheetController and writes a
 * CashOnHandRecord. Sorting puts cash first, then larger amounts still owed.
 */
package com.valbevan.cashflow.balancesheet.api;

import com.valbevan.cashflow.balancesheet.BalanceSheetController;
import com.valbevan.cashflow.balancesheet.CashflowBalanceSheetActivity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Date;

@DatabaseTable
public class Asset extends BaseEntity<Asset, Integer> implements Comparable<Asset>
{
	public static final String NAME_CASH_ON_HAND = "Cash On Hand";

	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * Auto-refresh loads the referenced player, profession or income one level deep when an asset
	 * is read, so getIncome can be used without a refresh.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
	private Player player;

	@DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
	private Profession profession;

	@DatabaseField
	private String name;

	@DatabaseField
	private int cost;

	@DatabaseField
	private int downPayment;

	@DatabaseField
	private int numShares;

	@DatabaseField
	private Type assetType;

	@DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
	private Income income;

	public static enum Type
	{
		REAL_ESTATE, STOCK, BUSINESS, PERSONAL_PROPERTY;
	}

	/**
	 * Every instance binds to the asset DAO from the activity's database helper, so create,
	 * update, refresh and delete work on the object directly.
	 */
	public Asset() throws SQLException
	{
		setDao(CashflowBalanceSheetActivity.getDatabaseHelper().getAssetDao());
	}

	public Asset(final Asset existing) throws SQLException
	{
		this();
		// Player and profession are not copied, so the copy starts with no owner.
		this.name = existing.getName();
		this.cost = existing.getCost();
		this.downPayment = existing.getDownPayment();
		this.numShares = existing.getNumShares();
		this.assetType = existing.assetType;

		// Creating the row first gives this asset its generated id, which the copied income needs
		// before it can point back to it.
		this.create();

		Income existingIncome = existing.getIncome();
		if (existingIncome != null)
		{
			income = new Income(existingIncome);
			income.setAsset(this);
			income.update();
			setIncome(income);
			// Stores the income link on this row; the overridden update also saves the income
			// again.
			this.update();
		}

		// Reloads the row so the fields and auto-refreshed references match the database.
		this.refresh();
	}

	@Override
	public String toString()
	{
		StringBuilder s = new StringBuilder();
		s.append("Asset(").append(name).append(")").append("\n");
		s.append("\t").append("cost=").append(cost).append("\n");
		s.append("\t").append("downPayment=").append(downPayment).append("\n");
		s.append("\t").append("numShares=").append(numShares).append("\n");

		return s.toString();
	}

	/**
	 * Changes how much cash you have on hand and records the change.
	 * Returns null if this asset is not the cash on hand.
	 */
	public CashOnHandRecord changeCashOnHand(final int changeAmount, final String name) throws SQLException
	{
		CashOnHandRecord record = null;
		// For any other asset nothing is changed or saved and null is returned. Example: cost 3000
		// and changeAmount -500 leave cost 2500 and a record of -500 with total 2500.
		if (isCashOnHand())
		{
			this.cost += changeAmount;
			update();
			// The controller is told only after the new cost has been saved.
			BalanceSheetController.getController().notifyAssetChanged(this);

			record = new CashOnHandRecord();
			record.setName(name);
			record.setChangeAmount(changeAmount);
			record.setTotalAmountAfterChange(getCost());
			record.setPlayer(getPlayer());
			record.setCreationDate(new Date());
			record.create();
		}
		return record;
	}

	public int getId()
	{
		return id;
	}

	public Type getAssetType()
	{
		return assetType;
	}

	public void setAssetType(final Type assetType)
	{
		this.assetType = assetType;
	}

	public int getCost()
	{
		return cost;
	}

	public void setCost(final int cost)
	{
		this.cost = cost;
	}

	public int getDownPayment()
	{
		return downPayment;
	}

	public void setDownPayment(final int downPayment)
	{
		this.downPayment = downPayment;
	}

	public String getName()
	{
		return name;
	}

	public void setName(final String name)
	{
		this.name = name;
	}

	public boolean isCashOnHand()
	{
		// Cash is recognised only by this exact name, so renaming the asset ends its special
		// handling in changeCashOnHand and compareTo.
		return NAME_CASH_ON_HAND.equals(name);
	}

	public int getNumShares()
	{
		return numShares;
	}

	public void setNumShares(final int numShares)
	{
		this.numShares = numShares;
	}

	public Income getIncome()
	{
		return income;
	}

	public void setIncome(final Income income)
	{
		this.income = income;
	}

	public Player getPlayer()
	{
		return player;
	}

	public void setPlayer(final Player player)
	{
		this.player = player;
		// Only the in-memory income changes here; nothing is saved until update is called.
		if (income != null)
		{
			income.setPlayer(player);
		}
	}

	public Profession getProfession()
	{
		return profession;
	}

	public void setProfession(final Profession profession)
	{
		this.profession = profession;
		if (income != null)
		{
			income.setProfession(profession);
		}
	}

	@Override
	public int update() throws SQLException
	{
		// The asset row is written first, then the income, so a failure on the income leaves the
		// asset already saved.
		int result = super.update();

		if (income != null)
		{
			income.update();
		}

		return result;
	}

	@Override
	public int delete() throws SQLException
	{
		int result = super.delete();

		if (income != null)
		{
			income.delete();
		}

		return result;
	}

	@Override
	public int compareTo(final Asset another)
	{
		// Cash on hand sorts before every other asset, and two cash assets compare equal.
		int result = 0;
		if (this.isCashOnHand())
		{
			if (!another.isCashOnHand())
			{
				result = -1;
			}
		}
		else
		{
			if (another.isCashOnHand())
			{
				result = 1;
			}
			else
			{
				// Other assets sort by the amount still owed, cost minus down payment, largest
				// first: cost 100000 with 20000 down (80000) comes before cost 50000 with 5000
				// down (45000). Equal amounts give 0.
				int thisLiability = cost - downPayment;
				int otherLiability = another.cost - another.downPayment;
				if (thisLiability > otherLiability)
				{
					result = -1;
				}
				else if (thisLiability < otherLiability)
				{
					result = 1;
				}
			}
		}
		return result;
	}

	@Override
	public boolean equals(final Object o)
	{
		boolean equal = true;

		if (this == o)
		{
			equal = true;
		}
		else if (!(o instanceof Asset))
		{
			equal = false;
		}
		else
		{
			Asset asset = (Asset)o;

			// Identity is the generated id alone, so two assets not yet created both have id 0 and
			// are equal; hashCode uses the same id to stay consistent.
			if (id != asset.id)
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
