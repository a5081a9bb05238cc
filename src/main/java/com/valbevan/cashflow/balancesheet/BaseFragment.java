/*
 * Base class for the balance-sheet fragments, giving shared money formatting, navigation, keyboard
 * handling, delayed UI work, a cash-on-hand animation and error reporting. pushNewFragment and
 * finishFragment work as a pair. The first replaces this fragment with another in one back-stack
 * transaction, in the game container, an inherited sub-container or the popover. The second undoes
 * that and clears the popover if the pushed fragment was marked as shown in it. Delayed work runs
 * on Timer threads, which post back through uiHandler. A subclass must set the keyboard field and
 * scroll view before the helpers that use them can do anything.
 */
package com.valbevan.cashflow.balancesheet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valbevan.cashflow.balancesheet.api.Player;

import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BaseFragment extends Fragment {

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the fragment. Every
	 * timer callback below posts through it, so view changes run on that thread and not on a Timer
	 * thread.
	 */
	protected Handler uiHandler = new Handler();
	/**
	 * Fetched from the controller on the first formatMoney call and then reused.
	 */
	private NumberFormat currencyFormatter;
	/**
	 * Stays null until the first addBalanceSheetListener call.
	 */
	private List<BalanceSheetListener> listeners;
	/**
	 * -1 means no inherited container, so pushNewFragment falls back to R.id.viewFlipperGame.
	 */
	private int subFragmentContainerId = -1;
	/**
	 * Set by the fragment that pushed this one into the popover. finishFragment reads it to hide
	 * and empty the popover.
	 */
	private boolean showedPopover = false;
	/**
	 * When null, the keyboard-hiding helpers do nothing.
	 */
	private EditText fieldForHidingKeyboard= null;
    /**
     * The scroll helpers dereference this when their delayed runnable fires, so it must be set by
     * then.
     */
    private ScrollView scrollView;
    
    public String formatMoney(int money) {
        if(currencyFormatter == null) {
        	currencyFormatter = BalanceSheetController.getController().getCurrencyFormatter();
        }
        return currencyFormatter.format(money);
    }

    /**
     * The listener returns true, so every touch is consumed here and never reaches the views
     * layered underneath this fragment.
     */
    protected void blockTouchesOnView(View view) {
    	view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
    	});
	}

	public BaseCashflowActivity getCashflowActivity() {
    	return (BaseCashflowActivity) getActivity();
    }
	
    /**
     * Reports the error under this class name and method label, then shows the email dialog.
     */
    public void zomg(String method, Throwable e) {
    	ZOMG.reportError(getClass().getName(), method, e);
    	showErrorEmailDialog();
    }

    public void showErrorEmailDialog() {

		// When the fragment is detached, getActivity returns null and the static activity instance
		// is used for the dialog instead.
		Activity a = getActivity();
		if(a == null) {
			a = CashflowBalanceSheetActivity.instance;
		}
		showErrorEmailDialog(a);
    }

    /**
     * The error dialog, built on the given activity; its email button goes through that activity
     * too. The activities' zomg shows it as well.
     */
    static void showErrorEmailDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Error")
			   .setMessage("We're sorry! We've encountered an error. If this persists, please contact team@support.example")
		       .setPositiveButton("Email The Team", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                Intent emailIntent = new Intent(Intent.ACTION_SEND );
		                emailIntent.setType("plain/text");
		                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"team@support.example"});
		                // The subject is the app name from resources in brackets, so the user
		                // writes the body.
		                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"[" + activity.getString(R.string.app_name) + " for Android] ");
		                activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		           }
		       })
		       .setNegativeButton("No", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		
		AlertDialog alert = builder.create();
		alert.show();

    }

	/**
	 * The new thread only creates a Timer. The Timer fires once on its own thread after delay
	 * milliseconds, then posts the runnable to uiHandler. For example, delayAndRun(2000, r) runs r
	 * on the UI thread about two seconds later.
	 */
	public void delayAndRun(final long delay, final Runnable runnable) {
		Thread t = new Thread(new Runnable() {

			public void run() {
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						// Cancelling inside the one-shot task lets the Timer thread end instead of
						// idling.
						timer.cancel();
						uiHandler.post(runnable);
					}
					
				}, delay);
			}
			
		});
		t.start();
	}
	
	/**
	 * Container precedence, from lowest to highest, is R.id.viewFlipperGame, this fragment's
	 * sub-container, then the popover if the activity layout has one. The back-stack entry is
	 * recorded under tag, so finishFragment's popBackStack reverses both the add and the remove.
	 */
	public void pushNewFragment(BaseFragment fragment, String tag) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		// Removing this in the same transaction means popping the entry re-adds this fragment.
		ft.remove(this);
		
		int container = getSubFragmentContainerId();
		if(container < 0) {
			container = R.id.viewFlipperGame;
		}
		else {
			// Passed on only when set, so fragments pushed from inside a sub-container stay in it.
			fragment.setSubFragmentContainerId(container);
		}
		
		// This check runs after the container choice, so the popover overrides both earlier
		// choices, and the new fragment is flagged so its finish hides the popover again.
		View view = getActivity().findViewById(R.id.layoutPopover);
		if(view != null) {
			container = R.id.popover;
			view.setVisibility(View.VISIBLE);
			fragment.setShowedPopover(true);
			
			if(this.getFieldForHidingKeyboard() != null) {
				hideKeyboard();
			}
		}
		
		ft.add(container, fragment)
		  .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
		  .addToBackStack(tag)
		  .commit();
	}
	
	protected void hideKeyboard() {
		hideKeyboardForField(this.fieldForHidingKeyboard);
	}
	
	/**
	 * A null field is a no-op.
	 */
	protected void hideKeyboardForField(View field) {
		if(field != null) {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
		}
	}
    
	protected TextView getTextView(View root, int textViewId) {
		return (TextView)root.findViewById(textViewId);
	}

	protected TextLabel getTextLabel(View root, int textViewId) {
		// Unlike getTextView, this tolerates a null root, for example getView() before the view
		// exists, and returns null.
		return ((root != null) ? (TextLabel)root.findViewById(textViewId) : null);
	}
	
	/**
	 * Unchecked cast: a wrong type surfaces as a ClassCastException where the caller assigns the
	 * result.
	 */
	protected <T extends View> T getElement(View root, int viewId) {
		return (T)root.findViewById(viewId);
	}
	
	protected void debug(String message) {
		Log.d(getClass().getName(), message);
	}

	protected void exception(String message, Throwable ex) {
		Log.e(getClass().getName(), message, ex);
	}

	/**
	 * Returns the found view so callers can keep it, for example to toggle its enabled state
	 * later.
	 */
	protected View attachOnClickListener(View root, int resourceId, View.OnClickListener listener) {
		View v = root.findViewById(resourceId);
        v.setOnClickListener(listener);
        return v;
	}
	
	public void addBalanceSheetListener(BalanceSheetListener listener) {
		if(listeners == null) {
			listeners = new LinkedList<BalanceSheetListener>();
		}
		listeners.add(listener);
	}
	
	/**
	 * Any NullPointerException, for example getActivity returning null after detachment, ends the
	 * method quietly and skips the remaining steps.
	 */
	public void finishFragment() {
		
    	try {
			if(didShowPopover()) {
				getActivity().findViewById(R.id.layoutPopover).setVisibility(View.GONE);
				ViewGroup popover =  (ViewGroup)getActivity().findViewById(R.id.popover);
				// Emptying the popover container drops the pushed fragment's views before the back
				// stack is popped.
				popover.removeAllViews();
				
			}
			
			if(getFieldForHidingKeyboard() != null) {
				hideKeyboard();
			}
			
    		FragmentManager fm = getActivity().getSupportFragmentManager();
    		// popBackStack is asynchronous, so the fragment swap happens after this method
    		// returns.
    		fm.popBackStack();
		} 
    	catch (NullPointerException e) {}
    	
	}
	
	public Button attachFinishActionToButton(View root, int cancelButtonResId) {
		Button buttonCancel = (Button)root.findViewById(cancelButtonResId);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getFieldForHidingKeyboard() != null) {
					hideKeyboard();
				}
				finishFragment();
			}
		});
		return buttonCancel;
	}

	public int getSubFragmentContainerId() {
		return subFragmentContainerId;
	}

	public void setSubFragmentContainerId(int subFragmentContainerId) {
		this.subFragmentContainerId = subFragmentContainerId;
	}

	public boolean didShowPopover() {
		return showedPopover;
	}

	public void setShowedPopover(boolean showedPopover) {
		this.showedPopover = showedPopover;
	}

	public EditText getFieldForHidingKeyboard() {
		return fieldForHidingKeyboard;
	}

	public void setFieldForHidingKeyboard(EditText fieldForHidingKeyboard) {
		this.fieldForHidingKeyboard = fieldForHidingKeyboard;
	}
	
	public void growChangeShrinkCashOnHand(int colorId) {
		growChangeShrinkCashOnHand(colorId, true);
	}
	
	/**
	 * Three phases are chained by timers. First, the label grows and takes the given color. After
	 * the grow animation's duration, it is refreshed from the player and starts shrinking. After
	 * the shrink duration, it gets its original color back and, if finishImmediately is true, the
	 * fragment closes. The view must contain R.id.labelCashOnHand.
	 */
	public void growChangeShrinkCashOnHand(int colorId, final boolean finishImmediately) {
        final TextLabel labelCashOnHand = getTextLabel(getView(), R.id.labelCashOnHand);
        final Animation animGrow = AnimationUtils.loadAnimation(getActivity(), R.anim.grow);
        // Captured before recoloring so the final phase can restore it.
        final int originalTextColor = labelCashOnHand.getTextColor();
        labelCashOnHand.startAnimation(animGrow);
        labelCashOnHand.setTextColor(getActivity().getResources().getColor(colorId));
       
        final Timer growTimer = new Timer();
        growTimer.schedule(new TimerTask() {
            public void run() {
            	growTimer.cancel();
            	uiHandler.post(new Runnable() {
					public void run() {
						 try {
								// Refreshing at the peak of the grow shows the new amount while
								// the label is enlarged.
								updateCashOnHandLabel();
								
	                         	final Animation animShrink = AnimationUtils.loadAnimation(getActivity(), R.anim.shrink);
	                             labelCashOnHand.startAnimation(animShrink);
	                              	
	                             final Timer shrinkTimer = new Timer();
	                             shrinkTimer.schedule(new TimerTask() {
	                     			@Override
	                     			public void run() {
	                     				shrinkTimer.cancel();
	                     				uiHandler.post(new Runnable() {
	                     					public void run() {
			                                	labelCashOnHand.setTextColor(originalTextColor);
			                                	if(finishImmediately) {
			                                		finishFragment();
			                                	}
	                     					}
	                     				});
	                     				
	                     			}             			
	                     		}, animShrink.getDuration());
	 
	                         
			                }
							catch (SQLException e) {
	
								zomg("growChangeShrink.timer.run", e);
							}
					}
				});
            	
            }             			
      	}, animGrow.getDuration());

     }
	
	/**
	 * A NullPointerException, such as from a missing current player or a missing view, is reported
	 * through zomg instead of being thrown. Only SQLException reaches the caller.
	 */
	public void updateCashOnHandLabel() throws SQLException {
        
        try {
	        Player player = Player.getCurrentPlayer();
	
	        int currentCashOnHand = player.calculateCashOnHand();
	        TextLabel labelCashOnHand = getTextLabel(getView(), R.id.labelCashOnHand);
	        labelCashOnHand.setText(formatMoney(currentCashOnHand));
        }
        catch(NullPointerException e) {
        	zomg("finishupdateCashOnHandLabelFragment", e);
        }
	
	}
	
	protected void scrollViewToBottom() {
		scrollViewTo(ScrollView.FOCUS_DOWN);
	}

	protected void scrollViewToTop() {
		scrollViewTo(ScrollView.FOCUS_UP);
	}
	
	/**
	 * The scroll happens one second later on the UI thread.
	 */
	protected void scrollViewTo(final int direction) {
		delayAndRun(1000, new Runnable() {
			public void run() {
				getScrollView().fullScroll(direction);
			}
		});
	}
	
	/**
	 * After 100 ms, FOCUS_UP scrolls to the child's top edge and any other direction to its bottom
	 * edge. Both edges are measured relative to the child's parent.
	 */
	protected void scrollViewToChild(final View view, final int direction) {
		delayAndRun(100, new Runnable() {
			public void run() {
				if(direction == ScrollView.FOCUS_UP) {
					getScrollView().scrollTo(0, view.getTop());
				}
				else {
					getScrollView().scrollTo(0, view.getBottom());
				}
				
			}
		});
	}

	public ScrollView getScrollView() {
		return scrollView;
	}

	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}
	
}
