package app.notification;

import android.app.Notification;
import android.os.Bundle;

/** A big-text style: apply sets bigText on the platform builder, addExtras stores it. */
public class NotificationStyle {
    public NotificationBuilder builder;
    public CharSequence bigText;

    public void apply(NotificationAssembler assembler) {
        new Notification.BigTextStyle(assembler.platformBuilder).bigText(bigText);
    }

    public void addExtras(Bundle extras) {
        extras.putCharSequence(Notification.EXTRA_BIG_TEXT, bigText);
    }
}
