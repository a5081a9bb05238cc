/*
 * Collects a player's name and either a chosen profession or the numbers for a custom one, then
 * saves a new player and hands it to the registered NewGameListeners. The profession can arrive
 * before or after the view exists. setProfession stores it and calls updateFields only once
 * viewWasCreated is set, and onCreateView applies a profession that arrived earlier. updateFields
 * picks which set of EditTexts is required and shows the matching rows. A shared TextWatcher
 * re-checks that set on every edit to enable or disable the start button.
 */
package com.valbevan.cashflow.balancesheet;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valbevan.cashflow.balancesheet.api.Player;
import com.valbevan.cashflow.balancesheet.api.Profession;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PlayerDetailsFragment extends BaseFragment {

    private ImageButton buttonStart;
    private List<NewGameListener> listeners;

    private View viewRoot;
    /**
     * Points at one of the two lists below, chosen by updateFields; while it is null,
     * enableDisableStartGameButton finds no empty field and enables the button.
     */
    private List<EditText> requiredFields;
    /**
     * A standard profession requires only the player name.
     */
    private List<EditText> requiredFieldsStandardProfession;
    /**
     * A new custom profession requires the name plus the profession name, per-child expense,
     * salary, taxes and other expenses.
     */
    private List<EditText> requiredFieldsCustomProfession;
    private TextWatcher watcherRequiredFields;

    private Profession profession;
    /**
     * Set at the end of onCreateView; it tells setProfession and setShouldHideViewToStart whether
     * viewRoot can be touched yet.
     */
    private boolean viewWasCreated = false;
    /**
     * Set by the host before the view is built, so the content stays hidden until a profession
     * arrives.
     */
    private boolean shouldHideViewToStart = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.playerdetails, container, false);
        viewRoot = v;

        if (BalanceSheetController.getController().usingTabletLayout()) {
            View buttonBack = v.findViewById(R.id.buttonBack);
            buttonBack.setVisibility(View.GONE);
        } else {
            attachFinishActionToButton(v, R.id.buttonBack);
        }

        // Reset on every view creation, so requiredFields never points at a list holding EditTexts
        // from an earlier view.
        requiredFields = null;
        requiredFieldsStandardProfession = new LinkedList<EditText>();
        requiredFieldsCustomProfession = new LinkedList<EditText>();


        final EditText fieldPlayerName = (EditText) v.findViewById(R.id.fieldName);
        requiredFieldsStandardProfession.add(fieldPlayerName);

        requiredFieldsCustomProfession.add(fieldPlayerName);
        requiredFieldsCustomProfession.add((EditText) v.findViewById(R.id.fieldProfessionName));
        requiredFieldsCustomProfession.add((EditText) v.findViewById(R.id.fieldExpensePerChild));
        requiredFieldsCustomProfession.add((EditText) v.findViewById(R.id.fieldSalary));
        requiredFieldsCustomProfession.add((EditText) v.findViewById(R.id.fieldTaxes));
        requiredFieldsCustomProfession.add((EditText) v.findViewById(R.id.fieldOtherExpenses));

        buttonStart = (ImageButton) v.findViewById(R.id.button_startgame);
        // Starts disabled; it is first enabled by updateFields or by the text watcher.
        buttonStart.setEnabled(false);

        final PlayerDetailsFragment fragment = this;

        watcherRequiredFields = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged fires after each edit is applied, so the check sees the new
                // content.
                fragment.enableDisableStartGameButton();
            }
        };

        // The one watcher is attached to all six fields, but it only checks the fields in
        // requiredFields, so edits in hidden custom fields just trigger a recheck.
        addTextWatcher(v, R.id.fieldName, watcherRequiredFields);
        addTextWatcher(v, R.id.fieldProfessionName, watcherRequiredFields);
        addTextWatcher(v, R.id.fieldExpensePerChild, watcherRequiredFields);
        addTextWatcher(v, R.id.fieldOtherExpenses, watcherRequiredFields);
        addTextWatcher(v, R.id.fieldSalary, watcherRequiredFields);
        addTextWatcher(v, R.id.fieldTaxes, watcherRequiredFields);

        // Applies a profession that was set before the view existed, because setProfession skipped
        // updateFields then.
        if (profession != null) {
            updateFields(v);
        }

        final View layoutSpinner = getElement(v, R.id.layoutSpinner);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                layoutSpinner.setVisibility(View.VISIBLE);
                //short delay so the spinner shows before saving the data and returning
                delayAndRun(10L, new Runnable() {
                    public void run() {
                        try {
                            // Stored players are deleted first, so the new player is the only one
                            // left.
                            Player.removeExistingPlayers();

                            Player player = new Player();
                            // A profession with id 0 or less is configured from the raw text of
                            // the five custom fields; a stored profession's data is imported
                            // instead.
                            if (profession.getId() <= 0) {
                                player.configureWithCustomProfession(
                                        getStringFromField(v, R.id.fieldSalary),
                                        getStringFromField(v, R.id.fieldTaxes),
                                        getStringFromField(v, R.id.fieldOtherExpenses),
                                        getStringFromField(v, R.id.fieldExpensePerChild),
                                        getStringFromField(v, R.id.fieldProfessionName));
                            } else {
                                player.importDataFromProfession(profession);
                            }

                            player.setName(
                                    fieldPlayerName.getText().toString()
                                    );

                            RadioButton radioExpensesTimesTwo = (RadioButton) v.findViewById(R.id.radioIncomeTimesTwo);
                            // The income-times-two radio doubles the passive income goal;
                            // otherwise the multiplier stays 1.
                            int goalMultiplier = 1;
                            if (radioExpensesTimesTwo.isChecked()) goalMultiplier = 2;
                            player.setPassiveIncomeGoalMultiplier(goalMultiplier);

                            player.update();

                            // Listeners are told only after the player has been saved;
                            // NewGameActivity then returns RESULT_OK and closes the screen.
                            for (NewGameListener l : listeners) {
                                l.startNewGame(player);
                            }
                        } catch (SQLException e) {
                            // On a database error no listener is notified, and the screen stays
                            // open.
                            zomg("onCreateView.buttonStart.onClick", e);
                        }
                    }
                });
            }
        });

        viewWasCreated = true;

        // Hidden with INVISIBLE here unless a profession has already arrived. updateFields makes
        // the content visible again once one does.
        if (shouldHideViewToStart && profession == null) {
            View viewContent = getElement(v, R.id.layoutContent);
            viewContent.setVisibility(View.INVISIBLE);
        }
        return v;
    }

    /**
     * The button is enabled only when every field in requiredFields has at least one character,
     * and whitespace counts. For example, with a standard profession, typing "A" as the name
     * enables it and clearing the name disables it again.
     */
    private void enableDisableStartGameButton() {
        boolean hasIncompleteField = false;

        if (requiredFields != null) {
            //set enabled to false if any editText field is empty
            for (EditText field : requiredFields) {
                if (field.getText().toString().length() == 0) {
                    hasIncompleteField = true;
                    break;
                }
            }
        }
        if (hasIncompleteField) {
            buttonStart.setEnabled(false);
        } else {
            buttonStart.setEnabled(true);
        }

    }

    private void updateFields(View v) {
        View contentLayout = getElement(v, R.id.layoutContent);
        contentLayout.setVisibility(View.VISIBLE);

        // Only a custom profession without a name, such as the one the "make my own" row creates,
        // gets the editable fields. A named custom profession is shown like a standard one, with
        // only the player name required.
        if (profession.isCustomProfession() && profession.getName() == null) {
            requiredFields = requiredFieldsCustomProfession;

            /*
            ** Show fields to enter all information about custom profession
            */
            hideSubview(v, R.id.rowStandardProfession);
            hideSubview(v, R.id.labelProfessionName);

            showSubview(v, R.id.fieldProfessionName);
            showSubview(v, R.id.rowCustomProfession);
            showSubview(v, R.id.rowExpensePerChild);
            showSubview(v, R.id.rowOtherExpenses);
            showSubview(v, R.id.rowSalary);
            showSubview(v, R.id.rowTaxes);

        } else {
            requiredFields = requiredFieldsStandardProfession;

            /*
            ** Show Profession Name column then hide other columns
            */
            showSubview(v, R.id.rowStandardProfession);
            TextLabel professionName = (TextLabel) getElement(v, R.id.labelProfessionName);
            professionName.setText(profession.getName());
            professionName.setVisibility(View.VISIBLE);

            //hide all other columns
            hideSubview(v, R.id.fieldProfessionName);
            hideSubview(v, R.id.rowCustomProfession);
            hideSubview(v, R.id.rowExpensePerChild);
            hideSubview(v, R.id.rowOtherExpenses);
            hideSubview(v, R.id.rowSalary);
            hideSubview(v, R.id.rowTaxes);

        }

        // Re-run because requiredFields has just changed, so the button reflects the new set
        // without waiting for an edit.
        enableDisableStartGameButton();
    }

    /**
     * Returns the text unparsed; any conversion is left to Player.configureWithCustomProfession.
     */
    public String getStringFromField(View v, int fieldId) {
        EditText field = (EditText)(v.findViewById(fieldId));
        return field.getText().toString();
    }

    private void addTextWatcher(View v, int viewId, TextWatcher watcher)
    {
        EditText edit = (EditText)v.findViewById(viewId);
        edit.addTextChangedListener(watcher);
    }

    private void showSubview(View v, int viewId) {
        View view = v.findViewById(viewId);
        view.setVisibility(View.VISIBLE);
    }

    private void hideSubview(View v, int viewId) {
        View view = v.findViewById(viewId);
        view.setVisibility(View.GONE);
    }

    private void showProfessionLabelHideField(View v, String text, int labelId, int fieldId) {
        TextView label = (TextView) v.findViewById(labelId);
        label.setText(text);

        EditText field = (EditText) v.findViewById(fieldId);
        field.setVisibility(View.GONE);
    }

    /**
     * May be called before or after onCreateView; before, the profession is only stored and is
     * applied when the view is built.
     */
    public void setProfession(Profession p) {
        profession = p;
        if (viewWasCreated) {
            updateFields(viewRoot);
        }
    }
    public Profession getProfession() {
        return profession;
    }
    /**
     * Listeners are kept in insertion order, and adding the same listener twice makes it notified
     * twice.
     */
    public void addNewGameListener(NewGameListener l) {
        if (listeners == null) {
            listeners = new LinkedList<NewGameListener>();
        }
        listeners.add(l);
    }
    public boolean shouldHideViewToStart() {
        return shouldHideViewToStart;
    }
    /**
     * Hides at once only if the view exists, otherwise onCreateView applies the flag; passing
     * false does not reshow the content, which only updateFields does.
     */
    public void setShouldHideViewToStart(boolean value) {
        shouldHideViewToStart = value;
        if (viewWasCreated && shouldHideViewToStart) {
            hideSubview(viewRoot, R.id.layoutContent);
        }
    }
}
