/*
 * Shows the top-level resource categories from the local DataSource in a grid. refreshDATA fetches
 * and sorts the categories and builds a new adapter on each call. It runs in onAttach and again in
 * onCreateView, so the grid is bound to the adapter from the most recent read. onDetach closes the
 * source.
 */
package com.torlavia.academy_lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.torlavia.academy_lib.classes.categoria_risorse;
import com.torlavia.academy_lib.classes.categoria_risorse_adapter;
import com.torlavia.academy_lib.database.DataSource;

import java.util.ArrayList;
import java.util.Collections;

public class FragmentResources extends FragmentControlloAggiornamento
{

    private DataSource DS;
    private GridView categorie_risorse_GridView;
    private ArrayList<categoria_risorse> categorie_risorse_ArrayList;
    private categoria_risorse_adapter adapter;
    private View button_back;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_resources, container, false);

        button_back.setVisibility(View.INVISIBLE);

        if(!DS.isOpen())
            DS.open();

        refreshDATA();

        categorie_risorse_GridView = v.findViewById(R.id.gridView_categories_resources);

        // Must follow refreshDATA, because that call replaces the adapter field.
        categorie_risorse_GridView.setAdapter(adapter);

        return v;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        DS=new DataSource(activity.getApplicationContext());
        DS.open();
        refreshDATA();

        button_back = activity.findViewById(R.id.button_back_topbar);
        button_back.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onDetach()
    {
        DS.close();
        super.onDetach();
    }

    public void refreshDATA()
    {
        // -1 selects the top-level categories
        categorie_risorse_ArrayList = DS.getAllCategoriesResourcesOfNodeid_p(-1);
        // Sorting uses the categories' natural ordering, so categoria_risorse must be Comparable.
        // A null result skips the sort, and the adapter is then built over null.
        if(categorie_risorse_ArrayList != null)
            Collections.sort(categorie_risorse_ArrayList);
        adapter = new categoria_risorse_adapter(getActivity(), categorie_risorse_ArrayList, getFragmentManager());
    }

}
