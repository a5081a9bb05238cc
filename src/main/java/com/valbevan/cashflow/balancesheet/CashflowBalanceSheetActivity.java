package com.valbevan.cashflow.balancesheet;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.valbevan.announcements.Announcements;
import com.valbevan.announcements.AnnouncementsDelegate;
import com.valbevan.announcements.AnnouncementsUtil;
import com.valbevan.cashflow.balancesheet.api.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * This is the main activity for the CashFlow(R) Balance Sheet Android application
 */

public class CashflowBalanceSheetActivity extends BaseCashflowActivity implements AnnouncementsDelegate {

    /** Static zomg exception handler */
    static {
        // This runs once when the class is loaded, before any instance is created.
        ZOMG.registerDefaultExceptionHandler();
    }

    /**
     * A globally-accessible instance of this class for easy calling methods without needing a reference to the
     * running instance of this app.
     */
    public static CashflowBalanceSheetActivity instance;

    /** Tag for log messages */
    private static final String TAG = "CashflowBalanceSheetActivity";

    /**
     * These indices must match the order of the children of viewFlipperMainMenu in the layout.
     */
    protected static final int INDEX_MAIN_MENU = 0,
            INDEX_ANNOUNCEMENTS = 1,
            INDEX_COMPANY_INFO = 2;

    /** Key for the Database */
    public static final String KEY_DATABASE = "Database";

    /** Request code for starting a new game setup */
    private static final int REQUEST_CODE_NEW_GAME = 100;

    /**
     * This handler is created with the activity on the main thread, so it is bound to the main
     * looper. Anything posted to it runs on the UI thread.
     */
    final Handler mHandler = new Handler();

    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            updateNewsTab();
        }
    };

    public static final String ANNOUNCEMENTS_APP_NAME = "CashflowBalanceSheet-Android";

    /**
     * Convenience function for quickly accessing a DatabaseHelper without needing the instance of this class
     *
     * @return							An instance of the DatabaseHelper, or null if there is no instance
     */
    public static DatabaseHelper getDatabaseHelper() {
        // This returns null until the first onCreate has set instance. It also goes through
        // getHelper(), so each call here counts as a helper use too.
        return (instance != null) ? instance.getHelper() : null;
    }

    /** Main Menu Fragment */
    private MainMenuFragment fragmentMainMenu;

    /////////////////////////
    // * * * CALLBACKS * * *
    /////////////////////////

    /**
     * Request a new game start up the new game screen
     */
    public void beginNewGameSetup() {
        Intent intent = new Intent(this, NewGameActivity.class);
        startActivityForResult(intent, REQUEST_CODE_NEW_GAME);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a completed new-game setup acts here. A cancelled setup or any other request code
        // leaves the menu unchanged. The resume button is refreshed first because a saved game now
        // exists.
        if ((requestCode == REQUEST_CODE_NEW_GAME) && (resultCode == Activity.RESULT_OK)) {
            // make sure to update the resume button
            fragmentMainMenu.checkForGameAndUpdateResumeButton();

            // launch the game activity
            Intent intent = new Intent(this, GameActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Resumes a game from the saved game object
     */
    public void resumeGame() {
        // pop up game activity
        Intent intent = new Intent(this, GameActivity.class);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    } //end onStop()

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Release the database helper obtained in this activity, closing the connection and clearing cached DAOs.
        OpenHelperManager.releaseHelper();
    } //end onDestroy()

    /**
     * Gets the database helper for this activity. It must be released with OpenHelperManager.releaseHelper()
     * when done.
     *
     * @return							The database helper
     */
    protected DatabaseHelper getHelper() {
        // Each call counts as one use of the shared OrmLite helper and should be matched by one
        // OpenHelperManager.releaseHelper() call. onCreate takes one use and onDestroy releases
        // it.
        return OpenHelperManager.getHelper(this, DatabaseHelper.class);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ///////////////////////////////////////////////////////
        // Set the version in ZOMG for reporting of errors
        ///////////////////////////////////////////////////////
        try {

            // Read version name directly from the manifest
            PackageInfo pInfo = getPackageManager().getPackageInfo("com.valbevan.cashflow.balancesheet", PackageManager.GET_META_DATA);
            ZOMG.version = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            // This is the fallback version string when the package lookup fails, so error reports
            // still carry a value.
            ZOMG.version = "z";
        }

        //create static field for cashflowBalancesheetActivity
        instance = this;

        //Establish database connection
        getHelper();

        // instance and the database helper are set before this line, so any fragment inflated from
        // this layout that calls getDatabaseHelper() gets a helper rather than null. The
        // findViewById and findFragmentById calls below also need this layout in place.
        setContentView(R.layout.main);

        // Register this activity with the balance sheet controller
        BalanceSheetController controller = BalanceSheetController.getController();
        controller.setMainActivity(this);

        // See if we're using the tablet layout or not, and set the controller appropriately
        View viewTablet = findViewById(R.id.viewTabletLayout);
        // A layout without viewTabletLayout is treated as the phone layout. Phones are locked to
        // portrait, while tablets keep the default orientation. GameActivity later reads the flag
        // stored in the controller.
        if (viewTablet == null) {
            controller.setUsingTabletLayout(false);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            controller.setUsingTabletLayout(true);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Hook up the main menu and update its resume button
        fragmentMainMenu = (MainMenuFragment) fragmentManager.findFragmentById(R.id.fragmentMainMenu);
        // Both fragments are looked up by id and cast without a null check, so every variant of
        // the main layout must declare fragmentMainMenu and fragmentNews.
        fragmentMainMenu.addBalanceSheetListener(controller);
        fragmentMainMenu.checkForGameAndUpdateResumeButton();

        NewsFragment fragmentNews = (NewsFragment) fragmentManager.findFragmentById(R.id.fragmentNews);
        fragmentNews.setAnnouncementsDelegate(this);

        setupTabBar();
    } //end onCreate(Bundle)

    /**
     * This may be called off the UI thread. Views are touched only inside mUpdateResults, once it
     * runs on the handler's thread.
     */
    @Override
    public void didFinishFetchingAnnouncements(Announcements announcements) {
        // Post back to the main thread for the UI update.
        mHandler.post(mUpdateResults);
    }

    /**
     * Updates the announcements tab label with the number of unviewed announcements
     */
    protected void updateNewsTab() {
        Button buttonAnnouncements = (Button) findViewById(R.id.buttonTabBarAnnouncements);
        AnnouncementsUtil util = new AnnouncementsUtil(ANNOUNCEMENTS_APP_NAME, this);
        int numNewAnnouncements = util.getNumUnviewedAnnouncements();

        // A count of zero or less shows the plain label. Otherwise newsLabelFormat must take one
        // integer argument; for example, 3 unviewed announcements fill its placeholder with 3.
        if (numNewAnnouncements > 0) {
            String buttonLabelFormat = getString(R.string.newsLabelFormat);
            String buttonLabel = String.format(buttonLabelFormat, numNewAnnouncements);
            buttonAnnouncements.setText(buttonLabel);
        } else {
            buttonAnnouncements.setText(getString(R.string.newsLabel));
        }
    }

    /**
     * Adds listeners to the tab bar buttons that switch the displayed page
     */
    private void setupTabBar() {
        final ViewFlipper viewFlipperMainMenu = (ViewFlipper) findViewById(R.id.viewFlipperMainMenu);
        final Button buttonMainMenu = (Button) findViewById(R.id.buttonTabBarMainMenu);
        final Button buttonAnnouncements = (Button) findViewById(R.id.buttonTabBarAnnouncements);
        final Button buttonCompanyInfo = (Button) findViewById(R.id.buttonTabBarCompanyInfo);

        // The main menu tab starts selected to match the first child, which the ViewFlipper shows
        // by default.
        buttonMainMenu.setSelected(true);
        buttonMainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewFlipperMainMenu.setDisplayedChild(INDEX_MAIN_MENU);
                buttonMainMenu.setSelected(true);
                buttonAnnouncements.setSelected(false);
                buttonCompanyInfo.setSelected(false);
            }
        });
        buttonAnnouncements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewFlipperMainMenu.setDisplayedChild(INDEX_ANNOUNCEMENTS);

                ///////////////////////////////////////////////////////////////////////////////////////////
                // Since the user has now viewed the announcements screen, we have to make sure to update
                // the number of unviewed announcements so the button can accurately represent unviewed
                // announcements.
                ///////////////////////////////////////////////////////////////////////////////////////////
                AnnouncementsUtil util = new AnnouncementsUtil(ANNOUNCEMENTS_APP_NAME, CashflowBalanceSheetActivity.this);
                // Everything is marked viewed before updateNewsTab recounts. The count then drops
                // to zero and the label falls back to the plain newsLabel.
                util.updateUserViewedAllNews();
                updateNewsTab();
                buttonMainMenu.setSelected(false);
                buttonAnnouncements.setSelected(true);
                buttonCompanyInfo.setSelected(false);
            }
        });
        buttonCompanyInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewFlipperMainMenu.setDisplayedChild(INDEX_COMPANY_INFO);
                buttonMainMenu.setSelected(false);
                buttonAnnouncements.setSelected(false);
                buttonCompanyInfo.setSelected(true);
            }
        });
    }

} //end class
