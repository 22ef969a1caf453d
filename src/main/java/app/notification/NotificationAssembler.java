/*
 * Copies a NotificationBuilder's fields onto a platform Notification.Builder inside the
 * constructor, choosing constructors and person APIs by the running SDK level. The finished
 * platformBuilder and extras are public fields, so a NotificationStyle's apply can wrap
 * platformBuilder after construction.
 */
package app.notification;

import android.app.Notification;
import android.app.Person;
import android.os.Build;
import android.os.Bundle;

/**
 * Copies what a NotificationBuilder holds onto a platform Notification.Builder, which build() and
 * the style then finish.
 */
public final class NotificationAssembler {
    public final NotificationBuilder builder;
    public final Notification.Builder platformBuilder;
    public final Bundle extras;

    public NotificationAssembler(NotificationBuilder builder) {
        this.builder = builder;
        // The Notification.Builder constructor taking a channel id exists only from API 26, so
        // lower levels use the context-only constructor and get no channel.
        if (Build.VERSION.SDK_INT >= 26) {
            platformBuilder = new Notification.Builder(builder.context, builder.mChannelId);
        } else {
            platformBuilder = new Notification.Builder(builder.context);
        }
        platformBuilder.setWhen(builder.notification.when)
                .setSmallIcon(builder.notification.icon)
                .setContentTitle(builder.contentTitle)
                .setContentText(builder.contentText)
                .setContentIntent(builder.contentIntent)
                .setLargeIcon(builder.largeIcon)
                .setNumber(builder.number)
                .setShowWhen(builder.showWhen)
                .setUsesChronometer(builder.useChronometer)
                .setPriority(builder.priority)
                .setColor(builder.color)
                .setVisibility(builder.visibility);
        // The builder's lists are raw, so each element is cast, and an element of another type
        // throws ClassCastException here.
        for (Object action : builder.actions) {
            platformBuilder.addAction((Notification.Action) action);
        }
        for (Object person : builder.people) {
            platformBuilder.addPerson((String) person);
        }
        // Person objects and addPerson(Person) exist only from API 28, so persons is skipped below
        // it, while the string people above are added at every level.
        if (Build.VERSION.SDK_INT >= 28) {
            for (Object person : builder.persons) {
                platformBuilder.addPerson((Person) person);
            }
        }
        // A copy keeps puts into extras off the builder's own bundle, and a null bundle becomes an
        // empty one so later puts never meet null.
        this.extras = builder.extras == null ? new Bundle() : new Bundle(builder.extras);
        // below API 24 build() hands the extras over itself
        if (Build.VERSION.SDK_INT >= 24) {
            platformBuilder.setExtras(extras);
        }
    }
}
