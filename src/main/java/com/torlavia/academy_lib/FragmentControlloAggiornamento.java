package com.torlavia.academy_lib;

import androidx.fragment.app.Fragment;

import com.torlavia.academy_lib.tasks.LastupdateTask;

/**
 * A screen that checks the server for new contents each time it starts.
 */
public class FragmentControlloAggiornamento extends Fragment {

    @Override
    public void onStart() {
        super.onStart();
        new LastupdateTask(getActivity()).start();
    }
}
