package com.garlerio.droneflightsimulator;

/**
 * Implemented by the hosting activity; fragments cast getActivity() to it and pass button indexes.
 */
public interface OnSelectedButtonListener {

    void onStartFragmentSelected(int mFragment);

    void onSelectedFragment(int mFragment);

    void onGameFragment(int state);

    void onDialogSelected(int command);

    void onEndClickButton(int button);
}
