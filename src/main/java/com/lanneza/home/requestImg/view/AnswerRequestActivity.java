/*
 * Loads the image attached to one request and saves what its image view shows to external storage.
 * onCreate fixes the target folder, connects the view model to the web service and then asks it
 * for the image, sending the bearer token from the session. The observer either shows the image
 * and enables the download button, or shows a snackbar. saveImage writes the file, reports the
 * result in a toast and then broadcasts so the media scanner can find the file.
 */
package com.lanneza.home.requestImg.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.lanneza.R;
import com.lanneza.common.AppUtilities;
import com.lanneza.common.InjectorUtils;
import com.lanneza.common.SessionManagement;
import com.lanneza.databinding.ActivityAnswerRequestBinding;
import com.lanneza.home.requestImg.model.GetRequestImgResponse;
import com.lanneza.home.requestImg.viewModel.RequestImgViewModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Shows the image attached to one request and lets the user save it as a PNG in the LannezaPhoto
 * folder on external storage.
 */
public class AnswerRequestActivity extends AppCompatActivity {

    ActivityAnswerRequestBinding mBinding;
    RequestImgViewModel requestImgViewModel;
    SessionManagement mSessionManagement;
    /**
     * Target folder under the external storage root, fixed in onCreate; saveImage creates it when
     * it is missing.
     */
    File myDir;
    /**
     * Holds the result of the latest save only; saveImage resets it to false before every attempt.
     */
    boolean success;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this,R.layout.activity_answer_request);
        mSessionManagement = new SessionManagement(this);
        myDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/LannezaPhoto");
        success = false;

        // Must run before subscribeToUi, because getRequestImg calls the web service that
        // obtainViewModel sets.
        obtainViewModel();
        subscribeToUi();

    }

    private void subscribeToUi() {
        mBinding.progressBar.setVisibility(View.VISIBLE);
        // Requires a "request_id" string extra holding a decimal integer, or parseInt throws; the
        // token is the session's "key_token" value prefixed with "Bearer ".
        requestImgViewModel.getRequestImg(Integer.parseInt(getIntent().getStringExtra("request_id")),"Bearer "+ mSessionManagement.getUserSignUpData().get("key_token"));
        requestImgViewModel.getmList().observe(this, new Observer<GetRequestImgResponse>() {
            @Override
            public void onChanged(GetRequestImgResponse requestImgResponse) {
                // The download listener is set only on a successful response, so the button does
                // nothing until an image result has arrived.
                if (requestImgResponse.getStatus()){
                    mBinding.progressBar.setVisibility(View.INVISIBLE);
                    Glide.with(AnswerRequestActivity.this).load("http://www.app.example/admin/public/"+requestImgResponse.getResult().getImage()).placeholder(R.drawable.ic_assignment_24dp).into(mBinding.requestImg);
                    mBinding.downloadImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveImage();
                        }
                    });
                }else {
                    mBinding.progressBar.setVisibility(View.INVISIBLE);
                    AppUtilities.getInstance().showSnackBar(mBinding.getRoot(),"no result");

                }
            }
        });
    }

    private void obtainViewModel() {

        // The view model outlives configuration changes, but onCreate still sets the service and
        // fetches again each time the activity is created.
        requestImgViewModel = ViewModelProviders.of(this).get(RequestImgViewModel.class);
        requestImgViewModel.setWebService(InjectorUtils.provideCVWebService());
    }
    public void saveImage() {

        success = false;

        // nextInt(10000) gives 0 to 9999, so a draw of 4217 names the file image4217.png; a
        // repeated number reuses a name and replaces that file.
        String fname = "image"+ (new Random().nextInt(10000)) + ".png";

        // The boolean result is ignored; if the folder is still missing, opening the stream throws
        // FileNotFoundException and the save is reported as not saved.
        myDir.mkdirs();
        File file = new File(myDir, fname);

        mBinding.requestImg.setDrawingCacheEnabled(true);
        // Saves the view's rendered pixels, which may be the placeholder if Glide has not finished
        // loading, rather than the downloaded file.
        Bitmap reductedScreen = mBinding.requestImg.getDrawingCache();

        try (FileOutputStream outStream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect here.
            reductedScreen.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
            success = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

                    if (success) {
                        Toast.makeText(getApplicationContext(), "Saved", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "not saved", Toast.LENGTH_LONG).show();
                    }

            // Let the media scanner pick up the saved image
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                // On KitKat and later only this file is queued for scanning, and the broadcast is
                // sent even when the save failed.
                Intent intent =new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                sendBroadcast(intent);

            } else {
                // Older versions instead announce the whole external storage root as mounted,
                // which triggers a full rescan.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
            }

        }

}
