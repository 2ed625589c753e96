/*
 * Shows the saved capture from CameraFragment1.BASE_PATH, the path both camera fragments write to.
 * Each of six image buttons is mapped to an index that goes to the host activity's
 * onEndClickButton. The image is loaded once, when the view is created.
 */
package com.garlerio.droneflightsimulator;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class EndFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_end, container, false);
        ImageView imageViewResult = rootView.findViewById(R.id.imageViewResult);
        try
        {
            // Путь к картинке
            File file = new File(CameraFragment1.BASE_PATH);
            // If no capture was saved, FileNotFoundException, an IOException, is caught below and
            // the image view keeps its layout default.
            FileInputStream fis = new FileInputStream(file);
            // decodeStream returns null for data it cannot decode, and the view is then cleared.
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            imageViewResult.setImageBitmap(bitmap);
            // This close is skipped if decoding or setImageBitmap throws.
            fis.close();
        }
        catch (IOException e)
        {
            // Нет картинки - оставляем пустым
        }
        ImageView imageViewVK = rootView.findViewById(R.id.imageViewVK);
        ImageView imageViewSave = rootView.findViewById(R.id.imageViewSave);
        ImageView imageViewInsta = rootView.findViewById(R.id.imageViewINST);
        ImageView imageViewShare = rootView.findViewById(R.id.imageViewShare);
        ImageView imageViewBack = rootView.findViewById(R.id.imageViewBack);
        ImageView imageViewDoor = rootView.findViewById(R.id.imageViewDoor);


        imageViewInsta.setOnClickListener(this);
        imageViewSave.setOnClickListener(this);
        imageViewVK.setOnClickListener(this);
        imageViewShare.setOnClickListener(this);
        imageViewBack.setOnClickListener(this);
        imageViewDoor.setOnClickListener(this);

        return rootView;
    }

    /**
     * Mapping: Back to 0, INST to 1, VK to 2, Save to 3, Share to 4, Door to 5. Any other id stays
     * at -1.
     */
    int translateIdToIndex(int id){
        int buttonIndex = -1;

        switch (id){
            // VK
            case R.id.imageViewVK:
                buttonIndex = 2;
                break;
            // INST
            case R.id.imageViewINST:
                buttonIndex = 1;
                break;

            case R.id.imageViewShare:
                buttonIndex = 4;
                break;

            case R.id.imageViewBack:
                buttonIndex = 0;
                break;
            case R.id.imageViewSave:
                buttonIndex = 3;
                break;
            case R.id.imageViewDoor:
                buttonIndex = 5;
                break;
        }

        return buttonIndex;
    }

    @Override
    public void onClick(View view) {
        int buttonIndex = translateIdToIndex(view.getId());
        // The host activity must implement OnSelectedButtonListener, or this cast throws
        // ClassCastException.
        OnSelectedButtonListener listener = (OnSelectedButtonListener)getActivity();
        listener.onEndClickButton(buttonIndex);
    }
}
