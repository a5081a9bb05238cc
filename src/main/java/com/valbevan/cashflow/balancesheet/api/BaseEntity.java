/*
 * Adds logging helpers, tagged with the runtime subclass name, to ORMLite's BaseDaoEnabled, which
 * lets each entity create, update, refresh and delete itself.
 */
package com.valbevan.cashflow.balancesheet.api;

import android.util.Log;

import com.j256.ormlite.misc.BaseDaoEnabled;

@SuppressWarnings("serial")
public class BaseEntity<T, K> extends BaseDaoEnabled<T, K>
{
	protected void debug(final String message)
	{
		Log.d(getClass().getName(), message);
	}

	protected void exception(final String message, final Throwable throwable)
	{
		Log.e(getClass().getName(), message, throwable);
	}
}
