/*
 * Downloads the announcement list for one app name and parses it into Announcement objects held in
 * memory. The constructor URL-encodes the name and puts it into ANNOUNCEMENTS_URL_FORMAT.
 * fetchAnnouncements reads the whole response, expects an object with an "announcements" array,
 * appends each entry to the list and then calls the optional delegate on the same thread.
 * buildAnnouncementsListJSONString serializes the list back to a JSON array string.
 * numNewAnnouncements is not computed here but set from outside, by the delegate.
 */
package com.valbevan.announcements;

import android.util.Log;

import com.valbevan.cashflow.balancesheet.ZOMG;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Announcements  
{	
	public static final String KEY_ERROR = "error";
	public static final String KEY_ANNOUNCEMENTS = "announcements";

	
	/**
	 * The "announcements.url.format" system property can replace the default, which must keep one
	 * %s for the encoded app name.
	 */
	public static final String ANNOUNCEMENTS_URL_FORMAT = System.getProperty("announcements.url.format", "http://www.appmaker.example/appcontent/announcements-v2.php?appName=%s");

	
	private AnnouncementsDelegate delegate;

	private String errorMessage;
	private String appName;
	private URL url;
	private List<Announcement> announcementsList;
	private String announcementsJSON;
	private int numNewAnnouncements;

	
	
	/*=========================================================================*
	 *  Constructors
	 *=========================================================================*/
    
    public Announcements( String applicationName ) throws AnnouncementsException
    {
        String announcementURLString = "";
        
        try
        {
            // Encoding first keeps spaces and reserved characters out of the raw query string; for
            // example "My App" becomes "My+App".
            this.appName = URLEncoder.encode(applicationName, "UTF-8");

            announcementURLString = String.format(ANNOUNCEMENTS_URL_FORMAT, appName);
            url = new URL(announcementURLString);                
            
            announcementsList = new LinkedList<Announcement>();
        }
        catch ( MalformedURLException e )
        {               
            // Wrapping in the checked AnnouncementsException gives callers one exception type to
            // handle for both construction failures.
            throw new AnnouncementsException("Bad Announcements URL:" + announcementURLString, e);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new AnnouncementsException("UTF-8 is not supported (this should never happen):" + announcementURLString, e);
        }
    }
	
	

	/*=========================================================================*
	 *  Download and parse the announcements for the application
	 *=========================================================================*/	

	public void fetchAnnouncements() throws IOException, JSONException
	{       	   
	    String jsonResponse = null;
	    
	    // try-with-resources closes the stream whether reading succeeds or throws.
	    try ( BufferedReader in = new BufferedReader( new InputStreamReader( url.openStream() ) ) )
        {
            String inputLine = "";
            StringBuilder announcementJSON = new StringBuilder();
            // readLine strips line terminators, so the lines are joined with no separator, which
            // JSON parsing tolerates.
            while ( (inputLine = in.readLine()) != null)
            {
                announcementJSON.append( inputLine );
            }
            
            jsonResponse = announcementJSON.toString();
            // An empty body leaves the list unchanged and does not call the delegate.
            if ( jsonResponse.length() > 0 )
            {
                JSONObject jsonObject = new JSONObject( jsonResponse );
                                
                JSONArray announcements = jsonObject.getJSONArray( Announcements.KEY_ANNOUNCEMENTS );
                for ( int i=0; i<announcements.length(); i++ )
                {                
                    JSONObject announcementJSONObject = announcements.getJSONObject( i );
                    Announcement announcement = new Announcement( announcementJSONObject );
                    // Entries are appended, so calling fetchAnnouncements again on the same
                    // instance adds the new entries after the existing ones.
                    announcementsList.add( announcement );
                }

                if ( delegate != null )
                {
                    // Runs only after every entry has parsed; one bad entry throws before this
                    // point, although entries already parsed stay in the list.
                    delegate.didFinishFetchingAnnouncements(this);
                }
            }
        }
        catch ( JSONException e )
        {
            Log.d("Announcements", e.toString());
            ZOMG.reportError("Announcements", "fetchAnnouncements", e, "json response=" + jsonResponse);
            // Both failure types are logged and reported, then rethrown so the caller still sees
            // them.
            throw e;
        }
	    catch (IOException e)
        {
            Log.d("Announcements", e.toString());
            ZOMG.reportError("Announcements", "fetchAnnouncements", e);
            throw e;
        }
	}
	
	
	public String buildAnnouncementsListJSONString()
	{
	    JSONArray announcementsJSONArray = new JSONArray();
	    
	    for ( Announcement announcementItem : announcementsList )
	    {
	        JSONObject json = announcementItem.toJSON();
	        announcementsJSONArray.put(json);
	    }
	    
	    return announcementsJSONArray.toString();
	}
		

	
	/*=========================================================================*
	 *  Getters & Setters
	 *=========================================================================*/
	
	public String getAppName() 
	{
		return appName;
	}

	
	public URL getUrl() 
	{
		return url;
	}


	public String getAnnouncementsJSON() 
	{
		return announcementsJSON;
	}


	public List<Announcement> getAnnouncementsList() 
	{		
		return announcementsList;
	}

	
	public AnnouncementsDelegate getDelegate() 
	{
		return delegate;
	}
	
	
	public void setDelegate( AnnouncementsDelegate delegateIn ) 
	{
		this.delegate = delegateIn;
	}
	
	
	public String getErrorMessage() 
	{
		return errorMessage;
	}


    public void setNumNewAnnouncements( int numNewAnnouncementsIn )
    {
        numNewAnnouncements = numNewAnnouncementsIn;        
    }


    public int getNumNewAnnouncements()
    {
        return numNewAnnouncements;
    }
	
	
	
}
