/*
 * Shows the announcements saved in shared preferences as a list with the newest first. Each row is
 * one padded TextView in which links are made tappable. Data comes from AnnouncementsUtil when the
 * adapter is built and again in reloadData, which also tells the list to refresh. Rows are created
 * in code and reused through a holder stored as each row's tag.
 */
package com.valbevan.announcements;

import android.content.Context;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class AnnouncementsListAdapter extends BaseAdapter
{
    private Context context;

    private List<Announcement> announcementsList;
    
    
    
    public AnnouncementsListAdapter( Context contextIn )
    {
        context = contextIn;
        // Loading in the constructor means getCount has a list as soon as the adapter exists.
        loadData();
    }
    
    
    public void reloadData()
    {
        loadData();
        notifyDataSetChanged();
    }


    private void loadData()
    {
        // The one-argument constructor leaves the app name empty, which is enough here because
        // only saved preferences are read and nothing is fetched.
        AnnouncementsUtil announcements = new AnnouncementsUtil(context);
        // getAnnouncementList gives an empty list, not null, when nothing is saved or the saved
        // data cannot be parsed.
        announcementsList = announcements.getAnnouncementList();
    }
    

    @Override
    public int getCount()
    {
        return announcementsList.size();
    }

    
    @Override
    public Object getItem( int position )
    {
        // Returns the boxed position rather than the Announcement at that position.
        return position;
    }

    
    @Override
    public long getItemId( int position )
    {
        return position;
    }

    
    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        AnnouncementCell holder;
        
        if ( convertView == null )
        {
            LinearLayout layout = new LinearLayout( context );
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT );
            layout.setLayoutParams( lp );

            holder = new AnnouncementCell();

            TextView announcementTextView = new TextView( context );
            // Linkify.ALL makes web addresses, email addresses, phone numbers and map addresses in
            // the text tappable.
            announcementTextView.setAutoLinkMask( Linkify.ALL );
            
            AbsListView.LayoutParams tvLayoutParams = new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT );
            announcementTextView.setLayoutParams( tvLayoutParams );

            // 20dp horizontal padding, converted to pixels
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());

            announcementTextView.setPadding((int) px, 0, (int) px, 0);
            
            layout.addView( announcementTextView );
            
            convertView = layout;
            
            holder.textViewAnnouncement = announcementTextView;
            
            convertView.setTag( holder );
        }
        else
        {
            // A reused row carries the holder set in the branch above, so its TextView can be
            // refilled without another lookup.
            holder = (AnnouncementCell) convertView.getTag();
        }
                 
        // newest announcement first
        int index = getCount() - position - 1;
        // Reverses the stored order; with 5 items, position 0 reads index 4 and position 4 reads
        // index 0.
        Announcement announcement = announcementsList.get( index );
        holder.textViewAnnouncement.setText( announcement.getDateString() + " ---\n" + announcement.getMessage() );
                
        return convertView;
    }

    
    private static class AnnouncementCell 
    {
        TextView textViewAnnouncement;
    }     
    
}
