/*
 * Shows the profession picker and forwards the chosen Profession to every registered
 * NewGameListener. The profession is read from the clicked row's view tag, which
 * ProfessionListAdapter sets. A row without a tag, the random row, resolves to a random standard
 * profession. The back button cancels the whole activity with RESULT_CANCELED. Listeners must be
 * added before any click, as NewGameActivity does in onCreate.
 */
package com.valbevan.cashflow.balancesheet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.valbevan.cashflow.balancesheet.api.Profession;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class ProfessionListFragment extends BaseFragment
{
    private List<NewGameListener> listeners;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.professionlist, container, false);

        // A new adapter is built each time the view is created, so the list re-queries the
        // database whenever the view is rebuilt.
        final ProfessionListAdapter listAdapter = new ProfessionListAdapter(getActivity());

        ListView listView = (ListView) v.findViewById(R.id.listView);
        listView.setAdapter(listAdapter);

        final ProfessionListFragment fragment = this;

        Button buttonBack = (Button) getElement(v, R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // RESULT_CANCELED with an empty intent tells the caller no game was started.
                fragment.getActivity().setResult(Activity.RESULT_CANCELED, intent);
                fragment.getActivity().finish();
            }
        });

        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Profession profession = (Profession) view.getTag();

                // Header rows are disabled, so only the random row reaches this untagged case.
                if (profession == null) {
                    List<Profession> standardProfessions = listAdapter.getStandardProfessions();

                    Random randomGenerator = new Random();
                    // nextInt needs a positive bound, so at least one standard profession must
                    // exist; with 10 of them, index falls in 0 to 9.
                    int index = randomGenerator.nextInt(standardProfessions.size());
                    profession = standardProfessions.get(index);
                }
                for (NewGameListener l : listeners) {
                    l.enterPlayerDetails(profession);
                }
            }
        });
        return v;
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
}
