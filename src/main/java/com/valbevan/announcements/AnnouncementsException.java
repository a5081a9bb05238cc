/*
 * Checked exception that wraps URL, encoding and fetch failures of the announcements code together
 * with their cause.
 */
package com.valbevan.announcements;

public class AnnouncementsException extends Exception
{
    private static final long serialVersionUID = -7340774352316915748L;

    public AnnouncementsException( String message, Throwable t )
    {
        super(message, t);
    }
    
}
