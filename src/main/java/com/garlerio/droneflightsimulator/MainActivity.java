/*
 * Hosts the app's screens as fragments swapped in one container and acts as the single listener
 * for their button presses, mapping each index to a screen change, a sound, a share or a save.
 * Start leads to the selection screen, which opens one of two camera screens, and a camera screen
 * leads to the end screen; most forward moves go onto the back stack so Back retraces them. The
 * second camera stays locked behind a dialog until a rewarded video is started, tracked in
 * mVideoAD1 and mirrored into the selection screen. A shared counter, countADS, paces full-screen
 * ads: taps raise it and an ad is tried once it passes 1.
 */
package com.garlerio.droneflightsimulator;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.appache.appacheads.AdsDialog;
import com.appache.appacheads.AppAcheAdsListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.unity3d.ads.UnityAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements OnSelectedButtonListener {

    private static final String APP_Insta = "com.instagram.android";
    private static final String APP_VK = "com.vkontakte.android";
    /**
     * Pictures folder on external storage plus a DroneSimulator subfolder; saved images land here
     * under millisecond-timestamp names.
     */
    public static final String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
            + Environment.DIRECTORY_PICTURES + "/DroneSimulator/";
    /**
     * Keys into soundMap.
     */
    public static final int HIT_SOUND_ID = 1;
    public static final int COPTER_SOUND_ID = 2;

    private InterstitialAd mInterstitialAd;
    /**
     * True while the second camera is locked; set to false only after a rewarded video is started
     * from the dialog, and reset to true whenever the activity is created.
     */
    private boolean mVideoAD1;
    /**
     * Music-stream level read once at creation and passed as both channel volumes to every play
     * call.
     */
    public int volume;
    public SoundPool soundPool;
    /**
     * Maps HIT_SOUND_ID and COPTER_SOUND_ID to the sample ids returned by SoundPool.load.
     */
    public Map<Integer, Integer> soundMap;
    AdsDialog appacheADS;
    /**
     * Parity picks the source in showADS: odd tries the AdsDialog ad, even the interstitial, so
     * starting at 1 makes the AdsDialog ad come first.
     */
    int ads = 1;
    /**
     * Ad pacing counter shared by showADS, showGoogleADS and the handlers that bump it; an ad is
     * tried only when it exceeds 1, after which it drops back to 1.
     */
    int countADS = 1;
    public String new_path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the layout inflates
        // with it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MobileAds.initialize(getApplicationContext(), getString(R.string.AdMob_banner_bottom));
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice(getString(R.string.ID_DEVICE)).build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getString(R.string.AdMob_banner_full));
        // An interstitial can be shown once, so a fresh one is requested as soon as the shown one
        // closes.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

        UnityAds.initialize(this, getString(R.string.Unity_ID), null);
        mVideoAD1 = true;

        initializeSoundEffects(this);

        appacheADS = new AdsDialog();
        appacheADS.setListener(new AppAcheAdsListener() {
            @Override
            public void onFailed() {
            }

            @Override
            public void onAdLoaded() {

            }

            // Same reload-on-close pattern as the interstitial, keeping a dialog ad ready for
            // showADS.
            @Override
            public void onAdClosed() {
                requestNewAppacheADS();
            }
        });

        requestNewAppacheADS();

        // The start screen is added without a back stack entry, so Back from it leaves the
        // activity without calling showADS.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        StartFragment startFragment = new StartFragment();
        fragmentTransaction.add(R.id.layout, startFragment, "start_fragment");
        fragmentTransaction.commit();
    }

    private void requestNewInterstitial() {
        AdRequest adRequestI = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice(getString(R.string.ID_DEVICE)).build();
        mInterstitialAd.loadAd(adRequestI);
    }

    private void initializeSoundEffects(Context context) {
        // At most two streams play at once, so the looping copter sound and a hit can overlap.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        volume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
        soundMap = new HashMap<>();
        soundMap.put(HIT_SOUND_ID, soundPool.load(context, R.raw.hit, 1));
        soundMap.put(COPTER_SOUND_ID, soundPool.load(context, R.raw.copter, 1));
    }

    private void playSound() {
        // Plays the hit sample once (loop 0) at normal rate; the null check skips playback if the
        // pool was never built.
        if (soundPool != null) soundPool.play(soundMap.get(HIT_SOUND_ID), volume, volume, 1, 0, 1f);
    }

    private void requestNewAppacheADS() {
        appacheADS.LoadAd("YOUR_APPACHE_AD_ID", getApplicationContext());
    }

    /**
     * Trace from a fresh start (countADS 1, ads 1): the first call only raises countADS to 2; the
     * second tries the AdsDialog ad, sets ads to 2 and countADS back to 1; the fourth tries the
     * interstitial. The slot advances even when the chosen ad is not loaded, so that turn passes
     * without an ad.
     */
    public void showADS() {
        if (countADS > 1) {
            if (ads % 2 == 0) {
                if (mInterstitialAd.isLoaded())
                    mInterstitialAd.show();
            } else {
                if (appacheADS.isLoaded())
                    appacheADS.show(getSupportFragmentManager(), "tag");
            }
            countADS = 0;
            ads++;
        }
        countADS++;
    }

    /**
     * Unlike showADS, the counter resets only when an ad actually shows, so while no interstitial
     * is loaded the count keeps growing and the first call after loading shows it.
     */
    public void showGoogleADS() {
        if (mInterstitialAd.isLoaded() && countADS > 1) {
            mInterstitialAd.show();
            countADS = 0;
        }
        countADS++;
    }

    @Override
    public void onStartFragmentSelected(int buttonIndex) {
        FragmentManager fragmentManager;
        FragmentTransaction fragmentTransaction;
        playSound();
        // Index 1 opens the selection screen with the current lock state; index 2 opens the
        // garlerio string as a link in whatever app handles ACTION_VIEW, bumping the ad counter
        // instead of showing an ad.
        switch (buttonIndex) {
            case 1:
                showGoogleADS();
                fragmentManager = getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                SelectedFragment selectedFragment = new SelectedFragment();
                selectedFragment.setLock(mVideoAD1);
                fragmentTransaction.replace(R.id.layout, selectedFragment, "selected_fragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;

            case 2:
                countADS++;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.garlerio)));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onSelectedFragment(int buttonIndex) {
        playSound();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Index -1, which SelectedFragment returns for unknown views, matches no case, so only the
        // hit sound plays.
        switch (buttonIndex) {
            case 0:
                onBackPressed();
                break;
            case 1:
                showGoogleADS();
                CameraFragment1 cameraFragment1 = new CameraFragment1();
                fragmentTransaction.replace(R.id.layout, cameraFragment1, "game_Fragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 2:
                // While locked, the unlock dialog is added over dialogLayout without a back stack
                // entry, so onBackPressed removes it by tag instead of popping.
                if (mVideoAD1) {
                    countADS++;

                    DialogFragment dialogFragment = new DialogFragment();
                    fragmentTransaction.add(R.id.dialogLayout, dialogFragment, "dialog_fragment");
                    fragmentTransaction.commit();

                } else {
                    showGoogleADS();
                    CameraFragment2 cameraFragment2 = new CameraFragment2();
                    fragmentTransaction.replace(R.id.layout, cameraFragment2, "game_Fragment");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }

                break;
        }

    }

    @Override
    public void onGameFragment(int button) {
        // Codes from the camera screens: 0 goes back, 1 opens the end screen, 2 starts the copter
        // loop, 3 pauses sounds.
        switch (button) {
            case -1:
                // Reported first for every tap on the camera screens.
                playSound();
                break;
            case 0:
                onBackPressed();
                break;
            case 1:
                showGoogleADS();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                EndFragment endFragment = new EndFragment();
                fragmentTransaction.replace(R.id.layout, endFragment, "end_fragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 2:
                countADS++;
                // Loop -1 repeats the copter sound until code 3 pauses the pool's streams.
                soundPool.play(soundMap.get(COPTER_SOUND_ID), volume, volume, 1, -1, 1f);
                break;
            case 3:
                // autoPause pauses every active stream, stopping the copter loop and any hit still
                // sounding.
                if (soundPool != null) soundPool.autoPause();
                break;
        }
    }

    @Override
    public void onDialogSelected(int buttonIndex) {
        playSound();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (buttonIndex) {
            case 1:
                fragmentTransaction.remove(fragmentManager.findFragmentByTag("dialog_fragment"));
                fragmentTransaction.commit();
                break;
            case 2:
                // The single & evaluates both checks; when no video is ready the toast shows and
                // the break skips the unlock below, leaving the dialog open.
                if (UnityAds.isInitialized() & UnityAds.isReady()) {
                    UnityAds.show(this);
                } else {
                    Toast.makeText(this, getString(R.string.wait), Toast.LENGTH_SHORT).show();
                    break;
                }
                // The lock lifts as soon as show is called, without waiting for the video to end.
                mVideoAD1 = false;
                fragmentTransaction.remove(fragmentManager.findFragmentByTag("dialog_fragment"));
                fragmentTransaction.commit();
                // The selection screen sits under the dialog with tag selected_fragment, since the
                // dialog is only opened from it; unLock updates its lock icon in place.
                SelectedFragment selectedFragment = (SelectedFragment) fragmentManager.findFragmentByTag("selected_fragment");
                selectedFragment.setLock(mVideoAD1);
                selectedFragment.unLock();
                break;
        }
    }

    @Override
    public void onEndClickButton(int buttonIndex) {
        playSound();
        // Each end-screen tap counts toward the next ad, including taps that leave the screen.
        countADS++;
        FragmentManager fragmentManager;
        FragmentTransaction fragmentTransaction;
        switch (buttonIndex) {
            case 0:
                onBackPressed();
                break;
            case 1:
                shareResult(APP_Insta);
                break;
            case 2:
                shareResult(APP_VK);
                break;
            case 3:
                // The name is the current time in milliseconds, e.g. SAVE_PATH +
                // 1234567890123.jpg, so successive saves do not overwrite each other unless made
                // in the same millisecond.
                new_path = SAVE_PATH + Long.toString(System.currentTimeMillis()) + ".jpg";
                copyFile(CameraFragment1.BASE_PATH, new_path);
                break;
            case 4:
                shareResult();
                break;
            case 5:
                fragmentManager = getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                StartFragment startFragment = new StartFragment();
                fragmentTransaction.replace(R.id.layout, startFragment, "start_fragment");
                // Pushed on the back stack, so Back from the new start screen returns to the end
                // screen.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
        }
    }

    /**
     * Sends the image at CameraFragment1.BASE_PATH with the share text to any app that accepts
     * ACTION_SEND, using a file Uri.
     */
    private void shareResult() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/gif");
        Uri uri = Uri.fromFile(new File(CameraFragment1.BASE_PATH));
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share));
        startActivity(share);
    }

    /**
     * Same share, but setPackage limits it to the given app; when isAppInstall says no, only its
     * toast appears.
     */
    private void shareResult(String pack) {
        if (isAppInstall(pack)) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/gif");
            Uri uri = Uri.fromFile(new File(CameraFragment1.BASE_PATH));
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share));
            share.setPackage(pack);
            startActivity(share);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package; both that and a null
     * result count as not installed and show the pack toast.
     */
    private boolean isAppInstall(String pack) {
        boolean result;
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo pi = packageManager.getPackageInfo(pack, 0);
            if (pi != null)
                result = true;
            else {
                Toast.makeText(getApplicationContext(), getString(R.string.pack), Toast.LENGTH_SHORT).show();
                result = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getApplicationContext(), getString(R.string.pack), Toast.LENGTH_SHORT).show();
            result = false;
        }

      return result;
    }

    /**
     * Creates missing parent folders and the target file, then streams 1 KB chunks until read
     * returns -1; any exception along the way is logged and reported with a toast.
     */
    private void copyFile(String inputPath, String outputPath) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            File file = new File(outputPath);
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();
            file.createNewFile();
            in = new FileInputStream(inputPath);
            out = new FileOutputStream(outputPath);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
            // The save toast is reached only after a full copy; a failure shows Save ERROR.
            Toast.makeText(getApplicationContext(), getString(R.string.save), Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            Log.e("tag", e.getMessage());
            Toast.makeText(getApplicationContext(), "Save ERROR", Toast.LENGTH_SHORT).show();
        } finally {
            // Closes what a failure left open; closing again after a full copy does nothing.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
                Log.e("tag", e.getMessage());
            }
        }
    }

    @Override
    public void onBackPressed() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // While the unlock dialog exists, Back only closes it when visible and never pops the back
        // stack or shows an ad; if it exists but is hidden, Back does nothing.
        DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag("dialog_fragment");
        if (dialogFragment == null) {
            // An ad is tried only when Back pops a screen, not when it finishes the activity from
            // the start screen; the button-0 handlers route here too, so their backs count as
            // well.
            if (fragmentManager.getBackStackEntryCount() != 0) showADS();
            super.onBackPressed();
        } else {
            if (dialogFragment.isVisible()) {
                fragmentTransaction.remove(dialogFragment);
                fragmentTransaction.commit();
            }
        }
    }
}
