/*
 * Tests the ID-card screen, which takes a front and a back picture from gallery picks plus a card
 * type and number. On add, it stores them in static fields of ActivityImagesCard: the pictures as
 * Base64 PNG text, the type and number as strings. The pick helper writes a small PNG, clicks a
 * pick button, checks that the started chooser wraps an image pick with the expected request code,
 * and returns the file's URI as the result. Because the results are static, setUp clears them
 * before each test, and the second test walks the validation toasts in order and checks that
 * nothing was stored.
 */
package com.dranolin.anBillsdelegateelictricity;

import static com.dranolin.anBillsdelegateelictricity.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** Job 17: the ID card screen, two pictures, a type and a number. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesCardTest {

    private ActivityImagesCard card;

    @Before
    public void setUp() throws Exception {
        freshStart();
        // The results live in static fields, so without clearing them, values from an earlier test
        // would remain and the "null" checks at the end would not hold.
        ActivityImagesCard.ClearData();
        Context app = RuntimeEnvironment.getApplication();
        card = Robolectric.buildActivity(ActivityImagesCard.class, new Intent(app, ActivityImagesCard.class)).setup().get();
    }

    /** Taps a pick button and returns a small PNG from the files dir, as a gallery would. */
    private void pick(int button, int requestCode) throws Exception {
        // The PNG only has to exist behind the returned URI; the tests compare the views with what
        // they show, not with this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File png = new File(card.getFilesDir(), "pic" + requestCode + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(card, button);
        // The request code (0 for the front picture, 1 for the back) is what tells the screen
        // which view to fill.
        ShadowActivity.IntentForResult started = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // The actual pick intent is wrapped inside the chooser's EXTRA_INTENT.
        Intent picker = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals("image/*", picker.getType());
        // Delivering the result through the shadow runs the activity's result handling with the
        // file URI, as a gallery return would.
        shadowOf(card).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    /** The picture an image view shows, or null. (Robolectric's MediaStore gives a 100x100 stand-in.) */
    private Bitmap shown(int id) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) card.findViewById(id)).getDrawable();
        // A view that has no picture yet yields null instead of a bitmap.
        return drawable == null ? null : drawable.getBitmap();
    }

    private static void assertPngOf(Bitmap expected, String base64) {
        // Decodes the stored text back into a bitmap and compares only its size with the shown
        // one, so a lossless round trip of dimensions is all that is required.
        byte[] png = Base64.decode(base64, Base64.NO_WRAP);
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(expected.getWidth(), bitmap.getWidth());
        assertEquals(expected.getHeight(), bitmap.getHeight());
    }

    @Test
    public void twoPicturesTypeAndNumberAreKeptAsBase64AndTheScreenCloses() throws Exception {
        pick(R.id.imgPic1, 0);
        Bitmap front = shown(R.id.imgCard1);
        assertNotNull(front);
        assertNull(shown(R.id.imgCard2));
        pick(R.id.imgPic2, 1);
        Bitmap back = shown(R.id.imgCard2);
        assertNotNull(back);
        // The two pictures must be different objects, and the front view must still hold the first
        // one, so the second pick filled only its own view.
        assertNotSame(front, back);
        assertSame(front, shown(R.id.imgCard1));

        type(card, R.id.eTxtCardType, "جواز سفر");
        type(card, R.id.eTxtCardNo, "01 234 567");
        click(card, R.id.btnAdd);

        assertTrue(card.isFinishing());
        assertEquals("جواز سفر", ActivityImagesCard.cardType);
        // Spaces are removed from the number: "01 234 567" is kept as "01234567".
        assertEquals("01234567", ActivityImagesCard.cardNo);
        assertPngOf(front, ActivityImagesCard.imageString);
        assertPngOf(back, ActivityImagesCard.imageString2);
    }

    @Test
    public void missingPictureNumberOrTypeIsAskedForAndTheScreenStays() throws Exception {
        // Type and number are filled, so the first rule to fail is the missing front picture; each
        // later step fixes one rule so the click reaches the next one.
        type(card, R.id.eTxtCardType, "شخصية");
        type(card, R.id.eTxtCardNo, "123");
        click(card, R.id.btnAdd);
        assertEquals("قم بإختيار الصورة الأمامية", lastToast());

        pick(R.id.imgPic1, 0);
        click(card, R.id.btnAdd);
        assertEquals("قم بإختيار الصورة الخلفية", lastToast());

        pick(R.id.imgPic2, 1);
        type(card, R.id.eTxtCardNo, "");
        click(card, R.id.btnAdd);
        assertEquals("قم بإدخـال رقم الهوية", lastToast());

        type(card, R.id.eTxtCardNo, "123");
        type(card, R.id.eTxtCardType, "");
        click(card, R.id.btnAdd);
        assertEquals("قم بإختيـار نوع الهوية", lastToast());

        // A type outside the accepted ones is refused with a toast that names it.
        type(card, R.id.eTxtCardType, "رخصة");
        click(card, R.id.btnAdd);
        assertEquals("عفواً نوع الهوية رخصة غير موجود", lastToast());

        assertFalse(card.isFinishing());
        // Both picture fields still read "null", so none of the failed clicks stored a picture.
        assertEquals("null", ActivityImagesCard.imageString);
        assertEquals("null", ActivityImagesCard.imageString2);
    }
}
