/*
 * Builds the start screen and routes taps on its two image views through one click handler. The
 * handler turns the tapped view's id into a number and hands it to the host activity. The activity
 * must implement OnSelectedButtonListener.
 */
package com.garlerio.droneflightsimulator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class StartFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Passing false keeps the inflater from attaching the view, because the fragment manager
        // adds the returned view to the container itself.
        View rootView = inflater.inflate(R.layout.fragment_start, container, false);

        ImageView imageViewPlay, imageViewGarlerio;
        imageViewPlay = rootView.findViewById(R.id.imageViewPlay);
        imageViewGarlerio = rootView.findViewById(R.id.imageViewGarlerio);

        // Both views share this fragment as their listener, so onClick can tell them apart only by
        // view id.
        imageViewPlay.setOnClickListener(this);
        imageViewGarlerio.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        int buttonIndex = translateIdToIndex(view.getId());
        // The cast throws ClassCastException if the host does not implement
        // OnSelectedButtonListener. getActivity() is null while the fragment is detached.
        OnSelectedButtonListener listener = (OnSelectedButtonListener) getActivity();
        listener.onStartFragmentSelected(buttonIndex);
    }

    /**
     * Indexes match onStartFragmentSelected: 1 play, 2 the maker's page; unknown ids give -1.
     */
    int translateIdToIndex(int id) {
        int index = -1;
        switch (id) {
            case R.id.imageViewPlay:
                index = 1;
                break;
            case R.id.imageViewGarlerio:
                index = 2;
                break;
        }
        return index;
    }
}
