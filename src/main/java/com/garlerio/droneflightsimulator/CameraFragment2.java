/*
 * Runs the same camera capture as CameraFragment1, without the rules overlay. It shows a live
 * preview under the game layout, and a tap on the take button focuses and shoots. The JPEG is
 * stretched to screen size, the layout's rendering is drawn over it, and the result is written to
 * BASE_PATH. After that, code 1 goes to the host activity. The camera is held only between
 * onCreateView or onResume and onPause.
 */
package com.garlerio.droneflightsimulator;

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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraFragment2 extends Fragment implements SurfaceHolder.Callback, View.OnClickListener,
        Camera.PictureCallback, Camera.PreviewCallback, Camera.AutoFocusCallback, Camera.ShutterCallback {
    /**
     * Null while released or after a failed open. The click handler and surfaceCreated check this
     * before use.
     */
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private SurfaceView preview;
    ImageView imageViewTake;
    ImageView imageViewSound;
    ImageView imageViewWounds;
    /**
     * Reset to false when the view is created. It is replayed to the host as code 2 in onResume
     * after a pause.
     */
    boolean isSound;
    FrameLayout layoutGame;

    /**
     * Same string as CameraFragment1.BASE_PATH, which is the path EndFragment reads, so the result
     * screen finds this fragment's output.
     */
    public static final String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_PICTURES + "/DroneSimulator/result.jpg";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_camera2, container, false);
        imageViewTake = rootView.findViewById(R.id.imageViewTake);
        imageViewSound = rootView.findViewById(R.id.imageViewSound);
        imageViewWounds = rootView.findViewById(R.id.imageViewWounds);
        ImageView imageViewBack = rootView.findViewById(R.id.imageViewBack);
        layoutGame = rootView.findViewById(R.id.layoutGame);

        imageViewTake.setOnClickListener(this);
        imageViewSound.setOnClickListener(this);
        imageViewBack.setOnClickListener(this);
        // A failed open leaves camera null. Preview then starts only if a later onResume manages
        // to open it.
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
        // Preview starts in surfaceCreated once the surface exists, not here.
        surfaceHolder.addCallback(this);
        isSound = false;
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released and set to null so other apps can use it. onResume then knows to
        // open it again.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // The activity must implement OnSelectedButtonListener, or the cast fails with
        // ClassCastException.
        OnSelectedButtonListener listener = (OnSelectedButtonListener)getActivity();
        // Выключение музыки из меню
        listener.onGameFragment(3);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first start, onCreateView already opened the camera, so this block runs only after a
        // pause.
        if (camera == null) {
            try {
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
        // The picture is taken whether focus succeeded or not. Only the JPEG callback is
        // registered.
        if (success) {
            camera.takePicture(this, null, this);
        }
        else {
            camera.takePicture(this, null, this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Without a camera there is nothing to attach, so the call returns and the surface stays
        // empty.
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
        OnSelectedButtonListener listener = (OnSelectedButtonListener)getActivity();
        // -1 is sent on every click, before the per-button code.
        listener.onGameFragment(-1);
        switch (view.getId()){
            case R.id.imageViewSound:{

                // Flips the toggle, sends 3 to turn off or 2 to turn on, and swaps between the
                // btn2_1 images to show the state.
                if (isSound)
                {
                    // Выключение музыки из меню
                    listener.onGameFragment(3);
                    isSound = false;
                    imageViewSound.setImageResource(R.drawable.btn2_1);
                }
                else {
                    // Включение музыки из меню
                    listener.onGameFragment(2);
                    imageViewSound.setImageResource(R.drawable.btn2_1_push);
                    isSound = true;
                }
                break;
            }
            case R.id.imageViewTake:{
                // Does nothing while no camera is held.
                if (camera != null) camera.autoFocus(this);
                break;
            }
            case R.id.imageViewBack:{
                listener.onGameFragment(0);
                break;
            }
        }
    }

    @Override
    public void onPictureTaken(byte[] bytes, Camera camera) {
        // The file is written before code 1 is sent, so the next screen reads a finished image.
        makeResultPic(bytes);
        OnSelectedButtonListener listener = (OnSelectedButtonListener)getActivity();
        // Переходим на слой конца
        listener.onGameFragment(1);
    }

    // Функция для создания результата игры
    private void makeResultPic(byte[] bytes)  {
        int  width;
        int height;

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();

        // Делаем битмапу с камеры
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes,0, bytes.length);
        // Stretches to the display's pixel size, so the photo's aspect ratio is not kept.
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        // Кэш
        layoutGame.setDrawingCacheEnabled(true);
        layoutGame.buildDrawingCache();
        // Делаем битмапу со слоя игры
        Bitmap gameBitmap = layoutGame.getDrawingCache();
        // Соеденяем два слоя и сохраняем результат
        Canvas comboImage = new Canvas(bitmap);
        comboImage.drawBitmap(gameBitmap, 0f, 0f, null);
        // Turning the cache off frees it, so this comes after drawBitmap.
        layoutGame.setDrawingCacheEnabled(false);
        SaveBitmap(bitmap);
    }

    // Функция для сохранения битмапы
    private void SaveBitmap(Bitmap bitmap) {
        File pic = new File(BASE_PATH);
        try {
            // проверяем существует ли папка
            if (!pic.getParentFile().exists()) {
                pic.getParentFile().mkdirs();//если нет то создаём
            }
            // If the file already exists, this returns false and the stream below truncates it, so
            // the latest result always replaces the previous one.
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
            // A failed save only shows a toast, and the caller still moves on.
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
