/*
 * Shows a two-choice dialog in a custom font loaded from the app's assets. Each tap is turned into
 * an index and passed to the host activity's onDialogSelected.
 */
package com.garlerio.droneflightsimulator;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dialog, container, false);
        LinearLayout linearLayout = rootView.findViewById(R.id.dialogLayout);
        // The background layout shares this listener. Its id matches no case, so a tap on it
        // reports -1.
        linearLayout.setOnClickListener(this);
        TextView textViewNO = rootView.findViewById(R.id.textViewNO);
        TextView textViewYES = rootView.findViewById(R.id.textViewYES);
        TextView textViewDialog = rootView.findViewById(R.id.textViewDialog);
        // Each call loads the font file from assets again, once per text view.
        textViewDialog.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font.otf"));
        textViewNO.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font.otf"));
        textViewYES.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font.otf"));
        textViewNO.setOnClickListener(this);
        textViewYES.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        int buttonIndex = translateIdToIndex(view.getId());
        // The host activity must implement OnSelectedButtonListener, or this cast throws
        // ClassCastException.
        OnSelectedButtonListener listener = (OnSelectedButtonListener)getActivity();
        listener.onDialogSelected(buttonIndex);
    }

    /**
     * NO maps to 1, YES maps to 2, and any other id falls through to the initial -1.
     */
    int translateIdToIndex(int id){
        int buttonIndex = -1;

        switch (id){
            // Нет
            case R.id.textViewNO:
                buttonIndex = 1;
                break;
            // Да
            case R.id.textViewYES:
                buttonIndex = 2;
                break;
        }

        return buttonIndex;
    }
}
