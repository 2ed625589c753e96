/*
 * Shows the selection screen with two image choices and a back button, turning each tap into an
 * index for the host activity. A lock flag, set by the host before the fragment is added and again
 * after unlocking, decides whether the lock icon shows.
 */
package com.garlerio.droneflightsimulator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class SelectedFragment extends Fragment implements View.OnClickListener {

    /**
     * Defaults to locked; setLock only stores the flag, and the icon follows it on the next
     * onResume or unLock call.
     */
    public boolean mLock1 = true;
    ImageView imageViewLock1;

    public void setLock(boolean mLock1) {
        this.mLock1 = mLock1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_selected, container, false);

        ImageView imageView1, imageView2, imageViewBack;
        imageViewLock1 = rootView.findViewById(R.id.imageViewLock1);
        imageView1 = rootView.findViewById(R.id.imageView1);
        imageView2 = rootView.findViewById(R.id.imageView2);
        imageViewBack = rootView.findViewById(R.id.imageViewBack);

        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageViewBack.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the screen returns, since the view is rebuilt after coming back from the
        // back stack; only hiding is done here.
        if (!mLock1) {
            imageViewLock1.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the icon both ways; needs onCreateView to have run, as imageViewLock1 is null before
     * that.
     */
    public void unLock() {
        if (!mLock1) {
            imageViewLock1.setVisibility(View.INVISIBLE);
        } else imageViewLock1.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        int buttonIndex = translateIdToIndex(view.getId());
        // The host activity must implement OnSelectedButtonListener or this cast fails.
        OnSelectedButtonListener listener = (OnSelectedButtonListener) getActivity();
        listener.onSelectedFragment(buttonIndex);
    }

    int translateIdToIndex(int id) {
        // Stays -1 for any other view id, which the host's switch ignores.
        int index = -1;
        switch (id) {
            case R.id.imageViewBack:
                index = 0;
                break;
            case R.id.imageView1:
                index = 1;
                break;
            case R.id.imageView2:
                index = 2;
                break;
        }
        return index;
    }
}
