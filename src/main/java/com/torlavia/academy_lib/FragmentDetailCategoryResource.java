/*
 * Builds a resource category screen from the local database for the nodeid argument: the category
 * name, a grid of its sub-categories and a list of its resources, each list sorted by its natural
 * order. The DataSource is opened in onAttach and closed in onDetach, so it is open while
 * onCreateView runs. Whether private resources appear depends on the auth value stored in the
 * user's shared preferences. onAttach also shows the top bar's back button and sends its taps to
 * the host's back handling.
 */
package com.torlavia.academy_lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torlavia.academy_lib.classes.categoria_risorse;
import com.torlavia.academy_lib.classes.categoria_risorse_adapter;
import com.torlavia.academy_lib.classes.item_search;
import com.torlavia.academy_lib.classes.item_search_adapter;
import com.torlavia.academy_lib.classes.resource;
import com.torlavia.academy_lib.classes.user_data;
import com.torlavia.academy_lib.database.DataSource;

import java.util.ArrayList;
import java.util.Collections;

/**
 * One resource category: its sub-categories, then its resources (only the public ones for a user
 * who is not authenticated).
 */
public class FragmentDetailCategoryResource extends FragmentControlloAggiornamento {

    private DataSource DS;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_detail_category_resource, container, false);
        // The caller must put nodeid in the arguments; getLong gives 0 when the key is absent.
        long nodeid = getArguments().getLong("nodeid");

        ((TextView) v.findViewById(R.id.sub_category_name)).setText(DS.getCategoriyResource(nodeid).getName());

        ArrayList<categoria_risorse> sub_categories = DS.getAllCategoriesResourcesOfNodeid_p(nodeid);
        Collections.sort(sub_categories);
        ((GridView) v.findViewById(R.id.gridView_categories_resources)).setAdapter(new categoria_risorse_adapter(activity, sub_categories, getFragmentManager()));

        user_data user = new user_data(activity.getSharedPreferences(getResources().getString(R.string.shared_preferences), Context.MODE_PRIVATE));
        // Only the exact string AUTHENTICATED gets the full list; any other stored value gives the
        // public resources only.
        ArrayList<resource> resources = user.getAuth().equals("AUTHENTICATED") ? DS.getAllResourcesOfNodeid_p(nodeid) : DS.getAllResourcesOfNodeid_pPublic(nodeid);
        Collections.sort(resources);
        // Each resource is wrapped as an item_search so that the list can reuse
        // item_search_adapter.
        ArrayList<item_search> items = new ArrayList<item_search>();
        for (resource r : resources)
            items.add(new item_search(r));
        ((ListView) v.findViewById(R.id.listView_results)).setAdapter(new item_search_adapter(activity, items, getFragmentManager()));
        return v;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        DS = new DataSource(activity.getApplicationContext());
        DS.open();
        View button_back = activity.findViewById(R.id.button_back_topbar);
        button_back.setVisibility(View.VISIBLE);
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    @Override
    public void onDetach() {
        DS.close();
        super.onDetach();
    }
}
