package com.valbevan.cashflow.balancesheet.api;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

/**
 * Writes the ORMLite config file for the database entities.
 */
public class DatabaseConfigUtil extends OrmLiteConfigUtil
{

	/**
	 * Standalone program. Writes the table config to ormlite_config.txt in the working directory.
	 */
	public static void main(final String[] args) throws Exception
	{
		System.out.println("Starting ormlite_config.txt");
		writeConfigFile("ormlite_config.txt");
		System.out.println("done");
	}
}
