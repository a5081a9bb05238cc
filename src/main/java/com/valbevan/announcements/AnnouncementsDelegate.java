/*
 * Callback that Announcements invokes after a fetch has read and parsed a non-empty response.
 */
package com.valbevan.announcements;

public interface AnnouncementsDelegate 
{
    public void didFinishFetchingAnnouncements( Announcements announcements );
}
