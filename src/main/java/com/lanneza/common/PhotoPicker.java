/*
 * Lets a screen take a photo from the camera or the gallery and returns its file path in
 * onActivityResult. showDialog starts one of the two activities with its own request code, and the
 * calling activity then hands the result to onResult. Camera shots are written straight into a
 * fixed file and gallery picks are copied into another, so each source keeps only its latest
 * photo.
 */
package com.lanneza.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.lanneza.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The camera-or-gallery choice of the request and chat screens. The photo ends up in the app's
 * external_files folder, which the FileProvider shares with the camera.
 */
public class PhotoPicker {
    /**
     * These are the result codes callers pass back, and CAMERA is also the permission request
     * code.
     */
    public static final int GALLERY = 1;
    public static final int CAMERA = 2;

    public static void showDialog(Activity activity) {
        View dialogView = activity.getLayoutInflater().inflate(R.layout.custom_alert_dialog, null);
        TextView camera = dialogView.findViewById(R.id.camera);
        TextView gallery = dialogView.findViewById(R.id.gallery);
        final AlertDialog alert = new AlertDialog.Builder(activity).setView(dialogView).show();
        camera.setOnClickListener(v -> {
            takePhoto(activity);
            alert.dismiss();
        });
        gallery.setOnClickListener(v -> {
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), GALLERY);
            alert.dismiss();
        });
    }

    private static void takePhoto(Activity activity) {
        // Without the permission, the permission is requested instead and this tap takes no photo.
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA)) {
            // getUriForFile throws IllegalArgumentException unless a FileProvider with this
            // authority covers the folder; the camera writes through this URI.
            Uri output = FileProvider.getUriForFile(activity, "com.lanneza.provider", photoFile(activity, CAMERA));
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, CAMERA);
        } else {
            EasyPermissions.requestPermissions(activity, "Access for camera", CAMERA, Manifest.permission.CAMERA);
        }
    }

    /**
     * The path of the photo a CAMERA or GALLERY result brought, or null when there is none.
     */
    public static String onResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, or a code other than CAMERA or GALLERY, gives null.
        if (resultCode != Activity.RESULT_OK || (requestCode != CAMERA && requestCode != GALLERY)) {
            return null;
        }
        // For CAMERA this is the file the camera already wrote; for GALLERY it is the copy target.
        File photo = photoFile(activity, requestCode);
        if (requestCode == GALLERY) {
            if (data == null || data.getData() == null) {
                return null;
            }
            // Overwrites gallery.jpg with the picked content; try-with-resources closes both
            // streams.
            try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(photo)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException | NullPointerException e) {
                Log.e("PhotoPicker", "" + e.getMessage());
                return null;
            }
        }
        // A RESULT_OK with no file written also gives null.
        return photo.exists() ? photo.getPath() : null;
    }

    private static File photoFile(Activity activity, int requestCode) {
        // Lives under the app's internal files folder; mkdirs creates it on first use.
        File dir = new File(activity.getFilesDir(), "external_files");
        dir.mkdirs();
        return new File(dir, requestCode == CAMERA ? "camera.jpg" : "gallery.jpg");
    }
}
