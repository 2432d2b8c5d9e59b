/*
 * Lets the user edit the profile kept in SessionManagement and change the profile photo. onCreate
 * fills the fields from the session and wires the save button to
 * UpdateUserViewModel.isUpdateDataValid. It also registers an observer whose successful reply
 * rewrites the session and finishes the activity. Tapping the image opens a dialog that starts the
 * camera or gallery after EasyPermissions checks; onActivityResult turns the result into a file
 * path with getPath, appends it to ImagePaths, shows it, and UploadImage scales the picks and
 * sends the newest through the view model. obtainViewModel must run before subscribeToUI and any
 * upload, since both use updateUserViewModel.
 */
package com.lanneza.settings.editProfile.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.loader.content.CursorLoader;

import com.bumptech.glide.Glide;
import com.lanneza.R;
import com.lanneza.common.AppUtilities;
import com.lanneza.common.InjectorUtils;
import com.lanneza.common.PhotoPicker;
import com.lanneza.common.SessionManagement;
import com.lanneza.databinding.ActivityEditProfileBinding;
import com.lanneza.settings.editProfile.model.UpdateUserResponse;
import com.lanneza.settings.editProfile.viewModel.UpdateUserViewModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class EditProfileActivity extends AppCompatActivity {
    ActivityEditProfileBinding mBinding;
    /**
     * Each path resolved from a camera or gallery result is appended here for the life of the
     * activity. Nothing removes entries, so the last one is the newest pick.
     */
    ArrayList<String> ImagePaths = new ArrayList<String>();

    UpdateUserViewModel updateUserViewModel;
    SessionManagement mSessionManagement;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int GALLERY = 1;
    private static final int CAMERA = 2;
    /**
     * The path resolved from the latest result, set just before each upload.
     */
    private String filePath;

    // get file path of a content uri
    public static String getPath(Uri uri, Activity activity) {
        // Asks the content provider for the MediaStore DATA column of the URI, which holds a
        // file-system path. loadInBackground runs the query synchronously on the calling thread,
        // and try-with-resources closes the cursor, skipping a null one. A null cursor or a
        // missing column gives index -1 and leaves path null, so the fallback below is used.
        String[] proj = {MediaStore.Images.Media.DATA};
        String path = null;

        CursorLoader loader = new CursorLoader(activity, uri, proj, null, null, null);
        try (Cursor cursor = loader.loadInBackground()) {
            int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(column_index);
            }
        }

        // A document with no readable file path is copied into the app's files, as a gallery
        // pick of the other screens is.
        return path != null && new File(path).canRead() ? path
                : PhotoPicker.onResult(activity, PhotoPicker.GALLERY, Activity.RESULT_OK, new Intent().setData(uri));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_edit_profile);

        mSessionManagement = new SessionManagement(EditProfileActivity.this);

        obtainViewModel();
        subscribeToUI();
        // Reads the session, so it must follow the creation of mSessionManagement.
        getUserDataSaved();

        mBinding.saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The progress bar is shown first and hidden again on each path that sends
                // nothing: no network, or failed validation.
                mBinding.progressBar.setVisibility(View.VISIBLE);
                if (AppUtilities.getInstance().checkNetWork(
                        EditProfileActivity.this, mBinding.editProfileRoot)) {

                    // Gender and city are not edited on this screen; they are taken from the
                    // session and passed along with the typed names, phone and token.
                    String isDataValid = updateUserViewModel.isUpdateDataValid(
                            mBinding.fnameEt.getText().toString(),
                            mBinding.lnameEt.getText().toString(),
                            mBinding.phoneEt.getText().toString(),
                            mSessionManagement.getUserSignUpData().get("key_gender"),
                            mSessionManagement.getUserSignUpData().get("key_city"),

                            mSessionManagement.getUserSignUpData().get("key_token"));

                    // Only a "true" result keeps the progress bar up. The button is disabled and
                    // greyed until the observer either re-enables it on failure or finishes the
                    // activity on success.
                    if (isDataValid.equalsIgnoreCase("true")) {

                        Log.e("EditProfile", "DataIsValid");

                        mBinding.saveBtn.setEnabled(false);
                        mBinding.saveBtn.setBackgroundResource(R.color.darkGray);
                    }
                    else {
                        mBinding.progressBar.setVisibility(View.INVISIBLE);
                        AppUtilities.getInstance().showSnackBar(mBinding.editProfileRoot, ""+isDataValid);
                    }
                } else {
                    mBinding.progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });

        mBinding.UserImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
    }
    private void subscribeToUI(){

        updateUserViewModel.getmList().observe(this, new Observer<UpdateUserResponse>() {
            @Override
            public void onChanged(UpdateUserResponse updateUserResponse) {

                // A successful reply replaces the whole session record. Id, names, email, phone,
                // area and image come from the response, while token, password and gender are
                // carried over from the current session. The image is stored as the fixed server
                // base followed by the relative path the response returns.
                if (updateUserResponse.getStatus()){
                    Log.e("UserImage", ""+updateUserResponse.getResult().getImage());

                    mSessionManagement.createSignUpSession(
                            mSessionManagement.getUserSignUpData().get("key_token"),
                            String.valueOf(updateUserResponse.getResult().getId()),
                            updateUserResponse.getResult().getFirstName(),
                            updateUserResponse.getResult().getLastName(),
                            updateUserResponse.getResult().getEmail(),
                            mSessionManagement.getUserSignUpData().get("key_pass"),
                            updateUserResponse.getResult().getPhone(),
                            String.valueOf(updateUserResponse.getResult().getAreaId()),
                            updateUserResponse.getStatus(),
                            "http://www.backend.example/admin/public"+updateUserResponse.getResult().getImage(),
                            mSessionManagement.getUserSignUpData().get("key_gender")
                    );

                    AppUtilities.getInstance().showSnackBar(mBinding.editProfileRoot, " تم حفظ التغييرات ");
                    mBinding.progressBar.setVisibility(View.INVISIBLE);

                    // Fields are cleared and the button colour restored before finish closes the
                    // screen.
                    afterSavedChanges();
                    EditProfileActivity.this.finish();
                }else {
                    // The button is enabled again, so the user can retry.
                    mBinding.progressBar.setVisibility(View.INVISIBLE);
                    mBinding.saveBtn.setEnabled(true);
                    mBinding.saveBtn.setBackgroundResource(R.color.colorPrimary);

                    // On failure the server's own message is shown.
                    AppUtilities.getInstance().showSnackBar(mBinding.editProfileRoot,
                            updateUserResponse.getMessage());
                }
            }

        });

    }

    private void afterSavedChanges() {

        mBinding.fnameEt.setText("");
        mBinding.lnameEt.setText("");
        mBinding.phoneEt.setText("");
        mBinding.emailEt.setText("");
        mBinding.saveBtn.setBackgroundResource(R.color.colorPrimary);
    }

    private void getUserDataSaved() {

        mBinding.fnameEt.setText(mSessionManagement.getUserSignUpData().get("key_Fname"));
        mBinding.lnameEt.setText(mSessionManagement.getUserSignUpData().get("key_Lname"));
        mBinding.phoneEt.setText(mSessionManagement.getUserSignUpData().get("key_phone"));
        mBinding.emailEt.setText(mSessionManagement.getUserSignUpData().get("key_email"));


        // Glide loads the stored image asynchronously, and only when "key_image" is set; otherwise
        // the layout's default image stays.
        if (mSessionManagement.getUserSignUpData().get("key_image") != null){

            Glide.with(this)
        .load(mSessionManagement.getUserSignUpData().get("key_image"))
        .into(mBinding.UserImage);
        }

        Log.e("UserImage", ""+mSessionManagement.getUserSignUpData().get("key_image"));

    }

    private void obtainViewModel() {

        updateUserViewModel = ViewModelProviders.of(EditProfileActivity.this)
                .get(UpdateUserViewModel.class);

        updateUserViewModel.setWebService(InjectorUtils.provideCVWebService());
    }

    void showDialog() {

        // dialogBuilder.show() both creates and displays the dialog. Each option starts its picker
        // first and then dismisses the dialog.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_alert_dialog, null);
        TextView camera = dialogView.findViewById(R.id.camera);
        TextView gallery = dialogView.findViewById(R.id.gallery);

        dialogBuilder.setView(dialogView);
        final AlertDialog alert = dialogBuilder.show();

      camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhotoFromCamera();
                alert.dismiss();
            }
        });

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePhotoFromGallery();
                alert.dismiss();
            }
        });

        alert.show();
    }

    /**
     * Needs camera and storage read access on JELLY_BEAN and above. When access is missing,
     * requestPermissions asks the user, and the annotation makes EasyPermissions call this method
     * again once all are granted, which then launches the camera.
     */
    @AfterPermissionGranted(123)
    private void takePhotoFromCamera() {
        String[] perms = {};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            perms = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        if (EasyPermissions.hasPermissions(this, perms)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, CAMERA);
        } else {
            EasyPermissions.requestPermissions(this, "Access for storage",
                    123, perms);
        }
    }

    /**
     * Same flow as takePhotoFromCamera, with request code 101 and storage read and write access,
     * launching ACTION_PICK on the external image collection.
     */
    @AfterPermissionGranted(101)
    private void choosePhotoFromGallery() {
        String[] perms = {};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        if (EasyPermissions.hasPermissions(this, perms)) {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(galleryIntent, GALLERY);
        } else {
            EasyPermissions.requestPermissions(this, "Access for storage",
                    101, perms);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery leaves ImagePaths, the shown image and the upload
        // untouched.
        if (resultCode == this.RESULT_CANCELED) {
            return;
        }
        if (requestCode == GALLERY) {
            if (data != null) {
                // a picked image usually comes without a "data" thumbnail extra
                Bundle extras = data.getExtras();
                Bitmap thumbnail = extras != null ? (Bitmap) extras.get("data") : null;
                if (thumbnail != null) {
                    // If a thumbnail does come, it is also saved as a new shared image. The path
                    // used for the upload still comes from data.getData().
                    MediaStore.Images.Media.insertImage(this.getContentResolver(), thumbnail, "Title", null);
                }

                filePath = getPath(data.getData(), EditProfileActivity.this);
                // Both branches append filePath at the end of the list.
                if (ImagePaths.size() != 0) {
                    ImagePaths.add(ImagePaths.size(), filePath);
                } else {
                    ImagePaths.add(filePath);
                }
                // The preview is set from the picked URI itself, not from the resolved path.
                mBinding.UserImage.setImageURI(data.getData());

                UploadImage();
            }
        }
        else if (requestCode == CAMERA) {

            if (data != null) {

                // Without EXTRA_OUTPUT, ACTION_IMAGE_CAPTURE returns only a small thumbnail in the
                // "data" extra and no URI. That thumbnail is saved to the shared image store, and
                // the new entry's URI stands for the photo.
                Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
                Uri photo = getImageUri(thumbnail);

                // Resolves the path of the new store entry, so the upload uses the thumbnail-sized
                // image.
                filePath = getPath(photo, EditProfileActivity.this);
                if (ImagePaths.size() != 0) {
                    ImagePaths.add(ImagePaths.size(), filePath);
                } else {
                    ImagePaths.add(filePath);
                }
                mBinding.UserImage.setImageURI(photo);

                UploadImage();
            }

        }
    }

    /**
     * insertImage writes the bitmap as a new entry titled "Title" in the shared image store and
     * returns that entry's content URI as a string. The string is parsed back into a Uri for
     * getPath and the ImageView.
     */
    public Uri getImageUri(Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(this.getContentResolver(),
                inImage, "Title", null);
        return Uri.parse(path);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding the result to EasyPermissions is what lets it call the method annotated with
        // request code 123 or 101 once every permission it asked for is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

        if (grantResults.length > 0) {
            if (grantResults.toString().equals(1)) {

                Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(galleryIntent, GALLERY);

            } else if (grantResults.toString().equals(2)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, CAMERA);
            }
        }
    }

    private void UploadImage() {

        ArrayList<ImageView> img = new ArrayList<ImageView>();
        ArrayList<String> basePaths = new ArrayList<String>();

       // Walks every path kept in ImagePaths, not only the newest, so earlier picks are decoded
       // and scaled again on each call. Paths containing "assets" are skipped and never uploaded.
       for (int i = 0; i < ImagePaths.size(); i++) {
           ImageView imageView = new ImageView(EditProfileActivity.this);
            if (!ImagePaths.get(i).contains("assets")) {
                Bitmap bitmap = BitmapFactory.decodeFile(ImagePaths.get(i));

                // scale to a width of 512 keeping the aspect ratio
                double y = bitmap.getHeight(), x = bitmap.getWidth();
                // Example: a 2000 by 1500 image gives y = 1500 × 512 / 2000 = 384, so it becomes
                // 512 by 384. A narrower image is scaled up the same way, and the int cast
                // truncates a fractional height.
                y = y * (512.0 / x);
                x = 512;
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) x, (int) y, true);
                imageView.setImageBitmap(bitmap);
                img.add(imageView);
                // basePaths keeps only the decoded paths, in pick order, so its last entry is the
                // newest usable pick.
                basePaths.add(ImagePaths.get(i));

               }

        }
        // Sends the latest entry of basePaths, the photo shown, with a bearer token from the session.
        // Nothing is sent when every path was skipped.
        if (basePaths.size() > 0) {
            updateUserViewModel.uploadImageToServer(basePaths.get(basePaths.size() - 1),
                    "Bearer "+ mSessionManagement.getUserSignUpData().get("key_token"));
        }

    }

  }
