/*
 * Tests the payment screens reached from a request's cart icon: paying through FawrySdk, sending a
 * receipt photo for a request that has a payment number, and confirming a card payment.
 * openFromCart builds each case from a priced request, and pickReceipt feeds a camera or gallery
 * result through the receipt's chooser. paymentOf reads what reached the backend. Several sends
 * are first tried offline to check that the button comes back with the error text, then retried.
 * The final checks compare the payment's type, amount, transaction and uploaded image bytes, and
 * the view model's validation messages are checked directly.
 */
package com.lanneza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.emeint.android.fawryplugin.Plugininterfacing.FawrySdk;
import com.lanneza.home.manageRequests.view.ManageRequestsActivity;
import com.lanneza.payment.FawryActivity;
import com.lanneza.payment.FawryCardActivity;
import com.lanneza.payment.PaymentActivity;
import com.lanneza.payment.viewModel.PaymentViewModel;
import com.lanneza.signUp.model.SignUpResult;
import com.lanneza.stubs.backend.Model;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Jobs 11, 12 and 13: pay a request, send the receipt, confirm a card payment. */
public class PaymentTest extends AppTest {

    /** The cart icon of the user's only request, in Manage requests. */
    private static Activity openFromCart(Class<? extends Activity> screen) {
        // The user must have exactly one request, since this waits for a count of 1 and taps row
        // 0.
        ManageRequestsActivity manage = start(ManageRequestsActivity.class, new Intent());
        RecyclerView list = manage.findViewById(R.id.manage_requests_rv);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(R.id.cart_icon).performClick();
        // The screen opened depends on pricing: a payment number of "0" leads to PaymentActivity,
        // and another number leads to FawryActivity, so the caller names the class it expects.
        return next(manage, screen);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Model.Payment paymentOf(int request) {
        // The first payment recorded for the request, or null while none has arrived; tests poll
        // it with waitFor.
        return backend.getPayments().stream().filter(p -> p.getRequestId() == request).findFirst().orElse(null);
    }

    @Test
    public void fawryPayStaysUnpaidUntilTheSdkPaysThenTheNumberReachesTheServer() throws Exception {
        int request = addRequest(signIn(), "pay me");
        // Before 150, after 120, two items; payment number "0" sends the cart to PaymentActivity.
        backend.priceRequest(request, "150", "120", Arrays.asList("CBC", "Sugar"), "0");
        PaymentActivity payment = (PaymentActivity) openFromCart(PaymentActivity.class);
        assertEquals(2, payment.<RecyclerView>findViewById(R.id.item_rv).getAdapter().getItemCount());
        assertEquals("150", text(payment, R.id.before_desc));
        assertEquals("120", text(payment, R.id.after_desc));

        // Before payNext the click pays nothing: no activity starts and the screen stays open.
        payment.findViewById(R.id.fawry_pay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(payment).getNextStartedActivity());
        assertTrue(!payment.isFinishing());

        // After payNext the same click finishes the screen and opens the receipt with a nine-digit
        // transaction id, which must then appear as the request's payment number on the backend.
        FawrySdk.payNext();
        payment.findViewById(R.id.fawry_pay).performClick();
        waitFor(payment::isFinishing);
        FawryActivity receipt = next(payment, FawryActivity.class);
        String transaction = text(receipt, R.id.transaction_id);
        assertTrue(transaction.matches("\\d{9}"));
        waitFor(() -> transaction.equals(backend.getRequest(request).getFawryNumber()));
    }

    @Test
    public void aPaymentWithAFawryNumberGoesStraightToTheReceipt() {
        // A transaction_id extra makes the pay button go straight to the receipt, passing the id
        // on.
        PaymentActivity payment = start(PaymentActivity.class, new Intent().putExtra("request_id", "1")
                .putExtra("after_desc", "120").putExtra("transaction_id", "555"));
        payment.findViewById(R.id.fawry_pay).performClick();
        Intent receipt = opened(payment, FawryActivity.class);
        assertEquals("555", receipt.getStringExtra("transaction_id"));
    }

    /**
     * A package-manager entry that lets the chooser resolve an intent; the name only has to differ
     * between the camera and gallery entries.
     */
    private static ResolveInfo app(String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example." + name;
        info.activityInfo.name = "com.example." + name + ".Main";
        return info;
    }

    /** Takes the photo the camera or gallery gives back through the receipt's chooser. */
    private static void pickReceipt(FawryActivity receipt, Intent result) {
        // Grants the permissions, registers one app for the capture intent and one for the image
        // content intent, taps the receipt image, and answers the started activity with result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(receipt.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), app("camera"));
        shadowOf(receipt.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), app("gallery"));
        receipt.findViewById(R.id.cash_img).performClick();
        shadowOf(receipt).receiveResult(shadowOf(receipt).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
    }

    @Test
    public void theReceiptSendsThePhotoShownWithTheRequestAmountAndTransaction() throws Exception {
        int request = addRequest(signIn(), "receipt");
        // Amount 120.4 and payment number 987654; a non-zero number routes the cart to the receipt
        // screen, which shows it.
        backend.priceRequest(request, "150", "120.4", Arrays.asList("CBC"), "987654");
        FawryActivity receipt = (FawryActivity) openFromCart(FawryActivity.class);
        assertEquals("987654", text(receipt, R.id.transaction_id));
        // Sending without a photo shows the same missing-receipt message that isDataValidWithImage
        // returns for an empty path.
        receipt.findViewById(R.id.send_btn).performClick();
        waitFor(() -> texts(receipt).contains("من فضلك  ارفق الايصال "));

        // A photo is first placed as profile.png in the external files directory and answered with
        // a null result; a content URI is picked after it, and that later pick is the one the send
        // must use.
        Files.copy(photo(21).toPath(), new File(receipt.getExternalFilesDir(""), "profile.png").toPath());
        pickReceipt(receipt, null);
        File picked = photo(22);
        // The content URI is resolved through MediaStoreProvider under the media authority, which
        // maps it to photo 22's path.
        MediaStoreProvider.path = picked.getPath();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        pickReceipt(receipt, new Intent().setData(Uri.parse("content://media/external/images/media/22")));

        receipt.findViewById(R.id.send_btn).performClick();
        waitFor(() -> paymentOf(request) != null);
        Model.Payment sent = paymentOf(request);
        // Type "1" marks a receipt, 120.4 is stored as "120", and the transaction is the request's
        // payment number; the upload must equal photo 22, the last pick. The screen then finishes
        // to Manage requests.
        assertEquals(Arrays.asList("1", "120", "987654"), Arrays.asList(sent.getType(), sent.getAmount(), sent.getTransactionId()));
        assertTrue(Arrays.equals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(backend.publicDir().resolve(sent.getImage()))));
        waitFor(receipt::isFinishing);
        opened(receipt, ManageRequestsActivity.class);
    }

    @Test
    public void aReceiptPickedAsAFileIsSentAgainAfterALostConnection() throws Exception {
        int request = addRequest(signIn(), "picked file");
        backend.priceRequest(request, "150", "120", Arrays.asList("CBC"), "987655");
        FawryActivity receipt = (FawryActivity) openFromCart(FawryActivity.class);
        File picked = photo(23);
        // A file URI pick needs no content provider, unlike the content URI in the previous test.
        pickReceipt(receipt, new Intent().setData(Uri.fromFile(picked)));
        // The offline send must fail with the not-sent text and re-enable the button, so that the
        // retry uploads the same file.
        offline(() -> {
            receipt.findViewById(R.id.send_btn).performClick();
            waitFor(() -> receipt.findViewById(R.id.send_btn).isEnabled() && texts(receipt).contains("لم يتم ارسال بياناتك  "));
        });
        receipt.findViewById(R.id.send_btn).performClick();
        waitFor(() -> paymentOf(request) != null);
        assertTrue(Arrays.equals(Files.readAllBytes(picked.toPath()),
                Files.readAllBytes(backend.publicDir().resolve(paymentOf(request).getImage()))));
    }

    @Test
    public void aTokenizedCardIsConfirmedToTheServer() throws Exception {
        int request = addRequest(signIn(), "card");
        // 87.5 checks rounding: the card screen shows 87.5, and the confirmed payment is stored as
        // "88", as 120.4 became "120" above.
        backend.priceRequest(request, "150", "87.5", Arrays.asList("CBC"), "0");
        PaymentActivity payment = (PaymentActivity) openFromCart(PaymentActivity.class);
        // The card path has the same gate as the SDK path: without payNext no card screen starts.
        payment.findViewById(R.id.card_pay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(payment).getNextStartedActivity());

        FawrySdk.payNext();
        payment.findViewById(R.id.card_pay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FawryCardActivity card = next(payment, FawryCardActivity.class);
        assertEquals(String.valueOf(request), text(card, R.id.request_id));
        assertEquals("87.5", text(card, R.id.amount));
        // The card screen's transaction_id is the token the server must receive as the
        // transaction.
        String token = text(card, R.id.transaction_id);
        offline(() -> {
            card.findViewById(R.id.send_btn).performClick();
            waitFor(() -> card.findViewById(R.id.send_btn).isEnabled() && texts(card).contains("لم يتم ارسال بياناتك  "));
        });
        card.findViewById(R.id.send_btn).performClick();
        waitFor(() -> paymentOf(request) != null);
        // Type "2" marks a card payment, against "1" for a receipt.
        assertEquals(Arrays.asList("2", "88", token),
                Arrays.asList(paymentOf(request).getType(), paymentOf(request).getAmount(), paymentOf(request).getTransactionId()));
        waitFor(card::isFinishing);
        opened(card, ManageRequestsActivity.class);
    }

    @Test
    public void paymentChecksTransactionAmountAndReceipt() {
        // Each call breaks one input: an empty second argument, amount 0, or an empty receipt
        // path. The amount message is the same for both checks, while an empty second argument
        // gives a different message in each.
        PaymentViewModel viewModel = new PaymentViewModel();
        assertEquals("من فضلك ادخل رقم المعامله ", viewModel.isDataValidWithCard(1, "", 120, "Bearer t"));
        assertEquals("من فضلك أدخل قيمه الدفع الصحيحه", viewModel.isDataValidWithCard(1, "55", 0, "Bearer t"));
        assertEquals("من فضلك ادخل رقم الطلب ", viewModel.isDataValidWithImage(1, "", 120, "Bearer t", "/p"));
        assertEquals("من فضلك أدخل قيمه الدفع الصحيحه", viewModel.isDataValidWithImage(1, "55", 0, "Bearer t", "/p"));
        assertEquals("من فضلك  ارفق الايصال ", viewModel.isDataValidWithImage(1, "55", 120, "Bearer t", ""));
    }
}
