/*
 * Static helpers and shared constants that cannot be instantiated. It holds request codes, map
 * zoom levels and broadcast action strings. It also converts HTML to Spanned text, reads a media
 * URI's file path from its DATA column, tints drawable bitmaps, swaps the fragment in the
 * container view, looks up drawable ids by name and tests whether a color is light.
 */
package es.lannerio.appvisadorcity.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import es.lannerio.appvisadorcity.R;

/**
 * Classe d'utilitats estàtiques.
 */
public final class PCTUtils {

    // Google Play Services
    public static final int PERMISSIONS_REQUEST_MAP = 101;
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    // Map
    public static final int ZOOM_USER = 17;
    public static final int ZOOM_CITY = 15;
    public static final int MILLISECONDS = 1000;

    // Broadcast receiver
    public static final String BROADCAST_LOGOUT = "digital.ajuntament.castelloli:LOGOUT";
    public static final String BROADCAST_SHOW_BANNER = "digital.ajuntament.castelloli:SHOW_BANNER";
    public static final String BROADCAST_HIDE_BANNER = "digital.ajuntament.castelloli:HIDE_BANNER";
    public static final String BROADCAST_OPEN_URL = "digital.ajuntament.castelloli:OPEN_URL";

    /**
     * Private so the final class is only used through its static members.
     */
    private PCTUtils() {
    }

    public static Spanned getHtml(String html) {
        return Html.fromHtml(html);
    }

    public static String getPath(Context ctx, Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = ctx.getContentResolver().query(uri, proj, null, null, null);

        if (cursor != null) {
            // Throws IllegalArgumentException if the provider has no DATA column; the cursor is
            // closed either way. A null cursor gives a null path.
            try {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Only the first row is read.
                cursor.moveToFirst();
                return cursor.getString(columnIndex);
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    public static Bitmap setPrimaryColor(Context ctx, int resource) {
        // colorPrimary is a color resource id. setColor resolves it with ContextCompat.getColor,
        // so its color argument is an id, not an ARGB value.
        return setColor(ctx, resource, R.color.colorPrimary);
    }

    public static Bitmap setColor(Context ctx, int resource, int color) {
        // Source image and a mutable copy to draw on
        Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), resource);
        // Canvas can only draw into a mutable bitmap, and a decoded resource bitmap need not be
        // mutable.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        // Tint the image with the given color
        int fillColor = ContextCompat.getColor(ctx, color);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // With SRC_ATOP, the filter keeps each source pixel's alpha but takes the fill color.
        // Drawing the original onto its copy then turns opaque pixels fully into the fill color
        // and leaves transparent ones transparent, so the icon keeps its shape.
        paint.setColorFilter(new PorterDuffColorFilter(fillColor, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return result;
    }

    public static void loadFragment(FragmentActivity ctx, Fragment fragment) {
        FragmentManager fragmentManager = ctx.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // No back-stack entry is added, so Back does not restore the replaced fragment. Commit is
        // scheduled, not run at once.
        ft.replace(R.id.container, fragment).commit();
    }

    public static int getRouteDrawableResource(Context ctx, int num) {
        // For example, num 3 looks up the drawable named "icon_location_map3".
        String variable = "icon_location_map" + num;
        return getDrawableResource(ctx, variable);
    }

    public static int getDrawableResource(Context ctx, String drawable) {
        // getIdentifier returns 0 when no drawable has that name, so callers get 0 for a route
        // number with no matching icon.
        return ctx.getResources().getIdentifier(drawable, "drawable", ctx.getPackageName());
    }

    public static boolean isLight(@ColorInt int color) {
        // This is true when weighted luminance is over half. White gives 1 > 0.5, so true. Black
        // gives 0, so false. Grey 128 gives about 0.502, so true.
        return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114
                * Color.blue(color)) / 255 > 0.5;
    }
}
