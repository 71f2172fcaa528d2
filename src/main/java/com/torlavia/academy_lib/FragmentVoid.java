/*
 * Fragment that only inflates the fragment_void layout into its container without attaching it,
 * and keeps no state.
 */
package com.torlavia.academy_lib;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

//FRAGMENT CHE MOSTRA SOLO IL LAYOUT VUOTO fragment_void
public class FragmentVoid extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_void,container,false);
    }
}
