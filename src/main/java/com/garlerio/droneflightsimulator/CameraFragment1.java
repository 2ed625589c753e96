/*
 * Shows a live camera preview under a game overlay, and on a tap takes a photo, draws the overlay
 * onto it and saves the result as a JPEG at a fixed path before telling the host activity to move
 * on. The camera is opened in onCreateView, attached to the surface in surfaceCreated, released in
 * onPause and reopened in onResume. The field is null whenever the device is not held. A shot runs
 * from the take-button click through autoFocus, onAutoFocus, takePicture and onPictureTaken to
 * makeResultPic and SaveBitmap. A two-step rules overlay appears until the user taps through it
 * once, and a stored flag then hides it on later runs.
 */
package com.garlerio.droneflightsimulator;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraFragment1 extends Fragment implements SurfaceHolder.Callback, View.OnClickListener,
        Camera.PictureCallback, Camera.PreviewCallback, Camera.AutoFocusCallback, Camera.ShutterCallback {

    /**
     * Null whenever the camera is not held. Every use below checks for null, and onResume reopens
     * it when it is null.
     */
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private SurfaceView preview;
    ImageView imageViewTake;
    ImageView imageViewSound;
    ImageView imageViewWounds;
    ImageView imageViewArrow1;
    ImageView imageViewArrow2;
    /**
     * Starts false each time the view is created. onResume sends code 2 again when this is true,
     * so sound comes back after a pause.
     */
    boolean isSound;
    FrameLayout layoutGame;
    RelativeLayout layoutRule;
    TextView textView;

    SharedPreferences mSettings;
    public static final String APP_PREFERENCES = "mysettings"; // Файл настроек
    public static final String APP_PREFERENCES_NAME = "RULE"; // Ключ правил...При значении -1 правила перестают выводиться

    /**
     * Rules step: 1 shows the first hint and 2 the second. After the last tap, -1 is stored.
     */
    int mRule;

    /**
     * Evaluated once when the class loads. EndFragment reads this same path to show the result,
     * and each capture overwrites the file.
     */
    public static final String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_PICTURES + "/DroneSimulator/result.jpg";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_camera1, container, false);
        imageViewTake = rootView.findViewById(R.id.imageViewTake);
        imageViewSound = rootView.findViewById(R.id.imageViewSound);
        imageViewWounds = rootView.findViewById(R.id.imageViewWounds);
        ImageView imageViewBack = rootView.findViewById(R.id.imageViewBack);
        layoutGame = rootView.findViewById(R.id.layoutGame);

        imageViewTake.setOnClickListener(this);
        imageViewSound.setOnClickListener(this);
        imageViewBack.setOnClickListener(this);
        // Opening here lets surfaceCreated attach the preview as soon as the surface exists. On
        // first start, onResume then finds camera already set and skips its own open.
        if (camera == null) {
            try {
                camera = Camera.open();
            }
            catch (Exception e) {
                // Held by another app: camera stays null and onResume tries again.
                e.printStackTrace();
            }
        }
        preview = rootView.findViewById(R.id.surfaceView);
        surfaceHolder = preview.getHolder();
        surfaceHolder.addCallback(this);
        isSound = false;

        // Правила
        mSettings = getActivity().getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        // A missing key gives 1, so the rules show on a first run. Any value above 0 shows them.
        mRule = mSettings.getInt(APP_PREFERENCES_NAME, 1);
        // When the rules are hidden, layoutRule, the arrows and textView stay null and layoutRule
        // gets no listener, so the layoutRule case in onClick cannot be reached.
        if (mRule > 0) {
            layoutRule = rootView.findViewById(R.id.layoutRule);
            layoutRule.setVisibility(View.VISIBLE);
            layoutRule.setOnClickListener(this);
            imageViewArrow1 = rootView.findViewById(R.id.imageViewArrow1);
            imageViewArrow2 = rootView.findViewById(R.id.imageViewArrow2);
            textView = rootView.findViewById(R.id.textView);
            Animation animation = AnimationUtils.loadAnimation(getContext(),
                    R.anim.arrow);
            imageViewArrow1.startAnimation(animation);


        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The preview callback is cleared before the camera is stopped and released. The field is
        // then set to null so onResume reopens the camera and the take button does nothing in the
        // meantime.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // The host activity must implement OnSelectedButtonListener, or this cast throws
        // ClassCastException. Code 3 is sent on every pause, whatever isSound holds.
        OnSelectedButtonListener listener = (OnSelectedButtonListener)getActivity();
        // Выключение музыки из меню
        listener.onGameFragment(3);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (camera == null) {
            try {
                // This runs only after onPause has released the camera. It reuses the stored
                // holder and does not reattach the preview callback, which only surfaceCreated
                // sets.
                camera = Camera.open();
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Включение звука
        if (isSound)
        {
            OnSelectedButtonListener listener = (OnSelectedButtonListener)getActivity();
            // Включение музыки из меню
            listener.onGameFragment(2);
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // Both branches take the picture, so a failed focus still captures. With raw set to null,
        // only the JPEG callback gets data, so onPictureTaken receives compressed bytes.
        if (success) {
            camera.takePicture(this, null, this);
        }
        else {
            camera.takePicture(this, null, this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Camera.open may have failed in onCreateView, and without this guard the calls below
        // would throw NullPointerException.
        if (camera == null) return;

        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void onClick(View view) {
        // Every click first reports -1 to the host, before any button-specific code.
        OnSelectedButtonListener listener = (OnSelectedButtonListener)getActivity();
        listener.onGameFragment(-1);
        switch (view.getId()){
            case R.id.imageViewSound:{

                if (isSound)
                {
                    // Выключение музыки из меню
                    listener.onGameFragment(3);
                    isSound = false;
                    imageViewSound.setImageResource(R.drawable.btn1_2);
                }
                else {
                    // Включение музыки из меню
                    listener.onGameFragment(2);
                    imageViewSound.setImageResource(R.drawable.btn1_2_push);
                    isSound = true;
                }
                break;
            }
            case R.id.imageViewTake:{
                // The tap is ignored while the camera is released or failed to open. Otherwise the
                // shot continues in onAutoFocus.
                if (camera != null) camera.autoFocus(this);
                break;
            }
            case R.id.imageViewBack:{
                listener.onGameFragment(0);
                break;
            }
            case R.id.layoutRule:{
                // The first tap swaps in the second hint and moves the animation from arrow 1 to
                // arrow 2. The second tap hides the overlay and stores -1 with commit, which
                // writes synchronously, so later onCreateView calls skip the rules.
                if (mRule == 1) {
                    textView.setText(R.string.spy2);
                    imageViewArrow1.clearAnimation();
                    imageViewArrow1.setVisibility(View.INVISIBLE);
                    imageViewArrow2.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(getContext(),
                            R.anim.arrow);
                    imageViewArrow2.startAnimation(animation);
                    mRule = 2;
                }
                else if (mRule == 2)
                {
                    layoutRule.setVisibility(View.INVISIBLE);

                    SharedPreferences.Editor e = mSettings.edit();
                    e.putInt(APP_PREFERENCES_NAME, -1);
                    e.commit();
                    mRule = -1;
                }
                break;
            }
        }
    }

    @Override
    public void onPictureTaken(byte[] bytes, Camera camera) {
        // The save finishes before code 1 is sent, so the next screen can read the file at
        // BASE_PATH.
        makeResultPic(bytes);
        // Переходим на слой конца
        OnSelectedButtonListener listener = (OnSelectedButtonListener)getActivity();
        listener.onGameFragment(1);
    }

    // Функция для создания результата игры
    private void makeResultPic(byte[] bytes)  {
        int  width;
        int height;

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        // The output takes the screen's pixel size, whatever the photo's aspect ratio. For
        // example, a 4000×3000 shot on a 1080×1920 screen is stretched to 1080×1920, with
        // filtering off.
        height = display.getHeight();

        // Делаем битмапу с камеры
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes,0, bytes.length);
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        // Кэш
        layoutGame.setDrawingCacheEnabled(true);
        layoutGame.buildDrawingCache();
        // Делаем битмапу со слоя игры
        Bitmap gameBitmap = layoutGame.getDrawingCache();
        // Соеденяем два слоя и сохраняем результат
        Canvas comboImage = new Canvas(bitmap);
        // The overlay's cached rendering is drawn at its own size, with its top-left corner at the
        // photo's origin.
        comboImage.drawBitmap(gameBitmap, 0f, 0f, null);
        // Disabling the cache discards it, so this has to come after drawBitmap has used
        // gameBitmap.
        layoutGame.setDrawingCacheEnabled(false);
        SaveBitmap(bitmap);

    }

    private void SaveBitmap(Bitmap bitmap) {
        File pic = new File(BASE_PATH);
        try {
            // проверяем существует ли папка
            if (!pic.getParentFile().exists()) {
                pic.getParentFile().mkdirs();//если нет то создаём
            }
            // This returns false if the file already exists. FileOutputStream then truncates it,
            // so the old content is replaced either way.
            pic.createNewFile();
            FileOutputStream fos = new FileOutputStream(pic);
            boolean save = bitmap.compress(Bitmap.CompressFormat.JPEG, 100 /*quality*/,
                    fos);
            if (!save)
            {
                Toast.makeText(getActivity().getApplicationContext(),
                        "Error saved picture", Toast.LENGTH_SHORT)
                        .show();
            }
            fos.close();
        } catch (Exception e) {
            // Any exception only shows a toast and is not rethrown, so onPictureTaken still sends
            // code 1 afterwards.
            Toast.makeText(getActivity().getApplicationContext(), "Save ERROR", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onShutter() {

    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {

    }
}
