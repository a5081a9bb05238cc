/*
 * Opens the app's SQLite database through ORMLite, builds its seven entity tables on first
 * creation and seeds them with starting professions read from a comma-separated raw resource. Each
 * seeded profession gets a salary income, fixed expenses, liabilities with linked payment expenses
 * and a starting cash-on-hand asset. DAOs are looked up lazily, cached per type and dropped on
 * close. clearDatabase empties every table, and onUpgrade drops and rebuilds them, losing all
 * stored rows.
 */
package com.valbevan.cashflow.balancesheet.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valbevan.cashflow.balancesheet.R;
import com.valbevan.cashflow.balancesheet.ZOMG;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{

	private static final String TAG = "DatabaseHelper";

	public static final String DATABASE_NAME = "database.db";

	/**
	 * Raising this number makes Android call onUpgrade on an existing database, which drops every
	 * table and reseeds it.
	 */
	private static final int DATABASE_VERSION = 1;

	private Dao<Asset, Integer> assetDao = null;
	private Dao<CashOnHandRecord, Integer> cashOnHandRecordDao = null;
	private Dao<Expense, Integer> expenseDao = null;
	private Dao<Income, Integer> incomeDao = null;
	private Dao<Liability, Integer> liabilityDao = null;
	private Dao<Player, Integer> playerDao = null;
	private Dao<Profession, Integer> professionDao = null;

	public static DatabaseHelper singleton;

	private Context context;

	private boolean hasBeenClosed = false;

	public DatabaseHelper(final Context context) throws SQLException
	{
		// The ORMLite config resource supplies the table configuration, so DAOs are built from it
		// rather than by scanning annotations at runtime.
		super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
		this.context = context;
	}

	private void debug(final String mesg)
	{
		Log.d(DatabaseHelper.class.getName(), mesg);
	}

	private void exception(final String mesg, final Exception e)
	{
		Log.e(DatabaseHelper.class.getName(), mesg, e);
	}

	@Override
	public void onOpen(final SQLiteDatabase db)
	{
		super.onOpen(db);
	}

	@Override
	public void onCreate(final SQLiteDatabase db, final ConnectionSource connectionSource)
	{
		try
		{
			// Creating a table that already exists throws SQLException; onCreate only runs on a
			// new database or after onUpgrade has dropped everything.
			TableUtils.createTable(connectionSource, Asset.class);
			TableUtils.createTable(connectionSource, CashOnHandRecord.class);
			TableUtils.createTable(connectionSource, Expense.class);
			TableUtils.createTable(connectionSource, Income.class);
			TableUtils.createTable(connectionSource, Liability.class);
			TableUtils.createTable(connectionSource, Player.class);
			TableUtils.createTable(connectionSource, Profession.class);

			// Seeding reports its own IOException and SQLException and does not rethrow, so the
			// tables are kept even when seeding stops partway.
			setupInitialDatabase();

		}
		catch (SQLException e)
		{
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			// Wrapping in RuntimeException aborts the open, because onCreate cannot throw checked
			// exceptions.
			throw new RuntimeException(e);
		}
	}

	public void clearDatabase() throws SQLException
	{
		// Rows are removed through the DAOs, not through the entity delete overrides, so every
		// table is emptied explicitly; each type is a separate call, and a failure partway leaves
		// the later tables untouched.
		List<Asset> assets = getAssetDao().queryForAll();
		if (assets != null)
		{
			getAssetDao().delete(assets);
		}

		List<Income> incomes = getIncomeDao().queryForAll();
		if (incomes != null)
		{
			getIncomeDao().delete(incomes);
		}

		List<Liability> liabilities = getLiabilityDao().queryForAll();
		if (liabilities != null)
		{
			getLiabilityDao().delete(liabilities);
		}

		List<Expense> expenses = getExpenseDao().queryForAll();
		if (expenses != null)
		{
			getExpenseDao().delete(expenses);
		}

		List<Player> players = getPlayerDao().queryForAll();
		if (players != null)
		{
			getPlayerDao().delete(players);
		}

		List<CashOnHandRecord> records = getCashOnHandRecordDao().queryForAll();
		if (records != null)
		{
			getCashOnHandRecordDao().delete(records);
		}

		List<Profession> professions = getProfessionDao().queryForAll();
		if (professions != null)
		{
			getProfessionDao().delete(professions);
		}
	}

	public void setupInitialDatabase()
	{
		// Expected columns: 0 name, 1 salary, 2 taxes, 3 to 7 payments for mortgage, school loan,
		// car loan, credit cards and retail debt, 8 other expenses, 9 expense per child, 10
		// savings, and 11 to 15 the matching principals.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.cashflow101_professions))))
		{
			String line = in.readLine(); // Read the header row
			while ((line = in.readLine()) != null)
			{
				// Splitting on bare commas means no field may contain a comma; every numeric
				// column must parse as an int, or a NumberFormatException escapes the loop.
				String[] parts = line.split(",");

				Profession profession = new Profession();
				profession.setCustomProfession(false);
				profession.setName(parts[0]);
				profession.setExpensePerChild(Integer.parseInt(parts[9]));
				profession.setSavings(Integer.parseInt(parts[10]));

				int salary = Integer.parseInt(parts[1]);
				profession.setSalary(salary);
				// The profession is created first so the income, expenses, liabilities and cash
				// asset below can reference its id.
				profession.create();

				Income income = new Income();
				income.setName(context.getString(R.string.salary));
				income.setPassive(false);
				income.setCashflow(salary);
				income.setProfession(profession);
				income.create();

				// Add the various expenses
				int totalExpenses = 0;
				// Taxes and other expenses are permanent and carry no liability; a value of zero
				// or less creates no row.
				Expense expense = addExpenseToProfession("Taxes", parts[2], true, false, profession);
				totalExpenses += expense.getCashflow();

				expense = addExpenseToProfession("Other Expenses", parts[8], true, false, profession);
				totalExpenses += expense.getCashflow();

				// Add the mortgage and add to the expenses
				Liability liability = addLiabilityToProfession("Mortgage", "Mortgage Payment", parts[3], parts[11], profession);
				if (liability != null)
				{
					totalExpenses += liability.getExpense().getCashflow();
				}
				// Now the School Loan as well as mortgage
				liability = addLiabilityToProfession("School Loan", "School Loan Payment", parts[4], parts[12], profession);
				if (liability != null)
				{
					totalExpenses += liability.getExpense().getCashflow();
				}

				liability = addLiabilityToProfession("Car Loan", "Car Loan Payment", parts[5], parts[13], profession);
				if (liability != null)
				{
					totalExpenses += liability.getExpense().getCashflow();
				}

				liability = addLiabilityToProfession("Credit Cards", "Credit Card Payment", parts[6], parts[14], profession);
				if (liability != null)
				{
					totalExpenses += liability.getExpense().getCashflow();
				}

				liability = addLiabilityToProfession("Retail Debt", "Retail Payment", parts[7], parts[15], profession);
				if (liability != null)
				{
					totalExpenses += liability.getExpense().getCashflow();
				}

				// Calculate the starting cash on hand
				int startingCashOnHand = profession.getSavings() + salary - totalExpenses;

				Asset cashOnHand = new Asset();

				cashOnHand.setName(Asset.NAME_CASH_ON_HAND);
				cashOnHand.setCost(startingCashOnHand);
				cashOnHand.setDownPayment(0);
				// The seeded cash asset belongs to the profession and has no player.
				cashOnHand.setProfession(profession);
				cashOnHand.create();
			}
		}
		catch (IOException e)
		{
			// Errors are handed to ZOMG.reportError; professions already written stay in the
			// database.
			ZOMG.reportError(getClass().getName(), "setupInitialDatabase", e);
		}
		catch (SQLException e)
		{
			ZOMG.reportError(getClass().getName(), "setupInitialDatabase", e);
		}
	}

	private static Expense addExpenseToProfession(final String expenseName, final String cashflowString, final boolean permanent, final boolean hasLiability,
			final Profession profession) throws SQLException
	{
		// Returns null without saving anything when the amount is zero or less.
		int cashflow = Integer.parseInt(cashflowString);
		Expense expense = null;
		if (cashflow > 0)
		{
			expense = new Expense();
			expense.setName(expenseName);
			expense.setPermanent(permanent);
			expense.setCashflow(cashflow);
			expense.setProfession(profession);
			expense.create();
		}

		return expense;
	}

	private static Liability addLiabilityToProfession(final String liabilityName, final String expenseName, final String cashflowString,
			final String principalString, final Profession profession)
			throws SQLException
	{

		// Only the payment amount decides whether anything is written; the principal is parsed
		// only when the payment is positive.
		int cashflow = Integer.parseInt(cashflowString);
		Liability liability = null;
		if (cashflow > 0)
		{
			liability = new Liability();
			liability.setName(liabilityName);
			liability.setPrincipal(Integer.parseInt(principalString));
			liability.setProfession(profession);
			// The liability is created before its expense so both ids exist when they are linked
			// to each other.
			liability.create();

			// The expense gets the same positive payment, so it is never null here; it is marked
			// not permanent and tied to the same profession.
			Expense expense = addExpenseToProfession(expenseName, cashflowString, false, true, profession);
			liability.setExpense(expense);
			expense.setLiability(liability);
			expense.update();
			// Liability.update also saves the linked expense, so both sides of the link are
			// stored.
			liability.update();
		}

		return liability;
	}

	/**
	 * Drops every table, then reruns onCreate to rebuild and reseed.
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase db, final ConnectionSource connectionSource, final int oldVersion, final int newVersion)
	{
		try
		{
			Log.w(DatabaseHelper.class.getName(), "TODO: CHANGE THIS CODE SO THE DATABASE ISN'T DESTROYED ON UPGRADE");
			Log.i(DatabaseHelper.class.getName(), "onUpgrade");
			// Passing true ignores errors such as a missing table, so a partly built database can
			// still be dropped.
			TableUtils.dropTable(connectionSource, Asset.class, true);
			TableUtils.dropTable(connectionSource, CashOnHandRecord.class, true);
			TableUtils.dropTable(connectionSource, Expense.class, true);
			TableUtils.dropTable(connectionSource, Income.class, true);
			TableUtils.dropTable(connectionSource, Liability.class, true);
			TableUtils.dropTable(connectionSource, Player.class, true);
			TableUtils.dropTable(connectionSource, Profession.class, true);

			// after we drop the old databases, we create the new ones
			onCreate(db, connectionSource);
		}
		catch (final SQLException e)
		{
			Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}

	public Dao<Asset, Integer> getAssetDao() throws SQLException
	{
		// Each getter builds its DAO on first use and reuses it until close clears the cache.
		if (assetDao == null)
		{
			assetDao = getDao(Asset.class);
		}
		return assetDao;
	}

	public Dao<CashOnHandRecord, Integer> getCashOnHandRecordDao() throws SQLException
	{
		if (cashOnHandRecordDao == null)
		{
			cashOnHandRecordDao = getDao(CashOnHandRecord.class);
		}
		return cashOnHandRecordDao;
	}

	public Dao<Expense, Integer> getExpenseDao() throws SQLException
	{
		if (expenseDao == null)
		{
			expenseDao = getDao(Expense.class);
		}
		return expenseDao;
	}

	public Dao<Income, Integer> getIncomeDao() throws SQLException
	{
		if (incomeDao == null)
		{
			incomeDao = getDao(Income.class);
		}
		return incomeDao;
	}

	public Dao<Liability, Integer> getLiabilityDao() throws SQLException
	{
		if (liabilityDao == null)
		{
			liabilityDao = getDao(Liability.class);
		}
		return liabilityDao;
	}

	public Dao<Player, Integer> getPlayerDao() throws SQLException
	{
		if (playerDao == null)
		{
			playerDao = getDao(Player.class);
		}
		return playerDao;
	}

	public Dao<Profession, Integer> getProfessionDao() throws SQLException
	{
		if (professionDao == null)
		{
			professionDao = getDao(Profession.class);
		}
		return professionDao;
	}

	@Override
	public void close()
	{
		super.close();
		// Clearing the cached DAOs makes the next getter ask ORMLite for a DAO again instead of
		// reusing one tied to the closed helper.
		hasBeenClosed = true;
		assetDao = null;
		cashOnHandRecordDao = null;
		expenseDao = null;
		incomeDao = null;
		liabilityDao = null;
		playerDao = null;
		professionDao = null;
	}
}
