/*
 * Collects notification settings in public fields plus a partly filled android.app.Notification,
 * through setters that return this so calls can be chained. Some setters write straight into that
 * Notification (icon, flag bits); others only record values such as title, text, number or
 * category. build passes the whole builder to a NotificationAssembler and returns what it
 * produces, so all setters must be called before build.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;

/**
 * Fluent builder for {@link Notification}s.
 */
public class NotificationBuilder {

    public IconCompat largeIcon;

    public CharSequence title;

    public CharSequence text;

    public CharSequence ticker;

    public CharSequence[] actionTexts;

    /**
     * Raw list to which addAction appends NotificationAction objects.
     */
    public ArrayList actions = new ArrayList();

    public ArrayList people = new ArrayList();

    public CharSequence subText;

    public String category;

    public int priority;

    public int color;

    public Bundle extras;

    public CharSequence contentInfo;

    public RemoteViews contentView;

    public PendingIntent contentIntent;

    public PendingIntent fullScreenIntent;

    public String groupKey;

    public String shortcutId;

    public String sortKey;

    public long timestamp;
    public boolean showWhen;
    public boolean usesChronometer;
    public boolean defaultSound;
    public int visibility;
    @SuppressWarnings("unused")
    public RemoteViews bigContentView;
    @SuppressWarnings("unused")
    public RemoteViews headsUpContentView;
    @SuppressWarnings("unused")
    public RemoteViews publicView;
    public boolean localOnly;
    @SuppressWarnings("unused")
    public Object mediaStyle;
    @SuppressWarnings("unused")
    public int sortOrder;
    public int ledOnTime;
    public int ledOffTime;

    public ArrayList extraActions;

    public boolean isGroupSummary;
    public ArrayList pendingRemoteInputs;

    public Context context;
    public Notification notification;
    public Notification publicVersion;

    /**
     * channelId is stored in channel. The defaults set here are sound on, timestamps enabled and
     * number 0, and the Notification's when field is set to the current time in milliseconds.
     */
    public NotificationBuilder(Context context, String channelId) {
        this.extraActions = new ArrayList();
        this.defaultSound = true;
        this.onlyAlertOnceDefault = false;
        notification = new Notification();
        this.context = context;
        this.channel = channelId;
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = -1;
        number = 0;
        pendingRemoteInputs = new ArrayList();
        timestampEnabled = true;
    }

    public static CharSequence truncateText(CharSequence cs) {
        // Null passes through unchanged. Longer text is cut to its first 5 * 1024 = 5120
        // characters, so a 6000-character title keeps 5120.
        if (cs == null) return cs;
        else return cs.length() > 5 * 1024 ? cs.subSequence(0, 5 * 1024) : cs;
    }

    public NotificationBuilder addAction(int icon, CharSequence text, PendingIntent intent) {
        actions.add(new NotificationAction(icon, text, intent));
        return this;

    }

    public Notification build() {
        // A new assembler is created on each call and reads this builder's current fields.
        NotificationAssembler builder = new NotificationAssembler(this);
        return builder.build();
    }

    public Bundle getExtras() {
        // The extras Bundle is created lazily on the first request and reused afterwards, so
        // callers can add entries directly to the returned Bundle.
        if (extras == null) {
            extras = new Bundle();
        }
        return extras;
    }

    public NotificationBuilder setAutoCancel(boolean autoCancel) {
        // Sets or clears the auto-cancel bit in the Notification's flags through setFlag.
        setFlag(notification.FLAG_AUTO_CANCEL, autoCancel);
        return this;
    }

    public NotificationBuilder setCategory(String category) {
        this.category = category;
        return this;
    }

    public NotificationBuilder setContentIntent(PendingIntent intent) {
        contentIntent = intent;
        return this;
    }

    public NotificationBuilder setContentText(CharSequence text) {
        // Title and text both pass through truncateText before they are stored.
        this.text = truncateText(text);
        return this;
    }

    public NotificationBuilder setContentTitle(CharSequence title) {
        this.title = truncateText(title);
        return this;
    }
    public final void setFlag(int mask, boolean value) {
        // Sets the mask bits with OR or clears them with AND NOT and leaves other bits alone.
        // Flags 0b0110 with mask 0b0010 and value false become 0b0100.
        if (value) {
            notification.flags |= mask;
        } else {
            notification.flags &= ~mask;
        }
    }

    public NotificationBuilder setOngoing(boolean ongoing) {
        setFlag(notification.FLAG_ONGOING_EVENT, ongoing);
        return this;
    }

    public NotificationBuilder setNumber(int number) {
        this.number = number;
        return this;
    }

    public NotificationBuilder setSmallIcon(int icon) {
        // Written directly into the Notification rather than into a builder field.
        notification.icon = icon;
        return this;
    }

    public boolean onlyAlertOnce;
    public boolean onlyAlertOnceDefault;
    public int progress;
    public int progressMax;
    public boolean progressIndeterminate;


    public int number;

    public String channel;

    public String sound;

    public boolean timestampEnabled;
}
