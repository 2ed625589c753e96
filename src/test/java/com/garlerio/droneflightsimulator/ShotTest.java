/*
 * Takes photos through both camera screens under Robolectric and checks the saved file, the end
 * screen and the end screen's save, share and leave buttons. A shadow replaces Camera so that each
 * shot delivers a real JPEG of a solid blue image. The same shadow can make opening the camera
 * fail. The blue photo lets pixel checks on the saved picture tell the photo from the game layer
 * drawn over it. The busy flag is static and shared across tests, so the test that sets it clears
 * it before finishing.
 */
package com.garlerio.droneflightsimulator;

import static android.os.Looper.getMainLooper;
import static com.garlerio.droneflightsimulator.ScreensTest.back;
import static com.garlerio.droneflightsimulator.ScreensTest.screen;
import static com.garlerio.droneflightsimulator.ScreensTest.start;
import static com.garlerio.droneflightsimulator.ScreensTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShotTest.BlueCamera.class)
public class ShotTest {

    /** The host's camera, handing its JPEG callback a real photo: a blue 64x48 JPEG. */
    @Implements(Camera.class)
    public static class BlueCamera extends ShadowCamera {
        /** Set while another app holds the camera. */
        static boolean busy;

        @Implementation
        protected static Camera open() {
            // Throwing from open lets the tests check how the camera screens cope when they cannot
            // get the camera.
            if (busy) throw new RuntimeException("Fail to connect to camera service");
            return ShadowCamera.open();
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   final Camera.PictureCallback jpeg) {
            // The base shadow still runs the shutter and raw callbacks. This wrapper ignores the
            // data the base shadow gives the JPEG callback and passes the blue photo instead.
            super.takePicture(shutter, raw, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                    photo.eraseColor(Color.BLUE);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Maximum quality keeps JPEG compression from shifting the solid blue much,
                    // which leaves margin for the pixel thresholds.
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    jpeg.onPictureTaken(out.toByteArray(), camera);
                }
            });
        }
    }

    /** Takes a shot with the given camera and checks what is saved and shown. */
    private MainActivity shoot(int cameraId, int soundOn) throws Exception {
        // Camera one is open from the start. Camera two needs the dialog's Yes before a second tap
        // opens it.
        MainActivity activity = cameraId == R.id.imageView1 ? start(R.id.imageViewPlay, cameraId)
                : start(R.id.imageViewPlay, cameraId, R.id.textViewYES, cameraId);
        ImageView sound = activity.findViewById(R.id.imageViewSound);
        tap(activity, R.id.imageViewSound);
        // The sound button's drawable differs per camera screen, so each caller passes the
        // resource expected once sound is on.
        assertEquals(soundOn, shadowOf(sound.getDrawable()).getCreatedFromResId());
        View wounds = activity.findViewById(R.id.imageViewWounds);
        // The game layer's ring crosses the middle of the sight's top edge; its centre is clear.
        int x = wounds.getLeft() + wounds.getWidth() / 2;
        int ringY = wounds.getTop() + wounds.getHeight() / 10;
        // For example, a view with top 100 and height 400 gives ringY 140 and clearY 300. x is the
        // horizontal middle of the view.
        int clearY = wounds.getTop() + wounds.getHeight() / 2;

        // The screen's private camera field is read by reflection so that its shadow can be
        // driven.
        Camera camera = ReflectionHelpers.getField(screen(activity), "camera");
        tap(activity, R.id.imageViewTake);
        // The shadow only records the autofocus callback. Invoking it with success lets the shot
        // go ahead, and idling runs what it posts.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        shadowOf(getMainLooper()).idle();

        byte[] shot = Files.readAllBytes(new File(CameraFragment1.BASE_PATH).toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(shot, 0, shot.length);
        Display display = activity.getWindowManager().getDefaultDisplay();
        assertEquals(display.getWidth(), saved.getWidth());
        // The saved image has the display's size, not 64x48, so the photo was scaled to the screen
        // before the layer was drawn.
        assertEquals(display.getHeight(), saved.getHeight());
        int ring = saved.getPixel(x, ringY);
        // At the ring the pixel is strongly green with little blue, so the layer covers the photo
        // there.
        assertTrue(Color.green(ring) > 200 && Color.blue(ring) < 100);
        int clear = saved.getPixel(x, clearY);
        // At the centre the blue photo shows through with little green.
        assertTrue(Color.blue(clear) > 200 && Color.green(clear) < 60);

        assertTrue(screen(activity) instanceof EndFragment);
        ImageView result = activity.findViewById(R.id.imageViewResult);
        // The end screen shows a bitmap as wide as the saved file.
        assertEquals(saved.getWidth(), ((BitmapDrawable) result.getDrawable()).getBitmap().getWidth());
        return activity;
    }

    @Test
    public void aCameraHeldElsewhereLeavesItsScreenOpenAndTheShutterIdle() {
        for (int cameraId : new int[] {R.id.imageView1, R.id.imageView2}) {
            // Each round clears busy first so that setup and the first open get the camera
            // normally.
            BlueCamera.busy = false;
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            tap(activity, R.id.imageViewPlay);
            if (cameraId == R.id.imageView2) {
                tap(activity, cameraId);
                tap(activity, R.id.textViewYES);
            }
            tap(activity, cameraId);
            Fragment camera = screen(activity);
            // Taken by another app while the game is away, then when the screen is opened anew.
            BlueCamera.busy = true;
            // A full stop and start makes the screen reopen the camera while it is busy.
            controller.pause().stop().start().resume();
            tap(activity, R.id.imageViewTake);
            back(activity);
            tap(activity, cameraId);
            tap(activity, R.id.imageViewTake);
            // Neither shutter tap may leave the camera screen, on the resumed screen or on the
            // reopened one.
            assertSame(camera.getClass(), screen(activity).getClass());
        }
        // Cleared so that later tests in the same process can open the camera.
        BlueCamera.busy = false;
    }

    @Test
    public void cameraTwoShotSavesThePhotoUnderTheGameLayer() throws Exception {
        shoot(R.id.imageView2, R.drawable.btn2_1_push);
    }

    @Test
    public void cameraOneShotThenTheEndScreenSavesSharesAndLeaves() throws Exception {
        MainActivity activity = shoot(R.id.imageView1, R.drawable.btn1_2_push);

        tap(activity, R.id.imageViewSave);
        // Save copies the shot byte for byte to a new file under SAVE_PATH and confirms with a
        // toast.
        assertTrue(activity.new_path.startsWith(MainActivity.SAVE_PATH));
        assertArrayEquals(Files.readAllBytes(new File(CameraFragment1.BASE_PATH).toPath()),
                Files.readAllBytes(new File(activity.new_path).toPath()));
        assertEquals(activity.getString(R.string.save), ShadowToast.getTextOfLatestToast());

        tap(activity, R.id.imageViewShare);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(new File(CameraFragment1.BASE_PATH)), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(activity.getString(R.string.share), share.getStringExtra(Intent.EXTRA_TEXT));
        // A null package leaves the choice of app to the system.
        assertNull(share.getPackage());

        tap(activity, R.id.imageViewINST);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With that button's app not installed, nothing starts and a toast shows instead.
        assertEquals(activity.getString(R.string.pack), ShadowToast.getTextOfLatestToast());
        PackageInfo vk = new PackageInfo();
        vk.packageName = "com.vkontakte.android";
        shadowOf(activity.getPackageManager()).installPackage(vk);
        tap(activity, R.id.imageViewVK);
        // Once the package is installed in the shadow package manager, this button's intent
        // targets it.
        assertEquals("com.vkontakte.android", shadowOf(activity).getNextStartedActivity().getPackage());

        tap(activity, R.id.imageViewDoor);
        assertTrue(screen(activity) instanceof StartFragment);
        back(activity);
        tap(activity, R.id.imageViewBack);
        // The door goes to the start screen without dropping earlier screens, since a Back press
        // and then the back view reach camera one again.
        assertTrue(screen(activity) instanceof CameraFragment1);
    }
}
