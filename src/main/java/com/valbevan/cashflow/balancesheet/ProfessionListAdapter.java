/*
 * Backs the profession picker with two sections built from every stored profession: custom ones
 * first, then standard ones, each sorted with Collections.sort. With C custom professions, the
 * rows run as follows: 0 is the custom header, 1 is "make my own", 2 to C+1 are the custom
 * professions, C+2 is the standard header, C+3 is "pick a random profession", and the standard
 * professions follow. Item rows carry their Profession in the view tag, which the list fragment
 * reads on click. The random row gets no tag.
 */
package com.valbevan.cashflow.balancesheet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbevan.cashflow.balancesheet.api.Profession;

import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ProfessionListAdapter extends BaseAdapter {

    private static final String TAG = "ProfessionListAdapter";
    private LayoutInflater layoutInflater;
    private List<Profession> customProfessions;
    private List<Profession> standardProfessions;

    public ProfessionListAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);

        customProfessions = new LinkedList<Profession>();
        standardProfessions = new LinkedList<Profession>();

        // If the query fails, the error is reported and the list shows only the two headers and
        // the two action rows.
        try {
            //should be in alphabetical order once we sort
            for (Profession p : CashflowBalanceSheetActivity.getDatabaseHelper().getProfessionDao().queryForAll()) {
                if (p.isCustomProfession()) {
                    customProfessions.add(p);
                } else {
                    getStandardProfessions().add(p);
                }
            }
        } catch (SQLException e) {
            ZOMG.reportError(this.getClass().getName(), "constructor", e);
        }
        Collections.sort(customProfessions);
        Collections.sort(getStandardProfessions());
    }

    @Override
    public int getCount() {
        // Two headers and two action rows are added to the professions; for example, 3 custom and
        // 10 standard give 17 rows.
        return customProfessions.size() + 2 + 2 + getStandardProfessions().size();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Both header rows are not clickable; with 3 custom professions, positions 0 and 5 are
        // disabled.
        return (position != 0 &&  position != customProfessions.size() + 2);
    }

    // using position as placeholder
    @Override
    public Object getItem(int position) {
        // The position itself is returned, because the row's data is reached through the view tag
        // instead.
        return position;
    }

    // using position as a comparable value
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated fresh on every call and convertView is ignored, so a header view is
        // never reused as an item row or the reverse.
        if (position == 0 ||  position == customProfessions.size() + 2) { //header
            convertView = layoutInflater.inflate(R.layout.listview_header_green, parent, false);

            TextView textView = (TextView) convertView.findViewById(R.id.textViewHeaderTitle);

            if (position == 0) {
                textView.setText(R.string.section_title_custom_profession);
            } else {
                textView.setText(R.string.section_title_standard_profession);
            }

        } else {
            convertView = layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false);

            TextView textView = (TextView) convertView;

            Profession profession;

            if (position == 1) {
                textView.setText(R.string.make_my_own);
                try {
                    // Tags a new custom Profession with no name, which PlayerDetailsFragment shows
                    // as the editable custom form.
                    profession = new Profession();
                    profession.setCustomProfession(true);
                    textView.setTag(profession);
                } catch (SQLException e) {
                    ZOMG.reportError(this.getClass().getName(), "getView", e);
                }
            }
            else if (position == customProfessions.size() + 3) {
                textView.setText(R.string.pick_a_random_profession);
            } else {
                // With 3 custom professions, position 2 maps to custom index 0 and position 4 to
                // index 2, while position 8 maps to standard index 8 - 4 - 3 = 1.
                if (position <= customProfessions.size() + 2) {
                    profession = customProfessions.get(position - 2);
                } else {
                    profession = getStandardProfessions().get((position - 4) - customProfessions.size());
                }

                textView.setText(profession.getName());
                textView.setTag(profession);
            }
        }


        return convertView;
    }

    public List<Profession> getStandardProfessions() {
        return standardProfessions;
    }

}
