/*
 * Builds a round letter avatar and an MD5 hex digest. createLetterAvatar trims the name and keeps
 * its first character, upper-cased in the default locale. It picks a fill colour from COLORS by
 * that letter's hash and returns an anonymous Drawable. The Drawable sizes the circle and text to
 * whatever bounds it is given. hash digests the text's UTF-8 bytes and formats the result as
 * fixed-width hex.
 */
package net.cyveto.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Letter avatars for users without a picture, and the hex digest used as an upload nonce.
 */
public class AvatarUtils {
    /**
     * Opaque ARGB fills; the index depends only on the letter, so the same letter always gets the
     * same colour.
     */
    private static final int[] COLORS = {0xFF1E88E5, 0xFF43A047, 0xFFE53935, 0xFF8E24AA, 0xFFFB8C00, 0xFF00897B};

    /**
     * A circle in a colour picked from the name, with the name's first letter upper-cased in it.
     * A null or empty name gives "?".
     */
    public static Drawable createLetterAvatar(String name) {
        final String letter = name == null || name.trim().isEmpty()
                ? "?" : name.trim().substring(0, 1).toUpperCase(Locale.getDefault());
        // Worked example: "ann" gives "A", whose hashCode is 65, and 65 % 6 = 5 picks 0xFF00897B;
        // "?" is 63, and 63 % 6 = 3 picks 0xFF8E24AA.
        final int color = COLORS[Math.abs(letter.hashCode()) % COLORS.length];
        return new Drawable() {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void draw(Canvas canvas) {
                Rect bounds = getBounds();
                // Half the shorter side keeps the circle inside non-square bounds; the same radius
                // then serves as the text size.
                float radius = Math.min(bounds.width(), bounds.height()) / 2f;
                paint.setColor(color);
                canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
                paint.setColor(Color.WHITE);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(radius);
                // ascent is negative and descent positive, so subtracting half their sum from the
                // centre puts the glyphs' vertical middle on the circle's centre rather than the
                // baseline.
                canvas.drawText(letter, bounds.exactCenterX(),
                        bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint);
            }

            @Override
            public int getIntrinsicWidth() {
                // 96 px is the size used when a container lays the drawable out at its intrinsic
                // size and sets no other bounds.
                return 96;
            }

            @Override
            public int getIntrinsicHeight() {
                return 96;
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                paint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                // Translucent because the corners outside the circle are left unpainted.
                return PixelFormat.TRANSLUCENT;
            }
        };
    }

    /**
     * The MD5 digest of the text as 32 lower-case hex digits.
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // The signum of 1 reads the digest as a positive number, and %032x pads with leading
            // zeros so a digest starting with zero bytes still yields 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // The Java platform must provide both MD5 and UTF-8, so these checked exceptions are
            // rethrown unchecked instead of being declared.
            throw new IllegalStateException(e);
        }
    }
}
