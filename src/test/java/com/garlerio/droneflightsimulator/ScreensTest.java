/*
 * Drives the app's screens under Robolectric with taps and Back presses, then checks which
 * fragment fills the container and which dialog or ad is showing. The tap and back helpers drain
 * the paused main looper after acting, so fragment commits and posted work finish before any
 * assertion reads the state. The tests cover the splash hand-off, moves between the start,
 * selection and camera screens, the unlock dialog, the first-run rules, the sound toggle, ad turns
 * and the Back key. ShotTest reuses the static helpers.
 */
package com.garlerio.droneflightsimulator;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Starts the main screen and taps the given views in turn. */
    static MainActivity start(int... ids) {
        // setup() runs create, start, postCreate, resume and visible, so the start screen is laid
        // out before the first tap.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Taps run in the order given, and each one settles before the next. For example,
        // start(imageViewPlay, imageView1) ends on the first camera screen.
        for (int id : ids) tap(activity, id);
        return activity;
    }

    static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // performClick runs the listener at once, but fragment transactions and posted callbacks
        // wait in the looper. Idling runs them, so the next lookup sees the new screen.
        shadowOf(getMainLooper()).idle();
    }

    static void back(MainActivity activity) {
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
    }

    static Fragment screen(MainActivity activity) {
        // The current screen is whichever fragment occupies the container with id layout.
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout);
    }

    static Fragment dialog(MainActivity activity) {
        // The lookup is by tag, so it returns null once the dialog's removal has run.
        return activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment");
    }

    static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void splashOpensMainActivityOnceItsInterstitialHasClosed() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling runs the work the splash posted. By the end it must have queued the MainActivity
        // start and be finishing.
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The 5000 ms fallback must not open the main screen a second time.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // getNextStartedActivity removes the intent it returns, so null here means no second start
        // was queued.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The captured intent is fed to a fresh MainActivity to check that the target it names
        // opens on the start screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(screen(main) instanceof StartFragment);
    }

    @Test
    public void splashLeftDuringItsWaitOpensNothing() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class)
                .create().start().resume();
        // Back is pressed and the activity torn down before the wait ends. Advancing the clock 5 s
        // must then launch nothing.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void startScreenOpensTheMakersPageAndTheSelection() {
        MainActivity activity = start();
        tap(activity, R.id.imageViewGarlerio);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The page address comes from the garlerio string resource and is opened with a plain
        // ACTION_VIEW intent.
        assertEquals(Uri.parse(activity.getString(R.string.garlerio)), view.getData());

        tap(activity, R.id.imageViewPlay);
        assertTrue(screen(activity) instanceof SelectedFragment);
    }

    @Test
    public void selectionOpensCameraOneGoesBackAndOffersTheLockedCamera() {
        MainActivity activity = start(R.id.imageViewPlay, R.id.imageView1);
        assertTrue(screen(activity) instanceof CameraFragment1);
        tap(activity, R.id.imageViewBack);
        assertTrue(screen(activity) instanceof SelectedFragment);

        // Camera two starts locked, so tapping it opens the unlock dialog over the selection
        // screen instead of changing screen.
        assertEquals(View.VISIBLE, visibility(activity, R.id.imageViewLock1));
        tap(activity, R.id.imageView2);
        assertTrue(dialog(activity) instanceof DialogFragment);
        assertTrue(screen(activity) instanceof SelectedFragment);
    }

    @Test
    public void selectionBackReturnsToTheStartScreen() {
        MainActivity activity = start(R.id.imageViewPlay, R.id.imageViewBack);
        assertTrue(screen(activity) instanceof StartFragment);
    }

    @Test
    public void dialogNoClosesItAndYesUnlocksCameraTwo() {
        MainActivity activity = start(R.id.imageViewPlay, R.id.imageView2);
        // A tap beside the buttons does nothing.
        dialog(activity).getView().performClick();
        shadowOf(getMainLooper()).idle();
        assertNotNull(dialog(activity));
        tap(activity, R.id.textViewNO);
        assertNull(dialog(activity));
        // No leaves the lock visible, so camera two stays closed.
        assertEquals(View.VISIBLE, visibility(activity, R.id.imageViewLock1));

        tap(activity, R.id.imageView2);
        tap(activity, R.id.textViewYES);
        assertNull(dialog(activity));
        // Yes hides the lock, and the same tap then opens the second camera screen.
        assertEquals(View.INVISIBLE, visibility(activity, R.id.imageViewLock1));
        tap(activity, R.id.imageView2);
        assertTrue(screen(activity) instanceof CameraFragment2);
    }

    @Test
    public void rulesShowTwoHintsAndThenNeverAgain() {
        MainActivity activity = start(R.id.imageViewPlay, R.id.imageView1);
        assertEquals(View.VISIBLE, visibility(activity, R.id.layoutRule));
        // A running animation on the first arrow shows the first hint is active.
        assertNotNull(activity.findViewById(R.id.imageViewArrow1).getAnimation());

        tap(activity, R.id.layoutRule);
        assertEquals(activity.getString(R.string.spy2),
                ((TextView) activity.findViewById(R.id.textView)).getText().toString());
        // The second tap moves the hint to the second text and swaps which arrow is shown.
        assertEquals(View.INVISIBLE, visibility(activity, R.id.imageViewArrow1));
        assertEquals(View.VISIBLE, visibility(activity, R.id.imageViewArrow2));

        tap(activity, R.id.layoutRule);
        assertEquals(View.INVISIBLE, visibility(activity, R.id.layoutRule));
        // The default of 1 makes the check prove that -1 was written, not merely that the key was
        // missing.
        assertEquals(-1, activity.getSharedPreferences(CameraFragment1.APP_PREFERENCES, Context.MODE_PRIVATE)
                .getInt(CameraFragment1.APP_PREFERENCES_NAME, 1));

        tap(activity, R.id.imageViewBack);
        tap(activity, R.id.imageView1);
        // assertNotEquals accepts both INVISIBLE and GONE, so the test does not fix how the rules
        // stay hidden on later visits.
        assertNotEquals(View.VISIBLE, visibility(activity, R.id.layoutRule));
    }

    @Test
    public void soundButtonLoopsTheCopterAndFollowsTheScreenPausing() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        tap(activity, R.id.imageViewPlay);
        tap(activity, R.id.imageView1);
        // clearPlayed drops the sounds played while reaching the camera screen, so the checks
        // below see only those from the sound button.
        ShadowSoundPool pool = shadowOf(activity.soundPool);
        pool.clearPlayed();
        ImageView sound = activity.findViewById(R.id.imageViewSound);

        tap(activity, R.id.imageViewSound);
        assertTrue(pool.wasResourcePlayed(R.raw.hit));
        // In SoundPool.play a loop value of -1 repeats the sound until stopped.
        assertEquals(-1, pool.getResourcePlaybacks(R.raw.copter).get(0).loop);
        assertEquals(R.drawable.btn1_2_push, shadowOf(sound.getDrawable()).getCreatedFromResId());
        controller.pause().resume();
        // With sound on, a pause and resume plays the copter again, which gives the second
        // playback.
        assertEquals(2, pool.getResourcePlaybacks(R.raw.copter).size());

        tap(activity, R.id.imageViewSound);
        assertEquals(R.drawable.btn1_2, shadowOf(sound.getDrawable()).getCreatedFromResId());
        controller.pause().resume();
        // With sound off, another pause and resume leaves the count at 2.
        assertEquals(2, pool.getResourcePlaybacks(R.raw.copter).size());
    }

    @Test
    public void countedActionsShowTheAdsByTurnsAndReloadThem() {
        MainActivity activity = start();
        // The interstitial is a private field, so it is read by reflection.
        InterstitialAd interstitial = ReflectionHelpers.getField(activity, "mInterstitialAd");
        tap(activity, R.id.imageViewPlay);
        // The first counted action shows no dialog ad.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tag"));
        // The first ad shown is the AdsDialog; closed, it is loaded again.
        tap(activity, R.id.imageViewBack);
        assertSame(activity.appacheADS, activity.getSupportFragmentManager().findFragmentByTag("tag"));
        activity.appacheADS.getDialog().dismiss();
        shadowOf(getMainLooper()).idle();
        // isLoaded is true again after the dismissal, which shows a new LoadAd call followed the
        // close.
        assertTrue(activity.appacheADS.isLoaded());

        tap(activity, R.id.imageViewPlay);
        assertTrue(interstitial.isLoaded());
        // Clicking without idling lets the check below see that show() has just cleared isLoaded.
        activity.findViewById(R.id.imageView1).performClick();
        assertFalse(interstitial.isLoaded());
        shadowOf(getMainLooper()).idle();
        // After idling, isLoaded is true again, so a new load was requested and its posted result
        // delivered.
        assertTrue(interstitial.isLoaded());

        back(activity);
        assertTrue(interstitial.isLoaded());
        // The Back key's turn now goes to the interstitial.
        activity.onBackPressed();
        assertFalse(interstitial.isLoaded());
        shadowOf(getMainLooper()).idle();
        // The Back press shows the interstitial, not the dialog ad, so no fragment with tag "tag"
        // appears.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tag"));
    }

    @Test
    public void backKeyClosesTheDialogElseGoesOneScreenBack() {
        MainActivity activity = start(R.id.imageViewPlay, R.id.imageView1);
        back(activity);
        assertTrue(screen(activity) instanceof SelectedFragment);

        tap(activity, R.id.imageView2);
        back(activity);
        // With the dialog open, Back only closes it and the selection screen stays.
        assertNull(dialog(activity));
        assertTrue(screen(activity) instanceof SelectedFragment);

        back(activity);
        assertTrue(screen(activity) instanceof StartFragment);
        back(activity);
        // Back on the start screen finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
