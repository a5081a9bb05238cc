/*
 * Shows a list of announcements that is fetched on a new background thread each time the fragment
 * starts. The fetcher reports back through didFinishFetchingAnnouncements. That callback posts the
 * adapter reload to a Handler owned by the fragment, then forwards the result to an optional
 * outside delegate. onCreateView must have run before a result arrives, because mUpdateResults
 * reloads the adapter created there.
 */
package com.valbevan.cashflow.balancesheet;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valbevan.announcements.Announcements;
import com.valbevan.announcements.AnnouncementsDelegate;
import com.valbevan.announcements.AnnouncementsException;
import com.valbevan.announcements.AnnouncementsListAdapter;
import com.valbevan.announcements.AnnouncementsUtil;

public class NewsFragment extends BaseFragment implements AnnouncementsDelegate {
    private static final String TAG = "NewsFragment";
    private AnnouncementsListAdapter newsListAdapter;
    private AnnouncementsDelegate announcementsDelegate;

    /**
     * Created when the fragment is constructed, so it is bound to the looper of the constructing
     * thread; posted reloads run there.
     */
    final Handler mHandler = new Handler();

    // Create runnable for posting
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            newsListAdapter.reloadData();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.news, container, false);

        newsListAdapter = new AnnouncementsListAdapter(getActivity());

        ListView listView = (ListView) v.findViewById(R.id.tableViewAnnouncements);
        listView.setAdapter(newsListAdapter);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A fresh fetch starts on every onStart, so coming back to the fragment refreshes the
        // list; an earlier fetch is not cancelled.
        fetchAnnouncements();
    }

    @Override
    public void didFinishFetchingAnnouncements(Announcements announcements) {
        Log.d(TAG, "didFinishFetchingAccouncements, delegate: " + announcementsDelegate);

        // The reload is posted rather than called directly because the callback can come from the
        // fetch thread, and views may only be changed on the thread that created them.
        mHandler.post(mUpdateResults);

        if (announcementsDelegate != null) {
            announcementsDelegate.didFinishFetchingAnnouncements(announcements);
        }
    }

    private void fetchAnnouncements() {
        Log.d(TAG, "inside fetchAnnouncements");
        // Captured up front so the thread uses the activity the fragment had when the fetch began.
        final Context context = getActivity();
        try {
            final NewsFragment fragment = this;

            Runnable announcementsFetcher = new Runnable(){
                public void run()
                {
                    try {
                        Log.d(TAG, "About to fetch announcements");
                        AnnouncementsUtil announcementsUtil = new AnnouncementsUtil(CashflowBalanceSheetActivity.ANNOUNCEMENTS_APP_NAME, context);
                        announcementsUtil.fetchAnnouncements(fragment);
                    } catch (AnnouncementsException e) {
                        // Fetch failures are reported and swallowed, and the list keeps whatever
                        // data it already showed.
                        ZOMG.reportError(context, "onCreate.announcementsFetcher.run", e);
                    }
                }
            };

            Thread thread =  new Thread(announcementsFetcher);
            thread.start();
            Log.d(TAG, "started announcements fetcher");
        } catch (RuntimeException e) {
            ZOMG.reportError(context, "onCreate", e);
            throw e;
        }
    }

    /**
     * The delegate gets each fetched result after the list reload has been queued; it may be null,
     * in which case forwarding is skipped.
     */
    public void setAnnouncementsDelegate(AnnouncementsDelegate announcementsDelegate) {
        this.announcementsDelegate = announcementsDelegate;
    }

    public AnnouncementsDelegate getAnnouncementsDelegate() {
        return announcementsDelegate;
    }
}
