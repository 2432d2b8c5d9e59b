/*
 * Screen for sending proof of a payment. It shows the request id, amount and transaction id passed
 * in the starting Intent, and lets the user photograph or pick a receipt image. Tapping the image
 * runs takePhotoFromCamera, which, once permissions are held, opens a chooser mixing camera and
 * gallery apps. onActivityResult turns the returned image into a file path, shows it and appends
 * it to ImagePaths. The send button rounds the amount, adds the Bearer token and the latest path
 * from UploadImage, and asks PaymentViewModel to validate. The observer in subscribeToUI then
 * opens ManageRequestsActivity and finishes, or re-enables the button.
 */
package com.lanneza.payment;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;

import com.lanneza.R;
import com.lanneza.common.AppUtilities;
import com.lanneza.common.InjectorUtils;
import com.lanneza.common.SessionManagement;
import com.lanneza.databinding.ActivityFawryBinding;
import com.lanneza.home.manageRequests.view.ManageRequestsActivity;
import com.lanneza.payment.viewModel.PaymentViewModel;
import com.lanneza.settings.editProfile.view.EditProfileActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class FawryActivity extends AppCompatActivity {
    /**
     * Request codes for startActivityForResult. The combined chooser is started with CAMERA even
     * when the user picks a gallery app, so those results also go through the CAMERA branch of
     * onActivityResult.
     */
    private static final int CAMERA = 2;
    private static final int GALLERY = 1;
    /**
     * Image paths in the order they were picked. UploadImage reads the latest one, the photo shown.
     */
    ArrayList<String> ImagePaths = new ArrayList<>();
    PaymentViewModel paymentViewModel;
    /**
     * Written to and read from the saved instance state under "pic_uri".
     */
    Uri picUri;
    ActivityFawryBinding mBinding;
    SessionManagement mSessionManagement;
    /**
     * Path of the last image recorded by the GALLERY branch of onActivityResult.
     */
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_fawry);
        mSessionManagement = new SessionManagement(this);
        // All three values arrive as String extras; the amount comes from the "after_desc" key.
        mBinding.requestId.setText(getIntent().getStringExtra("request_id"));
        mBinding.amount.setText(getIntent().getStringExtra("after_desc"));
        mBinding.transactionId.setText(getIntent().getStringExtra("transaction_id"));
        obtainViewModel();
        subscribeToUI();
        mBinding.sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtilities.getInstance().checkNetWork(FawryActivity.this, mBinding.getRoot())) {
                    // The amount text is parsed as a double and rounded to the nearest int, for
                    // example "149.5" gives 150. Text that does not parse throws
                    // NumberFormatException, as does a non-numeric request id passed to
                    // Integer.parseInt below.
                    int after = (int) Math.round(Double.parseDouble(mBinding.amount.getText().toString()));
                    // UploadImage runs at send time, so the latest stored image path, or "" when
                    // none is stored, goes with the request. The session token is prefixed with
                    // "Bearer ".
                    String dataValid = paymentViewModel.isDataValidWithImage(Integer.parseInt(mBinding.requestId.getText().toString()), mBinding.transactionId.getText().toString(), after, "Bearer " + mSessionManagement.getUserSignUpData().get("key_token"), UploadImage());
                    // On "true" the progress bar stays visible and the button disabled until the
                    // observer in subscribeToUI receives a response.
                    if (dataValid.equalsIgnoreCase("true")) {
                        Log.e("any log", "DataIsValid");
                        mBinding.sendBtn.setEnabled(false);
                        mBinding.sendBtn.setBackgroundResource(R.color.darkGray);
                        mBinding.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE, unlike GONE, keeps the progress bar's space in the layout.
                        mBinding.progressBar.setVisibility(View.INVISIBLE);
                        AppUtilities.getInstance().showSnackBar(mBinding.getRoot(), "" + dataValid);
                    }
                }
            }
        });
        // Tapping the receipt image goes straight to the combined camera and gallery chooser.
        mBinding.cashImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhotoFromCamera();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The values saved come from the launching Intent, not from the views, so edits to the
        // fields are not kept. The amount is saved under "amount", although the Intent key is
        // "after_desc".
        String requestId = getIntent().getStringExtra("request_id");
        String transactionId = getIntent().getStringExtra("transaction_id");
        String amount = getIntent().getStringExtra("after_desc");
        outState.putString("request_id", requestId);
        outState.putString("transaction_id", transactionId);
        outState.putString("amount", amount);
        outState.putParcelable("pic_uri", picUri);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause resets the three fields to the Intent values.
        mBinding.requestId.setText(getIntent().getStringExtra("request_id"));
        mBinding.amount.setText(getIntent().getStringExtra("after_desc"));
        mBinding.transactionId.setText(getIntent().getStringExtra("transaction_id"));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onStart, so these values overwrite those onCreate set from the Intent; both
        // come from the same extras.
        super.onRestoreInstanceState(savedInstanceState);
        String requestId = savedInstanceState.getString("request_id");
        mBinding.requestId.setText(requestId);
        String transactionId = savedInstanceState.getString("transaction_id");
        mBinding.transactionId.setText(transactionId);
        String amount = savedInstanceState.getString("amount");
        mBinding.amount.setText(amount);
        picUri = savedInstanceState.getParcelable("pic_uri");
    }

    private void subscribeToUI() {
        // Bound to the activity's lifecycle. On success, finish() follows startActivity, so Back
        // from ManageRequestsActivity does not return here.
        paymentViewModel.getmList().observe(this,
                orderRequest -> {
                    if (orderRequest.getStatus()) {
                        Log.e("any log", "" + orderRequest.getMessage());
                        mBinding.progressBar.setVisibility(View.INVISIBLE);
                        AppUtilities.getInstance().showSnackBar(mBinding.getRoot(), "تم ارسال بياناتك ");
                        Intent intent = new Intent(FawryActivity.this, ManageRequestsActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        mBinding.progressBar.setVisibility(View.INVISIBLE);
                        AppUtilities.getInstance().showSnackBar(mBinding.getRoot(), "لم يتم ارسال بياناتك  ");
                        // Undoes the disabled state set by the send button so the user can try
                        // again.
                        mBinding.sendBtn.setEnabled(true);
                        mBinding.sendBtn.setBackgroundResource(R.color.colorPrimary);
                    }
                });
    }

    /**
     * Offers camera or gallery in a custom layout. Each option starts its action and then
     * dismisses the dialog.
     */
    void showDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        View customView = getLayoutInflater().inflate(R.layout.custom_alert_dialog, null);
        TextView camera = customView.findViewById(R.id.camera);
        TextView gallery = customView.findViewById(R.id.gallery);
        mBuilder.setView(customView);
        AlertDialog alert = mBuilder.show();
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
     * EasyPermissions calls this method again once every permission requested under code 123 is
     * granted. That needs the forwarding in onRequestPermissionsResult.
     */
    @AfterPermissionGranted(123)
    private void takePhotoFromCamera() {
        // Below Jelly Bean the array stays empty, so hasPermissions has nothing to check.
        String[] perms = new String[0];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            perms = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        if (EasyPermissions.hasPermissions(this, perms)) {
            // A file Uri for profile.png in the app's external files directory, or null when that
            // directory is unavailable. In that case the capture intents carry no EXTRA_OUTPUT.
            Uri outputFileUri = getCaptureImageOutputUri();

            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            PackageManager packageManager = this.getPackageManager();
            List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);

            List<Intent> allintents = new ArrayList<>();
            // One explicit intent per camera app, so each app appears as its own entry in the
            // chooser.
            for (ResolveInfo res : listCam) {
                Intent intent = new Intent(captureIntent);
                ComponentName comp = new ComponentName(res.activityInfo.packageName, res.activityInfo.name);
                intent.setComponent(comp);
                intent.setPackage(res.activityInfo.packageName);
                if (outputFileUri != null) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                }
                allintents.add(intent);
            }

            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");

            List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, 0);
            // Gallery entries are added after all camera entries, so they come last in allintents.
            for (ResolveInfo res : listGallery) {
                Intent intent = new Intent(galleryIntent);
                ComponentName comp = new ComponentName(res.activityInfo.packageName, res.activityInfo.name);
                intent.setComponent(comp);
                intent.setPackage(res.activityInfo.packageName);
                allintents.add(intent);
            }

            // The documents UI, if present, becomes the main chooser target; the rest are offered as extra choices
            Intent mainIntent = allintents.get(allintents.size() - 1);
            // Without a documents UI match, the main target stays the last entry added: the last
            // gallery app if there is one, else the last camera app.
            for (Intent intent : allintents) {
                if (intent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                    mainIntent = intent;
                    break;
                }
            }
            // Removed from the extras so the main target is not listed twice in the chooser.
            allintents.remove(mainIntent);

            Intent chooserIntent = Intent.createChooser(mainIntent, "Select source");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allintents.toArray(new Parcelable[allintents.size()]));
            startActivityForResult(chooserIntent, CAMERA);
        } else {
            // Asks for the missing permissions with a rationale. On grant, the
            // @AfterPermissionGranted annotation reruns this method.
            EasyPermissions.requestPermissions(this, "Access for storage", 123, perms);
        }
    }

    @AfterPermissionGranted(101)
    private void choosePhotoFromGallery() {
        String[] perms = new String[0];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Prepares files/external_files/image.jpg inside app storage and shares it as a
            // content Uri. The FileProvider authority must match a provider declared in the app
            // manifest.
            File photoDir = new File(this.getFilesDir(), "external_files");
            if (!photoDir.exists()) {
                photoDir.mkdirs();
            }
            File photo = new File(photoDir, "image.jpg");
            Uri photoUri =
                    FileProvider.getUriForFile(this, "com.lanneza.provider",
                            photo);

            Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK);
            pickPhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            pickPhotoIntent.setType("image/*");
            startActivityForResult(pickPhotoIntent, GALLERY);
        } else {
            EasyPermissions.requestPermissions(this, "Access for storage", 101, perms);
        }
    }

    private Uri getCaptureImageOutputUri() {
        Uri outputFileUri = null;
        // getExternalFilesDir returns the app-specific external directory, or null when external
        // storage is not available.
        File getImage = getExternalFilesDir("");
        if (getImage != null) {
            outputFileUri = Uri.fromFile(new File(getImage.getPath(), "profile.png"));
        }
        return outputFileUri;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture returns early, so ImagePaths is left unchanged.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == GALLERY) {
            if (data != null) {
                File photoDir = new File(this.getFilesDir(), "external_files");
                if (!photoDir.exists()) {
                    photoDir.mkdirs();
                }

                File photo = new File(photoDir, "image.jpg");
                // The path recorded is that of the fixed image.jpg file from
                // choosePhotoFromGallery, not the Uri returned in data.
                filePath = Uri.fromFile(photo).getPath();
                // add(size, x) appends just as add(x) does: ["a"] followed by add(1, "b") gives
                // ["a","b"]. Either way the new path becomes the latest.
                if (ImagePaths.size() != 0) {
                    ImagePaths.add(ImagePaths.size(), filePath);
                } else {
                    ImagePaths.add(filePath);
                }
                mBinding.cashImg.setImageURI(Uri.fromFile(photo));
                UploadImage();
            }
        } else if (requestCode == CAMERA) {
            // getImageFilePath returns the profile.png capture path when data or its Uri is null,
            // and otherwise resolves the returned content Uri.
            String picturePath = getImageFilePath(data);
            if (picturePath != null) {
                // decodeFile loads the full-size image into memory before it is shown.
                Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                mBinding.cashImg.setImageBitmap(null);
                mBinding.cashImg.setImageDrawable(null);
                mBinding.cashImg.setImageResource(0);
                mBinding.cashImg.setImageBitmap(bitmap);
                mBinding.cashImg.setImageBitmap(bitmap);
                if (ImagePaths.size() != 0) {
                    ImagePaths.add(ImagePaths.size(), picturePath);
                } else {
                    ImagePaths.add(picturePath);
                }
            }
            // Runs whether or not a path was found. Its returned path is not kept here; the send
            // button calls UploadImage again.
            UploadImage();
        }
    }


    /**
     * Compresses the bitmap to JPEG at quality 100 into an in-memory stream. It then inserts the
     * bitmap into the shared MediaStore images under the title "Title" and parses the returned
     * string into a Uri.
     */
    public Uri getImageUri(Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(this.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions rerun the @AfterPermissionGranted method for
        // this request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        if (grantResults.length > 0) {
            if (grantResults.toString().equals(1)) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY);
            } else if (grantResults.toString().equals(2)) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
            }
        }
    }

    private String getImageFromFilePath(Intent data) {
        // A missing Intent or Intent Uri is treated as a camera capture written to the
        // EXTRA_OUTPUT file.
        boolean isCamera = data == null || data.getData() == null;
        return isCamera ? getCaptureImageOutputUri().getPath() : getPathFromURI(data.getData());
    }

    /**
     * Public entry point that only delegates to getImageFromFilePath.
     */
    public String getImageFilePath(Intent data) {
        return getImageFromFilePath(data);
    }

    /**
     * The file path of a content Uri, read the way the profile screen reads it: a document with no
     * readable file path is copied into the app's files.
     */
    private String getPathFromURI(Uri contentUri) {
        return EditProfileActivity.getPath(contentUri, this);
    }

    /**
     * Returns the latest stored path, or "" when ImagePaths is empty. The scaled bitmap only goes
     * into a local ImageView, so only the path leaves this method.
     */
    private String UploadImage() {
        ArrayList<ImageView> ImageCollection = new ArrayList<>();
        ArrayList<String> PathCollection = new ArrayList<>();
        String path = "";
        if (ImagePaths.size() > 0) {
            ImageView imageView = new ImageView(this);
            String latest = ImagePaths.get(ImagePaths.size() - 1);
            // Paths containing "assets" are not added to PathCollection, so for them the method
            // returns "".
            if (latest.contains("assets")) {
            } else {
                // Decodes the full image only to compute its scaled copy for the local ImageView.
                Bitmap myBitmap = BitmapFactory.decodeFile(latest);

                // Example: a 2048x1536 image is scaled by 0.25 to 512x384.
                int height = myBitmap.getHeight();
                int width = myBitmap.getWidth();
                // Scale to a width of 512 while keeping the aspect ratio
                myBitmap = Bitmap.createScaledBitmap(myBitmap, 512, (int) (height * (512.0 / width)), true);
                imageView.setImageBitmap(myBitmap);
                ImageCollection.add(imageView);
                PathCollection.add(latest);
            }
            // PathCollection holds at most one element here, the latest path, so index 0 is that
            // path.
            path = PathCollection.size() > 0 ? PathCollection.get(0) : "";
        } else if (PathCollection.size() > 0) {
            path = PathCollection.get(0);
        }
        return path;
    }

    private void obtainViewModel() {
        // Scoped to this activity, so the view model survives configuration changes; setWebService
        // is applied again on each onCreate.
        this.paymentViewModel = ViewModelProviders.of(this).get(PaymentViewModel.class);
        this.paymentViewModel.setWebService(InjectorUtils.provideCVWebService());
    }
}
