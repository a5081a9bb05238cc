/*
 * Runs the in-game screen. onCreate sets the window mode and orientation from the shared
 * BalanceSheetController's tablet flag, inflates the game layout and registers that controller as
 * listener on the balance sheet, income/expenses, assets and liabilities fragments. When the
 * layout has a tab flipper, four tab buttons switch its pages and only one button is selected at a
 * time; without the flipper the showTab methods do nothing. Action bar icons share a PNG snapshot
 * of the game view, save the current player's sheet as a custom Profession, or open an email
 * chooser. The ad view is loaded in onCreate and then follows the activity's pause, resume and
 * destroy calls.
 */
package com.valbevan.cashflow.balancesheet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.valbevan.cashflow.balancesheet.api.Asset;
import com.valbevan.cashflow.balancesheet.api.Expense;
import com.valbevan.cashflow.balancesheet.api.Income;
import com.valbevan.cashflow.balancesheet.api.Liability;
import com.valbevan.cashflow.balancesheet.api.Player;
import com.valbevan.cashflow.balancesheet.api.Profession;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * Activity that hosts the running game
 *
 */
public class GameActivity extends BaseCashflowActivity {

    /** Static zomg exception handler */
    static {
        // The static block runs once, when the class is first loaded, so it takes effect before
        // any GameActivity instance runs onCreate.
        ZOMG.registerDefaultExceptionHandler();
    }

    /**
     * Child positions in viewFlipperGame. They must match the order of the flipper's children in
     * the game layout, because each showTab method passes one of them to setDisplayedChild.
     */
    public static final int INDEX_BALANCE_SHEET = 0,
            INDEX_INCOME_EXPENSES = 1,
            INDEX_ASSETS = 2,
            INDEX_LIABILITIES = 3;

    /**
     * This is the same controller object returned by getController in onCreate, and it is shared
     * as listener by all four fragments.
     */
    private BalanceSheetController balanceSheetController;

    /**
     * Stays null when the inflated layout has no viewFlipperGame, so every showTab method checks
     * it before touching the buttons.
     */
    private ViewFlipper viewFlipperGame;

    /**
     * Assigned only inside setupTabBar when the flipper exists, so they are null on layouts
     * without a tab bar.
     */
    private Button buttonSheet, buttonIncomeExpenses, buttonAssets, buttonLiabilities;

    /**
     * Found and loaded in onCreate. onPause, onResume and onDestroy call it without a null check,
     * so the game layout must contain R.id.adView.
     */
    private AdView adView;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tablet flag comes from the main activity, which sets it according to whether its own
        // layout has viewTabletLayout. It is read here so the soft-input mode and orientation are
        // requested before the layout is inflated.
        BalanceSheetController controller = BalanceSheetController.getController();

        // On a tablet, pan the window for the soft keyboard and follow the sensor within portrait orientations,
        // otherwise, portrait mode only
        if (controller.usingTabletLayout()) {
            // ADJUST_PAN shifts the window so the focused field stays above the soft keyboard,
            // instead of resizing the layout.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            // SENSOR_PORTRAIT lets the device turn between normal and upside-down portrait but
            // never into landscape.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The findFragmentById lookups below depend on this layout having been set first.
        setContentView(R.layout.gameactivity);

        // Kick off the balance sheet listener
        balanceSheetController = BalanceSheetController.getController();

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Each cast assumes the layout declares that fragment id with that class. The following
        // listener call needs a non-null result.
        BalanceSheetFragment balanceSheetFragment = (BalanceSheetFragment) fragmentManager.findFragmentById(R.id.fragmentBalanceSheet);
        balanceSheetFragment.addBalanceSheetListener(balanceSheetController);

        IncomeExpensesFragment incomeExpensesFragment = (IncomeExpensesFragment) fragmentManager.findFragmentById(R.id.fragmentIncomeExpenses);
        incomeExpensesFragment.addBalanceSheetListener(balanceSheetController);

        AssetsFragment assetsFragment = (AssetsFragment) fragmentManager.findFragmentById(R.id.fragmentAssets);
        assetsFragment.addBalanceSheetListener(balanceSheetController);

        LiabilitiesFragment liabilitiesFragment = (LiabilitiesFragment) fragmentManager.findFragmentById(R.id.fragmentLiabilities);
        liabilitiesFragment.addBalanceSheetListener(balanceSheetController);

        // The tab views come from the layout that was just set, so this call must come after
        // setContentView.
        setupTabBar();

        // An AdRequest built with only the builder defaults is passed to loadAd, which starts the
        // request.
        adView = (AdView) this.findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
    } //end onCreate(Bundle)

    /**
     * Hides the tab bar and the ad container. Each view is looked up again and changed only if the
     * current layout has it.
     */
    public void hideTabBarAdWhirl() {
        View tabBar = findViewById(R.id.tabBarRoot);
        if (tabBar != null) {
            tabBar.setVisibility(View.GONE);
        }

        // Hide the ad spot
        View layoutAdWhirlContainer = findViewById(R.id.layoutAdWhirlContainer);
        if (layoutAdWhirlContainer != null) {
            layoutAdWhirlContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Reverses hideTabBarAdWhirl, then invalidates the game root view so the areas shown again are
     * redrawn.
     */
    public void showTabBarAdWhirl() {
        View tabBar = findViewById(R.id.tabBarRoot);
        if (tabBar != null) {
            tabBar.setVisibility(View.VISIBLE);
        }

        // Show the ad spot
        View layoutAdWhirlContainer = findViewById(R.id.layoutAdWhirlContainer);
        if (layoutAdWhirlContainer != null) {
            layoutAdWhirlContainer.setVisibility(View.VISIBLE);
        }

        // Force re-draw
        View viewRootGame = findViewById(R.id.viewRootGame);
        if (viewRootGame != null) {
            viewRootGame.invalidate();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // menu.add(null) creates an item with no title, so only its icon is shown.
        // SHOW_AS_ACTION_ALWAYS keeps it in the action bar rather than the overflow menu.
        final MenuItem shareitem = menu.add(null);
        shareitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        shareitem.setIcon(R.drawable.ic_linked_camera_white_48dp);

        shareitem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            // Returning true marks the click as handled, so no further menu dispatch happens. The
            // other two items do the same.
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                prepareAndShareScreenshot();
                return true;
            }
        });

        // The second icon opens the dialog that saves the current sheet as a profession.
        final MenuItem professionsaveitem = menu.add(null);
        professionsaveitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        professionsaveitem.setIcon(R.drawable.ic_person_add_white_48dp);

        professionsaveitem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                beginSaveProfession();
                return true;
            }
        });

        // The third icon opens the email chooser.
        final MenuItem emailitem = menu.add(null);
        emailitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        emailitem.setIcon(R.drawable.ic_help_outline_white_48dp);

        emailitem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                emailTheTeam();
                return true;
            }
        });


        // Returning true lets the menu with these three icons be displayed.
        return true;
    }

    /**
     * Builds an ACTION_SEND intent whose subject holds the app name and "v" plus the manifest
     * version name. For example, versionName 2.1 gives a subject ending in "for Android v2.1] ".
     * If the package lookup fails, no chooser is opened.
     */
    public void emailTheTeam() {
        try {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

            // The package name is written out here, so it must match the installed package for the
            // lookup to succeed.
            PackageInfo pInfo = getPackageManager().getPackageInfo("com.valbevan.cashflow.balancesheet", PackageManager.GET_META_DATA);
            String versionNumber = "v" + pInfo.versionName;

            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "team@balancesheet.example" });
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[" + getString(R.string.app_name) + " for Android " + versionNumber + "] ");
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Shows a dialog with a text field. Save passes the text exactly as typed to
     * finishSaveProfession, and Cancel only closes the dialog.
     */
    public void beginSaveProfession() {
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);
        final EditText fieldProfessionName = (EditText) textEntryView.findViewById(R.id.fieldProfessionName);

        // The field reference is final so the Save listener can read its text when the button is
        // clicked, after this method has returned.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Save Profession")
                .setView(textEntryView)

                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        /* User clicked save, so save under the entered name */
                        finishSaveProfession(fieldProfessionName.getText().toString());
                    }
                })

                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();

        dialog.show();

    }

    /**
     * Copies the current player's sheet into a new custom Profession. create() is called first so
     * the profession exists before each clone is pointed at it. Each clone is detached from the
     * player with setPlayer(null) and attached to the profession before update() is called on it.
     * An SQLException stops the loops, is passed to zomg, and no confirmation is shown.
     */
    public void finishSaveProfession(String professionName) {
        try {
            Player player = Player.getCurrentPlayer();

            // Create the profession
            Profession profession = new Profession();
            profession.setName(professionName);
            profession.setCustomProfession(true);
            // The child count and the per-child expense come from the player, so the saved
            // profession carries the same family cost.
            profession.setExpensePerChild(player.getExpensePerChild());
            profession.setNumChildren(player.getNumChildren());
            profession.create();

            // Copy all player assets to the profession
            for (Asset item : player.getAssets()) {
                Asset cloned = new Asset(item);
                cloned.setPlayer(null);
                cloned.setProfession(profession);
                cloned.update();
            }

            // Copy all player incomes to the profession
            for (Income item : player.getIncomes()) {
                // Make sure not to copy asset incomes
                if (item.getAsset() == null) {
                    Income cloned = new Income(item);
                    cloned.setPlayer(null);
                    cloned.setProfession(profession);
                    cloned.update();
                }
            }

            // Copy all player liabilities to the profession
            for (Liability item : player.getLiabilities()) {
                Liability cloned = new Liability(item);
                cloned.setPlayer(null);
                cloned.setProfession(profession);
                cloned.update();
            }

            // Copy all player expenses to the profession
            for (Expense item : player.getExpenses()) {
                // Make sure not to copy liability expenses
                if (item.getLiability() == null) {
                    Expense cloned = new Expense(item);
                    cloned.setPlayer(null);
                    cloned.setProfession(profession);
                    cloned.update();
                }
            }

            // Display confirmation dialog
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("Custom Profession Saved")
                    .setPositiveButton("OK", null)
                    .create();

            // This point is reached only when all four copy loops finish without an SQLException.
            dialog.show();

        } catch (SQLException e) {
            zomg("finishSaveProfession", e);
        }
    }

    /**
     * For sharing the contents of the balance sheet with others
     */
    public void prepareAndShareScreenshot() {
        // The PNG goes in the root of external storage, named with the current millisecond time,
        // for example CashflowBalanceSheet.<millis>.png, so repeated shares do not overwrite each
        // other.
        String pathofBmp = Environment.getExternalStorageDirectory().toString();
        OutputStream fout = null;

        try {
            File imageFile = new File(pathofBmp, "CashflowBalanceSheet."  + System.currentTimeMillis() +".png");
            fout = new FileOutputStream(imageFile);

            // Hide the ad placeholder and show the branding layout while the screenshot is taken,
            // then restore their visibilities.
            View adView = findViewById(R.id.adView);
            View inadayView = findViewById(R.id.layoutInADayScreenshot);

            // The current visibilities are saved so they can be put back exactly as they were
            // after the capture, whatever they were.
            int visibilityAdView = adView.getVisibility();
            int visibilityInADayView = inadayView.getVisibility();

            // During the capture the ad is hidden and the layoutInADayScreenshot view is shown.
            adView.setVisibility(View.GONE);
            inadayView.setVisibility(View.VISIBLE);

            View view = findViewById(R.id.viewRootGame);

            // loadBitmapFromView measures and lays out the root view again right away, so the
            // visibility changes above appear in the bitmap without waiting for the next frame.
            Bitmap bitmap = loadBitmapFromView(view);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.flush();
            fout.close();

            adView.setVisibility(visibilityAdView);
            inadayView.setVisibility(visibilityInADayView);

            String imageUrl = "";
            try {
                // insertImage adds the saved file to the media store and returns a content URI
                // string. That URI, not the file path, is what the share intent carries.
                imageUrl = MediaStore.Images.Media.insertImage(getContentResolver(), imageFile.getAbsolutePath(), imageFile.getName(), imageFile.getName());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/png");
            // With EXTRA_STREAM and type image/png, the receiving app reads the image through the
            // URI.
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUrl));
            startActivity(Intent.createChooser(share, "Share Image"));

        } catch (IOException e) {
            // After the error is reported, the stream is closed if it was opened, and any error
            // from closing it is ignored.
            e.printStackTrace();
            zomg("prepareAndShareScreenshot", e);
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException closeException) {
                }
            }
        }
    }

    /**
     * Creates a screenshot of the given view
     *
     * @param v		The view to draw
     * @return		A bitmap of the view with a black border
     */
    public static Bitmap loadBitmapFromView(View v) {
        // The bitmap has the view's current size at 4 bytes per pixel, so a 1080x1920 view needs
        // about 8.3 MB. createBitmap throws for a zero width or height, so the view must already
        // be laid out.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // The view is measured and laid out at its current size with its origin at 0,0, so it draws
        // into the bitmap from the top-left corner, with children just made visible in place.
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
        // Laying the view out again at 0,0 makes it draw from the bitmap's top-left corner, even
        // if it sits elsewhere on screen.
        v.layout(0, 0, v.getWidth(), v.getHeight());
        v.draw(c);

        Paint strokePaint = new Paint();
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);

        // The default paint stroke is one pixel wide, so the rectangle ends at width-1 and
        // height-1 to put the border on the last column and row. For a 1080-wide view, the
        // vertical edges are drawn at x=0 and x=1079.
        c.drawRect(new Rect(0, 0, v.getWidth() - 1, v.getHeight() - 1), strokePaint);

        return b;
    }

    /**
     * Each showTab method shows one flipper page and marks only its own button selected. With no
     * flipper, the method does nothing.
     */
    public void showTabBalanceSheet() {
        if (viewFlipperGame != null) {
            viewFlipperGame.setDisplayedChild(INDEX_BALANCE_SHEET);
            buttonSheet.setSelected(true);
            buttonIncomeExpenses.setSelected(false);
            buttonAssets.setSelected(false);
            buttonLiabilities.setSelected(false);
        }
    }

    public void showTabIncomeExpenses() {
        if (viewFlipperGame != null) {
            viewFlipperGame.setDisplayedChild(INDEX_INCOME_EXPENSES);
            buttonSheet.setSelected(false);
            buttonIncomeExpenses.setSelected(true);
            buttonAssets.setSelected(false);
            buttonLiabilities.setSelected(false);
        }
    }

    public void showTabAssets() {
        if (viewFlipperGame != null) {
            viewFlipperGame.setDisplayedChild(INDEX_ASSETS);
            buttonSheet.setSelected(false);
            buttonIncomeExpenses.setSelected(false);
            buttonAssets.setSelected(true);
            buttonLiabilities.setSelected(false);
        }
    }

    public void showTabLiabilities() {
        if (viewFlipperGame != null) {
            viewFlipperGame.setDisplayedChild(INDEX_LIABILITIES);
            buttonSheet.setSelected(false);
            buttonIncomeExpenses.setSelected(false);
            buttonAssets.setSelected(false);
            buttonLiabilities.setSelected(true);
        }
    }

    /**
     * Gets the view's for the tab bar, and adds listeners to the tab bar buttons
     */
    private void setupTabBar() {
        // findViewById returns null when the layout has no such flipper, and the buttons are
        // looked up only when it is present.
        viewFlipperGame = (ViewFlipper) findViewById(R.id.viewFlipperGame);

        // These are only necessary if we're setting up a tab bar view!!!
        if (viewFlipperGame != null) {
            buttonSheet = (Button) findViewById(R.id.buttonTabBarBalanceSheet);
            buttonIncomeExpenses = (Button) findViewById(R.id.buttonTabBarIncomeExpenses);
            buttonAssets = (Button) findViewById(R.id.buttonTabBarAssets);
            buttonLiabilities = (Button) findViewById(R.id.buttonTabBarLiabilities);

            // The balance sheet tab starts out selected because a ViewFlipper first shows its
            // child at index 0.
            buttonSheet.setSelected(true);
            buttonSheet.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    showTabBalanceSheet();
                }
            });

            buttonIncomeExpenses.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    showTabIncomeExpenses();
                }
            });

            buttonAssets.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    showTabAssets();
                }
            });

            buttonLiabilities.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    showTabLiabilities();
                }
            });
        }
    }


    /**
     * The ad is paused before the activity pauses and resumed only after super.onResume, so it
     * runs only while the activity is resumed.
     */
    @Override
    protected void onPause() {
        adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    protected void onDestroy() {
        // The ad view is destroyed before the activity's own teardown runs.
        adView.destroy();
        super.onDestroy();
    }
}
