/*
 * Shows a form for buying one asset of a chosen type, checks the payment against the player's
 * cash, and on save writes the asset and then deducts the payment from cash. Real estate and
 * business always get an attached passive income record, and stock gets one only when a positive
 * cashflow is entered. The asset type must be set through setAssetType before the view is built;
 * otherwise the type last set on any instance is reused, and if there is none the fragment
 * finishes. onCreateView picks the ViewFlipper page and attaches text watchers that compute
 * purchaseAmount and enable the save button, and the save handler hands off to one of the four
 * create methods. A stored ignore-cash switch makes the watchers set purchaseAmount to zero, so
 * saving leaves cash unchanged.
 */
package com.valbevan.cashflow.balancesheet;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ViewFlipper;

import com.valbevan.cashflow.balancesheet.api.Asset;
import com.valbevan.cashflow.balancesheet.api.Asset.Type;
import com.valbevan.cashflow.balancesheet.api.Income;
import com.valbevan.cashflow.balancesheet.api.Player;

import java.sql.SQLException;

public class AssetAddFragment extends BaseGameFragment {
	private static final String TAG = "AssetAddFragment";
	
	/**
	 * Child positions in the layout's ViewFlipper, one per asset type; each must match the order
	 * of the pages in the asset_add layout.
	 */
	private static final int INDEX_REAL_ESTATE = 0;
	private static final int INDEX_BUSINESS	 = 1;
	private static final int INDEX_STOCK = 2;
	private static final int INDEX_PERSONAL_PROPERTY = 3;
	
	private Asset.Type assetType;
	/**
	 * When true the watchers skip the cash check and force purchaseAmount to zero; it is loaded
	 * from preferences and changed by the ignore switch.
	 */
	boolean ignoringCashOnHand = false;
	/**
	 * Cash to deduct on save, as last written by whichever watcher ran; for stock it is shares
	 * times price, e.g. 100 shares at 20 gives 2000.
	 */
	private int purchaseAmount;

	// record the most recent asset type so it can be reinstated when the fragment's view
	// is created without an asset type
	private static Asset.Type mostRecentAssetType;
	
	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.asset_add, container, false);

		blockTouchesOnView(view);
		EditText fieldName = (EditText)getElement(view, R.id.fieldName);
		setFieldForHidingKeyboard(fieldName);
		hideTabBarAdWhirlOnFocusField(fieldName);
		
		fieldName.requestFocus();
		
		// A null type means setAssetType was not called on this instance; the static fallback
		// restores the type last set on any instance.
		if (this.assetType == null) {
			if (AssetAddFragment.mostRecentAssetType == null) {
				Log.d(TAG, "Finishing fragment because of unknown asset type");
				// Returning here skips all button and watcher setup, so the view comes back
				// without a working save.
				finishFragment();
				return view;
			} else {
				Log.d(TAG, "Reinstating most recent asset type");
				this.assetType = AssetAddFragment.mostRecentAssetType;
			}
		}
		Log.d(TAG, "Asset Type: " + this.assetType);
		
		// getCurrentPlayer() and the database calls below throw SQLException
		try {
			final Player player = Player.getCurrentPlayer();
			final Button buttonSave = (Button)view.findViewById(R.id.buttonSave);
			// Save stays disabled until a watcher sees a complete amount that fits within cash, or
			// any non-empty amount while cash is ignored.
			buttonSave.setEnabled(false); 
			
			// Alias of the outer instance, used by the anonymous listeners to write purchaseAmount
			// and read assetType.
			final AssetAddFragment fragment = this;
			
			buttonSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// call the create method that matches the asset type being added
						Asset asset = new Asset();
						
						// The last branch takes any type that is not one of the first three, which
						// is personal property.
						if (fragment.assetType.equals(Asset.Type.REAL_ESTATE)) {
							asset = createRealEstate(asset);
						} else if (fragment.assetType.equals(Asset.Type.BUSINESS)) {
							asset = createBusiness(asset);
						} else if (fragment.assetType.equals(Asset.Type.STOCK)) {
							asset = createStock(asset);
						} else {
							asset = createPersonalProperty(asset);
						}

						player.addAsset(asset);
						
						
						// The amount is negated so changeCashOnHand lowers cash, and the asset
						// name goes along with the change; with cash ignored purchaseAmount is
						// zero and cash stays the same.
						player.changeCashOnHand(fragment.purchaseAmount * -1, asset.getName());
    
						hideKeyboard();
						fragment.finishFragment();
					} catch (SQLException s) {
						zomg("onCreateView.buttonSave.onClick", s);
						exception("Unable to complete Add Asset", s);
					} catch (NumberFormatException n) {
						// An empty or unreadable amount is found before anything is written, so the
						// form stays open with the entered values.
						zomg("onCreateView.buttonSave.onClick", n);
						exception("Unable to parse the amounts of Add Asset", n);
					}
				}
			});

			int cashOnHand = player.calculateCashOnHand();
			String cashOnHandString = formatMoney(cashOnHand);
			
			getTextLabel(view, R.id.labelCashOnHand).setText(cashOnHandString);
			
			final TextLabel labelCashPaid = (TextLabel)getElement(view, R.id.labelWillPay);
			labelCashPaid.setText(formatMoney(0));
			
			final TextLabel labelCashLeftOver = (TextLabel)getElement(view, R.id.labelCashLeftOver);
			labelCashLeftOver.setText(cashOnHandString);
			
			// The watchers compare against cashOnHand, the snapshot taken when the view was built,
			// not against a recalculated cash figure.
			TextWatcher cashOnHandTextWatcher = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) { }
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

				@Override
				public void afterTextChanged(Editable s) {
					String amountString = s.toString();
					if (amountString.length() > 0) {
						// While cash is ignored, any non-empty text enables save, and the paid and
						// left-over labels keep their last values.
						if (AssetAddFragment.this.ignoringCashOnHand) {
							buttonSave.setEnabled(true);
							labelCashLeftOver.setTextColor(Color.BLACK);
							fragment.purchaseAmount = 0;
						} else {
							int amount = Integer.parseInt(amountString);
							fragment.purchaseAmount = amount;
						
							labelCashPaid.setText(formatMoney(amount));
							
							// E.g. 5000 cash and a 6000 payment leaves -1000, which disables save
							// and turns the label red; a 4000 payment leaves 1000 and enables it.
							int amountLeftOver = cashOnHand - amount;
							labelCashLeftOver.setText(formatMoney(amountLeftOver));
							if (amountLeftOver < 0) {
								buttonSave.setEnabled(false);
								labelCashLeftOver.setTextColor(Color.RED);
							} else {
								buttonSave.setEnabled(true);
								labelCashLeftOver.setTextColor(Color.BLACK);
							}
						}
					} else {
						// Clearing the field disables save but leaves purchaseAmount and the
						// labels at their last values.
						buttonSave.setEnabled(false);
					}
				}
			};

			final EditText fieldStockPrice = (EditText)getElement(view, R.id.fieldStockSharePrice);
			final EditText fieldNumShares = (EditText)getElement(view, R.id.fieldStockNumShares);
			
			TextWatcher cashOnHandStockTextWatcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) { }
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

				@Override
				public void afterTextChanged(Editable s) {
					// Both fields must be non-empty; one watcher serves both fields and reads them
					// directly instead of the Editable passed in, so either field can trigger it.
					if (fieldStockPrice.getText().length() > 0 && 
							fieldNumShares.getText().length() > 0) {
						if (AssetAddFragment.this.ignoringCashOnHand) {
							buttonSave.setEnabled(true);
							labelCashLeftOver.setTextColor(Color.BLACK);
							fragment.purchaseAmount = 0;
						} else {
							String numSharesString = fieldNumShares.getText().toString();
							String stockPriceString = fieldStockPrice.getText().toString();
							
							int numShares = Integer.parseInt(numSharesString);
							int stockPrice = Integer.parseInt(stockPriceString);

							// E.g. 100 shares at 20 totals 2000; with 1500 cash the left-over is
							// -500, so save is disabled.
							int totalPurchaseAmount = numShares * stockPrice;
							fragment.purchaseAmount = totalPurchaseAmount;
							
							int amountLeftOver = cashOnHand - totalPurchaseAmount;
							if (amountLeftOver < 0) {
								buttonSave.setEnabled(false);
								labelCashLeftOver.setTextColor(Color.RED);
							} else {
								buttonSave.setEnabled(true);
								labelCashLeftOver.setTextColor(Color.BLACK);
							}

							labelCashPaid.setText(formatMoney(totalPurchaseAmount));
							labelCashLeftOver.setText(formatMoney(amountLeftOver));
						}
					} else {
						buttonSave.setEnabled(false);
					}
				}
			};
			
			ViewFlipper flipper = (ViewFlipper)view.findViewById(R.id.viewFlipper);
			
			// show the flipper page for the asset type and watch its payment fields
			if (this.assetType.equals(Asset.Type.REAL_ESTATE)) {
				flipper.setDisplayedChild(AssetAddFragment.INDEX_REAL_ESTATE);
				EditText field = (EditText)getElement(view, R.id.fieldRealEstateDownPayment);
				field.addTextChangedListener(cashOnHandTextWatcher);
			} else if (this.assetType.equals(Asset.Type.BUSINESS)) {
				flipper.setDisplayedChild(AssetAddFragment.INDEX_BUSINESS);
				EditText field = (EditText)getElement(view, R.id.fieldBusinessDownPayment);
				field.addTextChangedListener(cashOnHandTextWatcher);
			} else if (this.assetType.equals(Asset.Type.STOCK)) {
				flipper.setDisplayedChild(AssetAddFragment.INDEX_STOCK);
				// Both stock fields are watched because the total depends on each of them.
				fieldStockPrice.addTextChangedListener(cashOnHandStockTextWatcher);
				fieldNumShares.addTextChangedListener(cashOnHandStockTextWatcher);
			} else {
				flipper.setDisplayedChild(AssetAddFragment.INDEX_PERSONAL_PROPERTY);
				EditText field = (EditText)getElement(view, R.id.fieldPersonalPropertyCost);
				field.addTextChangedListener(cashOnHandTextWatcher);
			}

			
			final LinearLayout layoutCashOnHandMath = (LinearLayout)getElement(view, R.id.viewCashOnHandMath);
			final RadioButton radioIgnoreCashOnHand = (RadioButton)getElement(view, R.id.radioIgnoreCashOnHand);

			// A private preferences file named Prefs keeps the ignore switch across fragments and
			// restarts.
			final SharedPreferences prefs = getActivity().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
			
			// Read before the listener and setChecked below, so the watchers and the switch start
			// from the stored choice.
			this.ignoringCashOnHand = prefs.getBoolean("IgnoreCashOnHand", false);
			radioIgnoreCashOnHand.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Hiding the math panel only changes what is shown; the watchers read the flag
					// to decide whether to compute.
					if (isChecked) {
						AssetAddFragment.this.ignoringCashOnHand = true;
						layoutCashOnHandMath.setVisibility(View.GONE);
					} else {
						AssetAddFragment.this.ignoringCashOnHand = false;
						layoutCashOnHandMath.setVisibility(View.VISIBLE);
					}
					
					// save check state
					Editor editor = prefs.edit();
					editor.putBoolean("IgnoreCashOnHand", AssetAddFragment.this.ignoringCashOnHand);
					// apply writes the preference in the background without blocking the UI
					// thread.
					editor.apply();
					
					// Re-running the watcher on the current text recomputes purchaseAmount and the
					// save button for the new flag, e.g. switching the flag off with an
					// over-budget amount disables save again.
					if (AssetAddFragment.this.assetType.equals(Asset.Type.REAL_ESTATE)) {
						EditText field = (EditText)getElement(view, R.id.fieldRealEstateDownPayment);
						field.addTextChangedListener(cashOnHandTextWatcher);
						cashOnHandTextWatcher.afterTextChanged(field.getText());
					} else if (AssetAddFragment.this.assetType.equals(Asset.Type.BUSINESS)) {
						EditText field = (EditText)getElement(view, R.id.fieldBusinessDownPayment);
						cashOnHandTextWatcher.afterTextChanged(field.getText());
					} else if (AssetAddFragment.this.assetType.equals(Asset.Type.STOCK)) {
						fieldStockPrice.addTextChangedListener(cashOnHandStockTextWatcher);
						fieldNumShares.addTextChangedListener(cashOnHandStockTextWatcher);
						// The stock watcher ignores its argument, so passing the price text
						// re-checks both fields.
						cashOnHandStockTextWatcher.afterTextChanged(fieldStockPrice.getText());
					} else {
						EditText field = (EditText)getElement(view, R.id.fieldPersonalPropertyCost);
						cashOnHandTextWatcher.afterTextChanged(field.getText());
					}
				}
			});

			// CompoundButton notifies the listener only when the checked state changes, so the
			// stored value triggers the update above only if it differs from the button's current
			// state.
			radioIgnoreCashOnHand.setChecked(this.ignoringCashOnHand);
			
			attachFinishActionToButton(view, R.id.buttonCancel);
		} catch(SQLException s) {
			// The error is only passed to zomg, and the partly set up view is still returned.
			zomg("onCreateView", s);
		}
		
		return view;
	}
	
	/**
	 * The whole entered amount becomes the cost, and no income is attached; the cost is parsed
	 * before create, so an unreadable cost throws before any write.
	 */
	protected Asset createPersonalProperty(Asset asset) throws SQLException {
		asset.setAssetType(Type.PERSONAL_PROPERTY);
		
		String nameString = getTextView(getView(), R.id.fieldName).getText().toString();
		asset.setName(nameString);

		String costString = getTextView(getView(), R.id.fieldPersonalPropertyCost).getText().toString();
		asset.setCost(Integer.parseInt(costString));
		
		asset.create();
		
		return asset;
	}
	
	/**
	 * The share price is stored as the asset cost and the share count separately; the total that
	 * is deducted comes from the watcher, not from here.
	 */
	protected Asset createStock(Asset asset) throws SQLException {
		asset.setAssetType(Type.STOCK);
		
		String nameString = getTextView(getView(), R.id.fieldName).getText().toString();
		asset.setName(nameString);
		
		String numSharesString = getTextView(getView(), R.id.fieldStockNumShares).getText().toString();
		asset.setNumShares(Integer.parseInt(numSharesString));
		
		String pricePerShareString = getTextView(getView(), R.id.fieldStockSharePrice).getText().toString();
		asset.setCost(Integer.parseInt(pricePerShareString));
		
		asset.create();
		
		// if the user entered income on this stock, add an income child asset
		String cashflowString = getTextView(getView(), R.id.fieldStockCashFlow).getText().toString();
		
		if (cashflowString.length() > 0) {
			try {
				int cashflow = Integer.parseInt(cashflowString);
				
				// save the income asset child if there is positive cash flow
				if (cashflow > 0) {
					Income income = new Income();
					income.setName(asset.getName());
					income.setPassive(true);
					income.setCashflow(cashflow);
					income.setAsset(asset);
					income.create();

					// refresh asset so it has the income property wired up without re-pulling from database
					asset.setIncome(income);
					
					// now wire the parent asset to the income object in the database
					asset.update();
				}
			} catch (NumberFormatException n) {
				// The error is reported but not rethrown, so the stock that was already created is
				// still returned and added, and cash is still deducted.
				zomg("createStock", n);
				exception("Unable to parse cashflow " + cashflowString, n);
			}
		}
		
		return asset;
	}
	
	/**
	 * Unlike stock, a business always gets an income record, and its cashflow is required; it is
	 * parsed before asset.create(), so an empty cashflow throws before anything is written, while
	 * zero is stored as income.
	 */
	protected Asset createBusiness(Asset asset) throws SQLException {
		asset.setAssetType(Type.BUSINESS);
		
		String nameString = getTextView(getView(), R.id.fieldName).getText().toString();
		asset.setName(nameString);
		
		String costString = getTextView(getView(), R.id.fieldBusinessCost).getText().toString();
		asset.setCost(Integer.parseInt(costString));
		
		String downPaymentString = getTextView(getView(), R.id.fieldBusinessDownPayment).getText().toString();
		asset.setDownPayment(Integer.parseInt(downPaymentString));
		
		Income income = new Income();
		income.setName(asset.getName());
		income.setPassive(true);
		
		String cashflowString = getTextView(getView(), R.id.fieldBusinessCashFlow).getText().toString();
		income.setCashflow(Integer.parseInt(cashflowString));

		// Order matters: the asset is created first, the income is then created pointing at it,
		// and update stores the asset's link back to the income.
		asset.create();
		
		income.setAsset(asset);
		income.create();
		
		asset.setIncome(income);
		asset.update();
		
		return asset;
	}
	
	/**
	 * Same steps as createBusiness, reading the real estate fields; cost and down payment are
	 * stored separately, while cash is lowered by the down payment through purchaseAmount.
	 */
	protected Asset createRealEstate(Asset asset) throws SQLException {
		asset.setAssetType(Type.REAL_ESTATE);
		
		String nameString = getTextView(getView(), R.id.fieldName).getText().toString();
		asset.setName(nameString);
		
		String costString = getTextView(getView(), R.id.fieldRealEstateCost).getText().toString();
		asset.setCost(Integer.parseInt(costString));
		
		String downPaymentString = getTextView(getView(), R.id.fieldRealEstateDownPayment).getText().toString();
		asset.setDownPayment(Integer.parseInt(downPaymentString));
		
		Income income = new Income();
		income.setName(asset.getName());
		income.setPassive(true);
		
		String cashflowString = getTextView(getView(), R.id.fieldRealEstateCashFlow).getText().toString();
		income.setCashflow(Integer.parseInt(cashflowString));
		
		asset.create();
		
		income.setAsset(asset);
		income.create();
		
		asset.setIncome(income);
		asset.update();
		
		return asset;
	}
	

	public Asset.Type getAssetType() {
		return this.assetType;
	}
	
	/**
	 * Must be called before the view is created; it also sets the static fallback shared by every
	 * instance, so the type set most recently anywhere wins.
	 */
	public void setAssetType(Asset.Type assetType) {
		this.assetType = assetType;
		
		// update most recent asset type when this fragment's type is set
		AssetAddFragment.mostRecentAssetType = this.assetType;
	}
}
