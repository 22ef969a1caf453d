/*
 * Robolectric tests of NotificationBuilder. build is checked through the platform Notification's
 * extras, number and channel. setLargeIcon's scaling is checked under a faked SDK level, and
 * limitCharSequenceLength's cut is checked too.
 */
package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Notification;
import android.graphics.Bitmap;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationBuilderTest {

    private NotificationBuilder builder() {
        // Each test builds with channel id "updates", which the built notification must report
        // back through getChannelId.
        return new NotificationBuilder(RuntimeEnvironment.getApplication(), "updates");
    }

    @Test
    public void buildGivesAPlatformNotification() {
        NotificationBuilder builder = builder();
        builder.contentTitle = "Title";
        builder.contentText = "Text";
        builder.number = 3;
        NotificationStyle style = new NotificationStyle();
        style.bigText = "The whole text";
        builder.setStyle(style);

        Notification notification = builder.build();
        assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The big text reaches extras only through the style set on the builder.
        assertEquals("The whole text", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(3, notification.number);
        assertEquals("updates", notification.getChannelId());
    }

    @Test
    public void setLargeIconScalesOnlyTooLargeBitmapsBelowApi27() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field, so reflection sets it to 26, and finally restores it so
        // later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 26);
        try {
            NotificationBuilder builder = builder();
            builder.setLargeIcon(Bitmap.createBitmap(256, 128, Bitmap.Config.ARGB_8888));
            // 256x128 comes back as 64x32, both sides divided by 4, so the 2:1 ratio holds.
            assertEquals(64, builder.largeIcon.getWidth());
            assertEquals(32, builder.largeIcon.getHeight());

            Bitmap small = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            builder.setLargeIcon(small);
            // A 64x48 bitmap is kept as the same object, not scaled or copied.
            assertSame(small, builder.largeIcon);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void limitCharSequenceLengthCutsTo5120() {
        // 6000 characters are cut to exactly 5120.
        assertEquals(5120, NotificationBuilder.limitCharSequenceLength("x".repeat(6000)).length());
    }
}
