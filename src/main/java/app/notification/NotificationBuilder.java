/*
 * Collects notification settings in public fields and turns them into a platform Notification.
 * build hands the whole builder to a NotificationAssembler and lets the attached NotificationStyle
 * apply itself to that assembler. It then builds through the assembler's platform builder and lets
 * the style add its extras to the result. setStyle keeps the style and the builder pointing at
 * each other, and setLargeIcon shrinks oversized bitmaps before storing them.
 */
package app.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;

import com.app.shell.client.R;

import java.util.ArrayList;

public final class NotificationBuilder {
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public Bitmap largeIcon;
    public int number;
    public NotificationStyle style;
    public Bundle extras;
    public final ArrayList actions;
    public final ArrayList invisibleActions;
    public final ArrayList persons;
    public boolean showWhen;
    public boolean useChronometer;
    public int color;
    public int visibility;
    public final Notification notification;
    public final Context context;
    public String mChannelId;
    public int priority;
    public final ArrayList people;
    public final boolean allowSystemGeneratedActions;

    public NotificationBuilder(Context context, String channelId) {
        this.actions = new ArrayList();
        this.invisibleActions = new ArrayList();
        this.persons = new ArrayList();
        this.showWhen = true;
        this.useChronometer = false;
        this.color = 0;
        this.visibility = 0;
        this.notification = new Notification();
        this.context = context;
        this.mChannelId = channelId;
        // The timestamp is fixed when the builder is constructed, not when build runs, and an
        // audio stream type of -1 is stored on the wrapped Notification.
        this.notification.when = System.currentTimeMillis();
        this.notification.audioStreamType = -1;
        this.priority = 0;
        this.people = new ArrayList();
        this.allowSystemGeneratedActions = true;
    }

    public static CharSequence limitCharSequenceLength(String str) {
        if (str == null) {
            return str;
        }
        // Text longer than 5120 characters is cut to its first 5120; null comes back as null.
        if (str.length() > 5120) {
            return str.subSequence(0, 5120);
        }
        return str;
    }

    public final Notification build() {
        NotificationAssembler assembler = new NotificationAssembler(this);
        NotificationStyle currentStyle = this.style;
        if (currentStyle != null) {
            currentStyle.apply(assembler);
        }
        Notification built;
        // Only below API 24 are the assembler's extras copied onto the platform builder before
        // building; from 24 up, both branches build directly.
        if (Build.VERSION.SDK_INT >= 26) {
            built = assembler.platformBuilder.build();
        } else if (Build.VERSION.SDK_INT >= 24) {
            built = assembler.platformBuilder.build();
        } else {
            assembler.platformBuilder.setExtras(assembler.extras);
            built = assembler.platformBuilder.build();
        }
        // Style extras go into the built notification's bundle after the build, and are skipped if
        // that bundle is null.
        if (currentStyle != null) {
            Bundle bundle = built.extras;
            if (bundle != null) {
                currentStyle.addExtras(bundle);
            }
        }
        return built;
    }

    public final void setLargeIcon(Bitmap bitmap) {
        // older platforms do not scale large icons themselves
        if (bitmap != null && Build.VERSION.SDK_INT < 27) {
            Resources resources = this.context.getResources();
            int maxWidth = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
            int maxHeight = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
            if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
                // Taking the smaller of the two ratios fits both limits while keeping the aspect
                // ratio, and max(1, …) avoids dividing by a zero size; a 200×100 bitmap against
                // 64×64 limits gives scale 0.32 and a 64×32 result, with ceil rounding up.
                double scale = Math.min((double) maxWidth / Math.max(1, bitmap.getWidth()),
                        (double) maxHeight / Math.max(1, bitmap.getHeight()));
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) Math.ceil(bitmap.getWidth() * scale), (int) Math.ceil(scale * bitmap.getHeight()), true);
            }
        }
        this.largeIcon = bitmap;
    }

    public final void setStyle(NotificationStyle newStyle) {
        if (this.style != newStyle) {
            this.style = newStyle;
            // Because the back-link is set before the recursive call, that call finds the same
            // style already stored and does nothing more, so the pair ends linked both ways
            // without looping.
            if (newStyle.builder != this) {
                newStyle.builder = this;
                setStyle(newStyle);
            }
        }
    }
}
