package io.tarmac.commons.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.garvovex.tarmac.io.garvovex.domain.GoogleLocation;

/**
 * Opens other apps (mail, dialer, browser, maps) through implicit intents.
 */
public class AppUtil {

    private static final String TWITTER_URL = "https://twitter.com/";

    /**
     * Opens a new email to the address, with the subject filled in.
     */
    public static void openEmail(Context context, String address, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(intent);
    }

    /**
     * Opens the dialer with the number typed in; it does not place the call.
     */
    public static void openPhone(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        context.startActivity(intent);
    }

    /**
     * Takes a full address or a handle, with or without the leading "@".
     */
    public static void openTwitter(Context context, String value) {
        String url = value;
        if (!value.startsWith("http://") && !value.startsWith("https://")) {
            url = TWITTER_URL + (value.startsWith("@") ? value.substring(1) : value);
        }
        openWebsite(context, url);
    }

    public static void openWebsite(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Shows the location in a maps app, with a pin named after the label.
     */
    public static void openGoogleMap(Context context, GoogleLocation location, String label) {
        String coordinates = location.getLatitude() + "," + location.getLongitude();
        Uri uri = Uri.parse("geo:" + coordinates + "?q=" + coordinates + "(" + label + ")");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }
}
