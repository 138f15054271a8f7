/*
 * Decodes an image file into a bitmap exactly targetWidth wide with proportional height, using the
 * same two passes as BitmapLoader. A bounds-only decode feeds computeSampleSpec, then a subsampled
 * decode is rotated by its EXIF orientation and scaled exactly. An IOException from opening the
 * file or reading its bounds propagates to the caller. Any exception after that point is only
 * logged, so getBitmap can return null or a bitmap left at an intermediate stage.
 */
package com.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Like BitmapLoader but targets width: the result is targetWidth wide, with the height kept in
 * proportion.
 */
public final class LoggingBitmapLoader {
    private Bitmap bitmap;

    public LoggingBitmapLoader(File inputImageFile, final int targetWidth) throws IOException {
        // Starts as null so the finally block can tell whether the file was ever opened.
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(inputImageFile);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            final SampleSpec sampleSpec = computeSampleSpec(options.outWidth, options.outHeight, targetWidth);
            // The bounds pass consumed the stream, so it is reopened below, and the finally block
            // closes whichever stream was opened last.
            inputStream.close();
            // failures while decoding the image are only logged
            try {
                inputStream = new FileInputStream(inputImageFile);

                Matrix matrix = new Matrix();
                matrix.postScale(sampleSpec.scale, sampleSpec.scale);
                options = new BitmapFactory.Options();
                options.inSampleSize = sampleSpec.sampleSize;
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);

                int orientation = 0;
                try {
                    ExifInterface exif = new ExifInterface(inputImageFile.getAbsolutePath());
                    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                // Only the three rotation values change the bitmap. A value of 0 after a failed
                // EXIF read, the normal value and the mirrored values leave it as decoded.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = rotateBitmap(bitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = rotateBitmap(bitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bitmap = rotateBitmap(bitmap, 270);
                        break;
                }

                final int scaledWidth = bitmap.getWidth();
                final int scaledHeight = bitmap.getHeight();
                // Example: after rotation 2000x3000 with targetWidth 500 gives keptHeight 750, so
                // the output is 500x750.
                final int keptHeight = (int) (scaledHeight / ((float) bitmap.getWidth() / targetWidth));
                final float xScale = (float) targetWidth / scaledWidth;
                final float yScale = (float) keptHeight / scaledHeight;
                matrix = new Matrix();
                matrix.postScale(xScale, yScale);
                // Filtering is on, so the resize interpolates between pixels.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, scaledWidth, scaledHeight, matrix, true);
            } catch (Exception ex) {
                Log.d("TAG", "exception = " + ex.getMessage());
                ex.printStackTrace();
            }
        } finally {
            if (inputStream != null)
                inputStream.close();
        }
    }

    /**
     * Null if decoding or any later step threw inside the logged block.
     */
    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    private static Bitmap rotateBitmap(Bitmap bitmap, float rotationAngleDegree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationAngleDegree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Example: 4000x3000 with targetWidth 500 gives scale 8 and targetHeight 375. Halving then
     * runs three times, down to 500x375, so sampleSize is 8. A targetWidth of 0 throws
     * ArithmeticException, which the constructor does not catch.
     */
    private static SampleSpec computeSampleSpec(int inputWidth, int inputHeight, int targetWidth) {
        SampleSpec sampleSpec = new SampleSpec();

        // Integer division of width by target, so an image narrower than targetWidth gives scale
        // 0 and no subsampling.
        sampleSpec.scale = inputWidth / targetWidth;
        sampleSpec.sampleSize = 1;
        final int targetHeight = (int) (inputHeight / sampleSpec.scale);
        while (inputWidth / 2 >= targetWidth && inputHeight / 2 >= targetHeight) {
            inputWidth /= 2;
            inputHeight /= 2;
            sampleSpec.sampleSize *= 2;
        }

        return sampleSpec;
    }

    /**
     * scale is a float, so dividing by a zero scale gives infinity instead of throwing.
     */
    private static final class SampleSpec {
        float scale;
        int sampleSize;

        private SampleSpec() {
        }
    }
}
