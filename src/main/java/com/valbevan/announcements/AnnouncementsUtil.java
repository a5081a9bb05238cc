/*
 * Saves fetched announcements in a private SharedPreferences file and tracks how many were
 * downloaded and how many the user has viewed. fetchAnnouncements makes an Announcements for the
 * app name, registers this object as its delegate and runs the download. The callback stores the
 * list as a JSON array together with its size, then forwards to the caller's delegate.
 * getAnnouncementList rebuilds Announcement objects from that saved array.
 * getNumUnviewedAnnouncements subtracts the viewed count from the downloaded count, and
 * updateUserViewedAllNews makes the two counts equal.
 */
package com.valbevan.announcements;

import android.content.Context;
import android.content.SharedPreferences;

import com.valbevan.cashflow.balancesheet.ZOMG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementsUtil implements AnnouncementsDelegate
{
	public static final String ANNOUNCEMENT_PREFERENCES = "AnnouncementPreferences";
	public static final String ANNOUNCEMENT_ARRAY = "announcementArray";
	public static final String PREVIOUSLY_VIEWED_ANNOUNCEMENT_COUNT = "previouslyViewedAnnouncementCount";
	public static final String PREVIOUSLY_DOWNLOADED_ANNOUNCEMENT_COUNT = "previouslyDownloadedAnnouncementCount";

	/**
	 * Private key, separate from PREVIOUSLY_VIEWED_ANNOUNCEMENT_COUNT; within this class it is
	 * only ever written with 0.
	 */
	private static final String VIEWED_ANNOUNCEMENT_COUNT = "viewedAnnouncementCount";


	private AnnouncementsDelegate delegate;
	private Context context;

	private String appName;


	public AnnouncementsUtil( Context contextIn )
	{
	    // An empty app name is enough for reading preferences, but a fetch with it requests the
	    // URL with an empty appName value.
	    this( "", contextIn );
	}


	/*
	 *  Constructor
	 */
	public AnnouncementsUtil( String applicationNameIn, Context contextIn )
	{
		appName = applicationNameIn;
		context = contextIn;
	}


	public void updateUserViewedAllNews()
	{
	    SharedPreferences settings = getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        int downloadedAnnouncements = settings.getInt( PREVIOUSLY_DOWNLOADED_ANNOUNCEMENT_COUNT, 0 );

        // Copying the downloaded count into the viewed count makes the unviewed count 0 until a
        // later download stores a larger count.
        editor.putInt( PREVIOUSLY_VIEWED_ANNOUNCEMENT_COUNT, downloadedAnnouncements );
        editor.commit();

	}


	public int getNumUnviewedAnnouncements()
	{
	    SharedPreferences preferences = getSharedPreferences();
	    int downloadedAnnouncementCount = preferences.getInt( PREVIOUSLY_DOWNLOADED_ANNOUNCEMENT_COUNT, 0 );
	    int viewedAnnouncementCount = preferences.getInt( PREVIOUSLY_VIEWED_ANNOUNCEMENT_COUNT, 0 );

	    // For example, 7 downloaded and 4 viewed gives 3; both default to 0, so before any
	    // download the result is 0.
	    int unviewedCount = downloadedAnnouncementCount - viewedAnnouncementCount;

	    return unviewedCount;
	}


	public List<Announcement> getAnnouncementList()
	{
	    List<Announcement> announcementList = null;

	    SharedPreferences settings = getSharedPreferences();
        String jsonArrayString = settings.getString( ANNOUNCEMENT_ARRAY, null );
        if ( jsonArrayString == null )
        {
            // Collections.emptyList is immutable, so callers must not add to the returned list.
            announcementList = Collections.emptyList();
        }
        else
        {
            try
            {
                JSONArray json = new JSONArray( jsonArrayString );

                announcementList = new ArrayList<Announcement>(json.length());

                for ( int i=0; i<json.length(); i++ )
                {
                    JSONObject jsonItem = json.getJSONObject( i );
                    Announcement item = new Announcement( jsonItem );

                    announcementList.add( item );
                }
            }
            catch ( JSONException e )
            {
                // One unparseable entry throws away the whole list, including entries already
                // rebuilt.
                announcementList = Collections.emptyList();
            }
        }

        return announcementList;
	}


	public void fetchAnnouncements( AnnouncementsDelegate delegateIn ) throws AnnouncementsException
	{
		try
        {
		    // Stored before the download because the callback runs synchronously inside
		    // announcements.fetchAnnouncements and forwards to this delegate.
		    delegate = delegateIn;

            final Announcements announcements = new Announcements( appName );
            announcements.setDelegate( this );
            announcements.fetchAnnouncements();
        }
        catch (Exception e)
        {
            // Every failure is wrapped here, including IOException, JSONException, a constructor
            // AnnouncementsException and runtime errors rethrown by the callback.
            throw new AnnouncementsException(e.getMessage(), e);
        }
	}


    @Override
    public void didFinishFetchingAnnouncements( Announcements announcements )
    {
        try
        {
            SharedPreferences settings = getSharedPreferences();

            int viewedAnnouncementCount = settings.getInt( VIEWED_ANNOUNCEMENT_COUNT, 0 );
            // Because this class only writes 0 to the viewed key, the result is normally the full
            // fetched size; for example, 6 fetched gives 6.
            int numNewAnnouncements = announcements.getAnnouncementsList().size() - viewedAnnouncementCount;
            announcements.setNumNewAnnouncements( numNewAnnouncements );

            // A zero result, such as an empty array, saves nothing, but the caller's delegate is
            // still notified below.
            if ( numNewAnnouncements != 0 )
            {
                SharedPreferences.Editor editor = settings.edit();

                // do nothing if viewedAnnouncementCount has been set already
                int viewedCount = settings.getInt( VIEWED_ANNOUNCEMENT_COUNT, -1 );
                if ( viewedCount == -1 )
                {
                    // Writes 0 only when the key is absent, so an existing value is kept.
                    editor.putInt( VIEWED_ANNOUNCEMENT_COUNT, 0 );
                }

                // The saved array and count are replaced with this fetch's list, not merged with
                // the earlier one.
                editor.putInt( PREVIOUSLY_DOWNLOADED_ANNOUNCEMENT_COUNT, announcements.getAnnouncementsList().size() );
                String json = announcements.buildAnnouncementsListJSONString();
                editor.putString( ANNOUNCEMENT_ARRAY, json);

                // commit writes synchronously, so the data is saved before the caller's delegate
                // is notified.
                editor.commit();
            }


            if ( delegate != null )
            {
                delegate.didFinishFetchingAnnouncements( announcements );
            }
        }
        catch (RuntimeException e)
        {
            ZOMG.reportError("AnnouncementsFetcher", "didFinishFetchingAnnouncements", e);
            // Reported and rethrown; the error passes back out through
            // Announcements.fetchAnnouncements and is wrapped by fetchAnnouncements here.
            throw e;
        }
    }


    private SharedPreferences getSharedPreferences()
    {
        // Every instance uses the same "AnnouncementPreferences" file, whatever its app name.
        SharedPreferences settings = context.getSharedPreferences( ANNOUNCEMENT_PREFERENCES, Context.MODE_PRIVATE );
        return settings;
    }



    /*=========================================================================*
     *  Getters & Setters
     *=========================================================================*/

    public void setDelegate( AnnouncementsDelegate delegateIn )
    {
        this.delegate = delegateIn;
    }


    public AnnouncementsDelegate getDelegate()
    {
        return delegate;
    }
}
