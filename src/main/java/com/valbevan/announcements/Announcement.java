/*
 * Holds one announcement built from a JSON object and can turn it back into JSON with the same
 * four keys. The creation time is read and written with the same "yyyy-MM-dd HH:mm:ss" pattern, so
 * the output of toJSON can be passed back to the constructor. A shorter date-only string is also
 * offered for display.
 */
package com.valbevan.announcements;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Announcement 
{		
	/*=========================================================================*
	 *  Static Variables
	 *=========================================================================*/	
    
    public static final String ANNOUNCEMENT_ID = "id";
    public static final String ANNOUNCEMENT_MESSAGE = "message";
    public static final String ANNOUNCEMENT_DATE = "creationDatetime";
    public static final String ANNOUNCEMENT_APP_NAME = "appName";
    
	
	
	Long announcementId;
	String message;
	Date datetime;
	String appName;

	
	
	/*=========================================================================*
	 *  Constructors
	 *=========================================================================*/
	
	public Announcement( JSONObject jsonObject ) throws JSONException
	{		
		// getLong and getString throw JSONException when a key is missing or has the wrong type,
		// so the constructor fails instead of building a partly filled object.
		announcementId = jsonObject.getLong( ANNOUNCEMENT_ID );
		message = jsonObject.getString( ANNOUNCEMENT_MESSAGE );

		
        try
        {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // A missing date key still throws JSONException from getString here, because only
            // ParseException is caught below.
            datetime = formatter.parse( jsonObject.getString( ANNOUNCEMENT_DATE ) );

        }
        catch ( ParseException e )
        {
            // A date string that does not match the pattern falls back to the current time instead
            // of failing the whole announcement.
            datetime = new Date();
        }
		
        appName = jsonObject.getString( ANNOUNCEMENT_APP_NAME );
	}	
	

	


	/*=========================================================================*
	 *  Public Methods
	 *=========================================================================*/
	
    public JSONObject toJSON()
    {
        JSONObject jsonObject = null;
        
        try
        {
            jsonObject = new JSONObject();
            jsonObject.put( ANNOUNCEMENT_ID, announcementId );
            jsonObject.put( ANNOUNCEMENT_MESSAGE, message );
            jsonObject.put( ANNOUNCEMENT_APP_NAME, appName );
            
            String creationDateString = getDatetimeString();
            jsonObject.put( ANNOUNCEMENT_DATE, creationDateString );
        }
        catch ( JSONException e )
        {
            e.printStackTrace();
            // Any JSONException makes the method return null rather than throw, so callers must be
            // ready for a null result.
            jsonObject = null;
        }
                
        return jsonObject;
    }

	
	
	/*=========================================================================*
	 *  Getters & Setters
	 *=========================================================================*/	

	public Long getAnnouncementId()
	{
		return announcementId;
	}
	

	public String getMessage()
	{
		return message;
	}

	
	public Date getDatetime()
	{
		return datetime;
	}
	
	
	public String getDateString()
	{
		// Formats as abbreviated month, two-digit day and four-digit year, in the default locale
		// and time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
		String dateString = formatter.format( datetime );

		return dateString;
	}
	
	
	public String getDatetimeString()
	{        
        // Uses the pattern the constructor parses, so seconds survive a round trip while
        // milliseconds are dropped.
        SimpleDateFormat simpleDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datetimeString = simpleDateFormatter.format( datetime );

        return datetimeString;
	}


	public String getAppName()
	{
		return appName;
	}
	
}
