/*
 * Shows one asset's details and lets the player sell it: onCreateView picks the layout child for
 * the asset's type, wires a sale-price watcher that fills salePriceForCompletion and enables the
 * complete button, and the complete button credits that amount to cash on hand. Then it removes
 * the asset, or for a partial stock sale lowers its share count. setAsset must run before the view
 * is created, since onCreateView reads the asset's type at once. The fragment listens to the
 * balance-sheet controller from onCreateView until onDestroyView, redrawing labels on asset or
 * income changes. The saleCompleted flag freezes that redrawing and the focus handling once a sale
 * is done.
 */
package com.valbevan.cashflow.balancesheet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import com.valbevan.cashflow.balancesheet.api.Asset;
import com.valbevan.cashflow.balancesheet.api.Expense;
import com.valbevan.cashflow.balancesheet.api.Income;
import com.valbevan.cashflow.balancesheet.api.Liability;
import com.valbevan.cashflow.balancesheet.api.Player;

import java.sql.SQLException;

public class AssetDetailsFragment extends BaseGameFragment implements BalanceSheetListener {
	/**
	 * Child positions used with both the main and the sell view flippers, so each flipper's
	 * children must be ordered real estate, business, stock, personal property; onCreateView and
	 * updateLabels both select children by these values.
	 */
	private static final int INDEX_REAL_ESTATE = 0;
	private static final int INDEX_BUSINESS = 1;
	private static final int INDEX_STOCK = 2;
	private static final int INDEX_PERSONAL_PROPERTY = 3;


	/**
	 * Shared subject of every label, watcher and controller callback here; a null value fails on
	 * the first type check in onCreateView.
	 */
	private Asset asset;

	/**
	 * Amount credited to cash on hand when the sale completes: sale price minus remaining
	 * liability for real estate and business, shares times price for stock, and the typed price
	 * for personal property.
	 */
	private int salePriceForCompletion;

	/**
	 * Kept so recalculateStockProfit and the controller callbacks can reach views outside
	 * onCreateView's locals.
	 */
	private View viewRoot;

	/**
	 * Latest stock price and share count from the sale fields; each is zero while its field is
	 * empty, so their product is zero and the complete button stays disabled.
	 */
	private int sharePrice;

	private int numShares;

	/**
	 * Once true, the focus listeners stop hiding the keyboard or ad bar, and onAssetChanged and
	 * onIncomeChanged stop redrawing labels over the post-sale view.
	 */
	private boolean saleCompleted = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Paired with removeListener in onDestroyView, so callbacks reach this fragment only while
		// its view exists.
		BalanceSheetController.getController().addListener(this);

		// Captured so the anonymous listeners below can call fragment methods without an ambiguous
		// this.
		final AssetDetailsFragment detailsFragment = this;

		final View view = inflater.inflate(R.layout.asset_details, container, false);

		blockTouchesOnView(view);

		setScrollView((ScrollView) getElement(view, R.id.assetScrollView));

		viewRoot = view;

		final Button buttonBack = attachFinishActionToButton(view, R.id.buttonBack);

		final TextLabel labelName = getTextLabel(view, R.id.labelName);
		labelName.requestFocus();

		final ViewGroup layoutSell = (ViewGroup) getElement(view, R.id.layoutSell);

		final Button buttonSell = (Button) getElement(view, R.id.buttonSell);

		final Button buttonCompleteSale = (Button) getElement(view, R.id.buttonCompleteSale);
		// Stays disabled until one of the type-specific watchers below sees an amount it accepts.
		buttonCompleteSale.setEnabled(false);

		// Reveals the sale inputs and the complete button, and hides the edit layout so editing
		// and selling are never offered together.
		buttonSell.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				layoutSell.setVisibility(View.VISIBLE);
				buttonSell.setVisibility(View.GONE);
				buttonCompleteSale.setVisibility(View.VISIBLE);

				View layoutEdit = detailsFragment.getElement(view, R.id.layoutEdit);
				layoutEdit.setVisibility(View.GONE);
			}
		});

		buttonCompleteSale.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					buttonBack.setEnabled(false);

					labelName.requestFocus();

					detailsFragment.scrollViewToTop();

					// Set before any balance-sheet change below, so controller callbacks that
					// arrive from here on leave the labels alone.
					saleCompleted = true;

					EditText editTextForKeyboardHiding;

					boolean shouldDeleteAsset = true;
					// Only a partial stock sale keeps the asset: with 100 shares held and 40
					// entered, 60 remain and the asset is updated. Entering 100 leaves
					// shouldDeleteAsset true, and the share watcher caps input at the held count.
					// The other types only choose which field's window token hides the keyboard.
					if(asset.getAssetType().equals(Asset.Type.STOCK)){
						EditText numSharesField = (EditText) detailsFragment.getElement(detailsFragment.getView(), R.id.fieldStockSaleNumShares);
						editTextForKeyboardHiding = numSharesField;
						int numShares = Integer.parseInt(numSharesField.getText().toString());
						if(numShares < asset.getNumShares()) {
							shouldDeleteAsset = false;
							//subtract entered amount from existing numShares
							asset.setNumShares(asset.getNumShares() - numShares);
							asset.update();
						}
					} else if(asset.getAssetType().equals(Asset.Type.REAL_ESTATE)) {
						editTextForKeyboardHiding = (EditText) detailsFragment.getElement(detailsFragment.getView(), R.id.fieldRealEstateSalePrice);
					} else if(asset.getAssetType().equals(Asset.Type.BUSINESS)) {
						editTextForKeyboardHiding = (EditText) detailsFragment.getElement(detailsFragment.getView(), R.id.fieldBusinessSalePrice);
					} else {
						editTextForKeyboardHiding = (EditText) detailsFragment.getElement(detailsFragment.getView(), R.id.fieldPersonalPropertySalePrice);
					}

					Player player = Player.getCurrentPlayer();

					Asset cashOnHand = player.findCashOnHand();
					TextLabel labelCashOnHand = (TextLabel) detailsFragment.getElement(detailsFragment.getView(), R.id.labelCashOnHand);
					// The header label is filled before the credit below is applied.
					labelCashOnHand.setText(formatMoney(cashOnHand.getCost()));

					ViewGroup cashOnHandLayout = (ViewGroup) detailsFragment.getElement(detailsFragment.getView(), R.id.layoutCashOnHandHeader);
					cashOnHandLayout.setVisibility(View.VISIBLE);

					TextLabel labelSoldAssetName = (TextLabel) detailsFragment.getElement(detailsFragment.getView(), R.id.labelName);
					labelSoldAssetName.setVisibility(View.GONE);

					// Credits salePriceForCompletion as computed by the active watcher, with a
					// "Sold: " description naming the asset.
					player.changeCashOnHand(salePriceForCompletion, "Sold: " + asset.getName());

					detailsFragment.growChangeShrinkCashOnHand(R.color.green_money);

					// The asset is removed only after the credit, so its name is still read above.
					if(shouldDeleteAsset) {
						player.removeAsset(asset);
					}

					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editTextForKeyboardHiding.getWindowToken(), 0);

				} catch (SQLException e) {
					// Any SQLException from the asset update or player calls ends up here with the
					// handler's name as context.
					zomg("onCreateView.buttonCompleteSale.onClick", e);
				}
	
			}
		});

		final ViewFlipper flipperMain = (ViewFlipper) view.findViewById(R.id.viewFlipper);
		final ViewFlipper flipperSell = (ViewFlipper) view.findViewById(R.id.viewFlipperSell);

		// Used by the real estate, business and personal property price fields: gaining focus
		// hides the tab-bar ad and losing focus hides the keyboard, both only until the sale
		// completes.
		View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				if(!saleCompleted) {
					if(hasFocus) {
						detailsFragment.getGameActivity().hideTabBarAdWhirl();
					} else {
						hideKeyboard();
					}
				}
			}
		};

		// Each branch shows the matching child in both flippers and attaches a watcher that
		// decides salePriceForCompletion and the complete button's state for that asset type.
		if(asset.getAssetType().equals(Asset.Type.REAL_ESTATE)){
			flipperMain.setDisplayedChild(INDEX_REAL_ESTATE);
			flipperSell.setDisplayedChild(INDEX_REAL_ESTATE);

			final TextLabel labelSalePrice = (TextLabel) getElement(view, R.id.labelRealEstateSalePrice);
			final TextLabel labelProfit = (TextLabel) getElement(view, R.id.labelRealEstateSaleProfit);

			TextWatcher sellWatcher = new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {}

				// Example: cost 100000 with down payment 20000 leaves liability 80000. Typing
				// 95000 gives profit 15000, shown green, credited on completion, button enabled.
				// Typing 70000 gives -10000, shown red, button disabled. An empty field clears
				// both labels.
				public void afterTextChanged(Editable s) {
					if(s.length() > 0) {
						int salePrice = Integer.parseInt(s.toString());
						int liability = asset.getCost() - asset.getDownPayment();
						int profit = salePrice - liability;

						salePriceForCompletion = profit;

						labelSalePrice.setText(formatMoney(salePrice));
						labelProfit.setText(formatMoney(profit));
						if(profit >= 0){
							labelProfit.setTextColor(getResources().getColor(R.color.green_money));
							buttonCompleteSale.setEnabled(true);
						} else {
							labelProfit.setTextColor(getResources().getColor(R.color.red_money));
							buttonCompleteSale.setEnabled(false);
						}
					} else {
						labelSalePrice.setText("");
						labelProfit.setText("");
						buttonCompleteSale.setEnabled(false);
					}

				}
			};

			EditText fieldSalePrice = (EditText) getElement(view, R.id.fieldRealEstateSalePrice);
			fieldSalePrice.addTextChangedListener(sellWatcher);

			setFieldForHidingKeyboard(fieldSalePrice);

			fieldSalePrice.setOnFocusChangeListener(focusListener);

		} else if(asset.getAssetType().equals(Asset.Type.BUSINESS)) {
			flipperMain.setDisplayedChild(INDEX_BUSINESS);
			flipperSell.setDisplayedChild(INDEX_BUSINESS);

			final TextLabel labelSalePrice = (TextLabel) getElement(view, R.id.labelBusinessSalePrice);
			final TextLabel labelProfit = (TextLabel) getElement(view, R.id.labelBusinessProfit);

			TextWatcher sellWatcher = new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {}

				// Same rule as real estate: the credit is price minus (cost minus down payment),
				// and only a result of zero or more enables the sale.
				public void afterTextChanged(Editable s) {
					if(s.length() > 0){
						int salePrice = Integer.parseInt(s.toString());
						int liability = asset.getCost() - asset.getDownPayment();
						int profit = salePrice - liability;

						salePriceForCompletion = profit;

						labelSalePrice.setText(formatMoney(salePrice));
						labelProfit.setText(formatMoney(profit));
						if(profit >= 0){
							labelProfit.setTextColor(getResources().getColor(R.color.green_money));
							buttonCompleteSale.setEnabled(true);
						} else {
							labelProfit.setTextColor(getResources().getColor(R.color.red_money));
							buttonCompleteSale.setEnabled(false);
						}
					} else {
						labelSalePrice.setText("");
						labelProfit.setText("");
						buttonCompleteSale.setEnabled(false);
					}



				}
			};

			EditText fieldSalePrice = (EditText) getElement(view, R.id.fieldBusinessSalePrice);
			fieldSalePrice.addTextChangedListener(sellWatcher);

			setFieldForHidingKeyboard(fieldSalePrice);

			fieldSalePrice.setOnFocusChangeListener(focusListener);


		} else if(asset.getAssetType().equals(Asset.Type.STOCK)){
			flipperMain.setDisplayedChild(INDEX_STOCK);
			flipperSell.setDisplayedChild(INDEX_STOCK);

			final EditText fieldSalePrice = (EditText) getElement(view, R.id.fieldStockSalePrice);
			final EditText fieldNumShares = (EditText) getElement(view, R.id.fieldStockSaleNumShares);

			// The stock price field only hides the ad on focus; unlike the shared listener it does
			// not hide the keyboard when focus is lost.
			View.OnFocusChangeListener focusListenerStock = new View.OnFocusChangeListener() {
				public void onFocusChange(View view, boolean hasFocus) {
					if(!saleCompleted) {
						if(hasFocus) {
							detailsFragment.getGameActivity().hideTabBarAdWhirl();
						}
					}
				}
			};

			fieldSalePrice.setOnFocusChangeListener(focusListenerStock);

			fieldSalePrice.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {}
				// An emptied field resets sharePrice to zero before the totals are recomputed.
				public void afterTextChanged(Editable s) {
					if(s.length() > 0){
						sharePrice = Integer.parseInt(s.toString());
					} else {
						sharePrice = 0;
					}
					recalculateStockProfit();
				}
			});

			fieldNumShares.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				// Caps the count at the shares held. With 50 held, typing 80 rewrites the text to
				// "50". That replace fires this watcher again with 50, which is not above the cap,
				// so it stops after one extra pass.
				public void afterTextChanged(Editable s) {
					if(s.length() > 0){
						numShares = Integer.parseInt(s.toString());
						if(numShares > asset.getNumShares()) {
							numShares = asset.getNumShares();
							s.replace(0, s.length(), numShares + "");
						}
					} else {
						numShares = 0;
					}
					recalculateStockProfit();
				}
			});

			// Only the price field is registered for keyboard hiding in the stock branch.
			setFieldForHidingKeyboard(fieldSalePrice);

		} else {
			flipperMain.setDisplayedChild(INDEX_PERSONAL_PROPERTY);
			flipperSell.setDisplayedChild(INDEX_PERSONAL_PROPERTY);

			final EditText fieldSalePrice = (EditText) getElement(view, R.id.fieldPersonalPropertySalePrice);

			final TextLabel labelYouWillReceive = (TextLabel) getElement(view, R.id.labelPersonalPropertyYouWillReceive);
			final TextLabel labelProfit = (TextLabel)getElement(view, R.id.labelPersonalPropertyProfit);

			// Like the other types, the sale can be completed only once a price is typed.
			buttonCompleteSale.setEnabled(false);

			TextWatcher sellWatcher = new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {}

				// Personal property credits the full typed price; profit is display only. Cost 500
				// and a typed 300 shows receive 300 and profit -200, and the button is still
				// enabled.
				public void afterTextChanged(Editable s) {
					if(s.length() > 0) {
						int salePrice = Integer.parseInt(s.toString());
						int profit = salePrice - asset.getCost();

						salePriceForCompletion = salePrice;

						labelYouWillReceive.setText(formatMoney(salePrice));
						labelProfit.setText(formatMoney(profit));

						buttonCompleteSale.setEnabled(true);
					} else {
						labelYouWillReceive.setText("");
						labelProfit.setText("");
						buttonCompleteSale.setEnabled(false);
					}
				}
			};

			fieldSalePrice.addTextChangedListener(sellWatcher);

			setFieldForHidingKeyboard(fieldSalePrice);

			fieldSalePrice.setOnFocusChangeListener(focusListener);

		}
		// Fills the static labels for the asset's type; it also sets both flippers again, so it
		// can be called on its own from the controller callbacks.
		updateLabels(view);

		Button button = (Button) getElement(view, R.id.buttonEdit);

		// The edit button first explains that it is not for selling; only the positive choice
		// pushes an edit fragment for this same asset.
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(detailsFragment.getActivity());
				builder.setMessage("This is just to change or fix information about your Asset. If you want to sell this Asset, tap the button in the top right hand corner of the tool bar.")
				.setPositiveButton("Edit Asset", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						AssetEditFragment fragment = new AssetEditFragment();
						fragment.setAsset(asset);

						detailsFragment.pushNewFragment(fragment, "EditAsset");
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();

			}
		});

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops controller callbacks once the view, and viewRoot with it, is gone.
		BalanceSheetController.getController().removeListener(this);
	}

	/**
	 * Example: 100 shares at price 15 with asset cost 10 gives receive 1500, original cost 1000
	 * and profit 500. The button is enabled whenever the amount received is above zero, whatever
	 * the profit.
	 */
	protected void recalculateStockProfit() {

		Button buttonCompleteSale = (Button) getElement(viewRoot, R.id.buttonCompleteSale);

		int willReceive = numShares * sharePrice;
		salePriceForCompletion = willReceive;

		TextLabel labelStockYouWillReceive = (TextLabel) getElement(viewRoot, R.id.labelStockYouWillReceive);
		labelStockYouWillReceive.setText(formatMoney(willReceive));

		// asset.getCost() is treated as the cost of one share, here and in updateLabels.
		int originalCost = asset.getCost() * numShares;
		TextLabel labelStockOriginalCost = (TextLabel) getElement(viewRoot, R.id.labelStockOriginalCost);
		labelStockOriginalCost.setText(formatMoney(originalCost));

		int profit = willReceive - originalCost;
		TextLabel labelStockProfit = (TextLabel) getElement(viewRoot, R.id.labelStockProfit);
		labelStockProfit.setText(formatMoney(profit));

		if(willReceive > 0) {
			buttonCompleteSale.setEnabled(true);
		} else {
			buttonCompleteSale.setEnabled(false);
		}

	}

	/**
	 * Liability is cost minus down payment and is shown on both the details and the sell pages for
	 * real estate and business. Only the stock branch checks for a missing income record and shows
	 * a zero dividend in that case.
	 */
	public void updateLabels(View view){
		TextLabel labelName = getTextLabel(view, R.id.labelName);
		labelName.setText(asset.getName());

		ViewFlipper flipperMain = (ViewFlipper) view.findViewById(R.id.viewFlipper);
		ViewFlipper flipperSell = (ViewFlipper) view.findViewById(R.id.viewFlipperSell);

		int liability = asset.getCost() - asset.getDownPayment();
		String liabilityString = formatMoney(liability);

		if(asset.getAssetType().equals(Asset.Type.REAL_ESTATE)) {
			flipperMain.setDisplayedChild(INDEX_REAL_ESTATE);
			flipperSell.setDisplayedChild(INDEX_REAL_ESTATE);

			getTextLabel(view, R.id.labelRealEstateCost).setText(formatMoney(asset.getCost()));
			getTextLabel(view, R.id.labelRealEstateMortgage).setText(liabilityString);
			getTextLabel(view, R.id.labelRealEstateSellMortgage).setText(liabilityString);
			getTextLabel(view, R.id.labelRealEstateDownPayment).setText(formatMoney(asset.getDownPayment()));
			getTextLabel(view, R.id.labelRealEstateCashFlow).setText(formatMoney(asset.getIncome().getCashflow()));
		} else {
			if(asset.getAssetType().equals(Asset.Type.BUSINESS)) {
				flipperMain.setDisplayedChild(INDEX_BUSINESS);
				flipperSell.setDisplayedChild(INDEX_BUSINESS);

				getTextLabel(view, R.id.labelBusinessCost).setText(formatMoney(asset.getCost()));
				getTextLabel(view, R.id.labelBusinessMortgage).setText(liabilityString);
				getTextLabel(view, R.id.labelBusinessSellLiability).setText(liabilityString);
				getTextLabel(view, R.id.labelBusinessDownPayment).setText(formatMoney(asset.getDownPayment()));
				getTextLabel(view, R.id.labelBusinessCashFlow).setText(formatMoney(asset.getIncome().getCashflow()));

			} else if(asset.getAssetType().equals(Asset.Type.STOCK)) {
				flipperMain.setDisplayedChild(INDEX_STOCK);
				flipperSell.setDisplayedChild(INDEX_STOCK);

				getTextLabel(view, R.id.labelStockCost).setText(formatMoney(asset.getCost()));
				getTextLabel(view, R.id.labelStockNumShares).setText(asset.getNumShares()+"");
				String originalCost = formatMoney(asset.getCost() * asset.getNumShares());
				getTextLabel(view, R.id.labelStockOriginalCost).setText(originalCost);
				TextLabel labelStockDividend = getTextLabel(view, R.id.labelStockDividend);

				if(asset.getIncome() != null) {
					labelStockDividend.setText(formatMoney(asset.getIncome().getCashflow()));
				}
				else {
					labelStockDividend.setText(formatMoney(0));
				}

			} else {
				flipperMain.setDisplayedChild(INDEX_PERSONAL_PROPERTY);
				flipperSell.setDisplayedChild(INDEX_PERSONAL_PROPERTY);

				getTextLabel(view, R.id.labelPersonalPropertyCost).setText(formatMoney(asset.getCost()));
			}
		}
	}


	public Asset getAsset() {
		return asset;
	}


	/**
	 * Must be called before the fragment creates its view, since onCreateView reads this asset
	 * immediately.
	 */
	public void setAsset(Asset asset) {
		this.asset = asset;
	}

	/**
	 * Only asset and income changes affect this screen; the other controller callbacks are left
	 * empty.
	 */
	@Override
	public void onAssetAdded(Asset item) throws SQLException {

	}

	@Override
	public void onAssetRemoved(Asset item) {

	}

	@Override
	public void onAssetChanged(Asset item) throws SQLException {
		// Reloads the asset before redrawing. Once the sale is completed the labels are left as
		// they are.
		asset.refresh();

		if(!saleCompleted) {
			updateLabels(viewRoot);
		}
	}

	@Override
	public void onIncomeAdded(Income item) {

	}

	@Override
	public void onIncomeChanged(Income item) throws SQLException {
		// An income change can alter the cash flow or dividend shown, so the asset is reloaded and
		// the labels redrawn unless the sale is done.
		asset.refresh();

		if(!saleCompleted) {
			updateLabels(viewRoot);
		}
	}

	@Override
	public void onIncomeRemoved(Income item) {

	}

	@Override
	public void onExpenseAdded(Expense item) {

	}

	@Override
	public void onExpenseRemoved(Expense item) {

	}
	
	@Override
	public void onExpenseChanged(Expense expense) {
		
	}

	@Override
	public void onLiabilityAdded(Liability item) {

	}

	@Override
	public void onLiabilityChanged(Liability item) {

	}

	@Override
	public void onLiabilityRemoved(Liability item) {

	}

	@Override
	public void onCashOnHandChanged(Asset cashOnHand) {

	}
}
