/*
 * Searches videos and resources in the local DataSource for text the user types, merging both into
 * one name-sorted list. A search runs on every text change and on the search button. Each run
 * rebuilds the result list and its adapter in refreshDATA, so callers rebind the list view
 * afterwards and then toggle between the results and the empty-result view. onAttach opens the
 * database and stores the activity, which onCreateView needs for the typeface. onDetach closes the
 * database.
 */
package com.torlavia.academy_lib;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.torlavia.academy_lib.classes.item_search;
import com.torlavia.academy_lib.classes.item_search_adapter;
import com.torlavia.academy_lib.classes.resource;
import com.torlavia.academy_lib.classes.video;
import com.torlavia.academy_lib.database.DataSource;
import com.torlavia.academy_lib.tools.TypefacesBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FragmentSearch extends FragmentControlloAggiornamento {
    private DataSource DS;
    private ArrayList<resource> RESOURCES_RESULT;
    private ArrayList<video> VIDEOS_RESULT;
    private ArrayList<item_search> GENERIC_RESULTS;
    private item_search_adapter adapter;
    private View button_back, button_search;
    private ListView results_ListView;
    private EditText string_contained_EditText;
    private View void_result;
    private Activity activity = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        View v = inflater.inflate(R.layout.fragment_search, container, false);

        results_ListView = v.findViewById(R.id.listView_results);
        button_search = v.findViewById(R.id.search_button);
        string_contained_EditText = v.findViewById(R.id.search_edittext);
        // Visible-password variation keeps the keyboard from offering suggestions
        string_contained_EditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        void_result = v.findViewById(R.id.void_result);

        // Uses the activity stored in onAttach, which Android calls before onCreateView.
        string_contained_EditText.setTypeface(TypefacesBuffer.get(activity, "OpenSans-Regular.ttf"));

        // Nothing has been searched yet, so the empty-result view starts visible.
        void_result.setVisibility(View.VISIBLE);

        button_back.setVisibility(View.INVISIBLE);



        // No search has run yet, so adapter is still null here and the list starts empty.
        results_ListView.setAdapter(adapter);

        button_search.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0)
            {
                // An empty field skips the search entirely, so the list and empty-result view keep
                // whatever state the previous search left.
                if(!string_contained_EditText.getText().toString().equals(""))
                {
                    refreshDATA(string_contained_EditText.getText().toString());
                    // refreshDATA has just made a new adapter, so it must be bound again or the
                    // list would keep showing the old results.
                    results_ListView.setAdapter(adapter);

                    if(GENERIC_RESULTS.size()>0)
                    {
                        results_ListView.setVisibility(View.VISIBLE);
                        void_result.setVisibility(View.GONE);
                    }
                    else
                    {
                        results_ListView.setVisibility(View.GONE);
                        void_result.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        string_contained_EditText.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Same flow as the button. Every edit that leaves text in the field runs a full
                // database search, while deleting the last character runs nothing and the previous
                // results stay on screen.
                if(!string_contained_EditText.getText().toString().equals(""))
                {
                    refreshDATA(string_contained_EditText.getText().toString());
                    results_ListView.setAdapter(adapter);

                    if(GENERIC_RESULTS.size()>0)
                    {
                        results_ListView.setVisibility(View.VISIBLE);
                        void_result.setVisibility(View.GONE);
                    }
                    else
                    {
                        results_ListView.setVisibility(View.GONE);
                        void_result.setVisibility(View.VISIBLE);
                    }

                }
            }
        });

        return v;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = activity;
        DS=new DataSource(activity.getApplicationContext());
        DS.open();

        button_back = activity.findViewById(R.id.button_back_topbar);
        button_back.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDetach()
    {
        DS.close();
        super.onDetach();
    }

    /**
     * Builds a fresh result list on each call, wrapping videos first and then resources in
     * item_search, plus a new adapter over it, so earlier adapters are never updated.
     */
    public void refreshDATA(String s)
    {
        GENERIC_RESULTS = new ArrayList<item_search>();

        // Both results must be non-null because the loops below iterate them.
        VIDEOS_RESULT = DS.getAllVideosContainsStringPublic(s);
        RESOURCES_RESULT = DS.getAllResourcesContainsString(s);

        for(video v : VIDEOS_RESULT)
        {
            GENERIC_RESULTS.add(new item_search(v));
        }

        for(resource r : RESOURCES_RESULT)
        {
            GENERIC_RESULTS.add(new item_search(r));
        }

        // Orders by name ignoring case, so videos and resources interleave. For example, "beta"
        // (video), "Alpha" (resource) and "Gamma" (video) end up as Alpha, beta, Gamma.
        Collections.sort(GENERIC_RESULTS, new Comparator<item_search>()
        {
            @Override
            public int compare(item_search lhs, item_search rhs)
            {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });

        adapter = new item_search_adapter(getActivity(), GENERIC_RESULTS, getFragmentManager());
    }

}
