/*
 * Implemented by the host activity; each screen reports a tapped button's index through its own
 * method here.
 */
package com.garlerio.droneflightsimulator;

public interface OnSelectedButtonListener {

    void onStartFragmentSelected(int buttonIndex);

    void onSelectedFragment(int buttonIndex);

    void onGameFragment(int state);

    void onDialogSelected(int command);

    void onEndClickButton(int button);
}
