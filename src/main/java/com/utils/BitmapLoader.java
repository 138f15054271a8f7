/*
 * Decodes an image file into a bitmap whose height equals outputSize and whose width keeps the
 * aspect ratio. The constructor reads the file twice. A bounds-only pass feeds computeSampleInfo,
 * which picks a power-of-two subsample. Then a subsampled decode is rotated by its EXIF
 * orientation and finally scaled exactly. The result is kept in the bitmap field and read through
 * getBitmap.
 */
package com.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapLoader {
    private Bitmap bitmap;

    public BitmapLoader(File inputFile, int outputSize) throws IOException {
        InputStream inputStream = new FileInputStream(inputFile);
        try {

            BitmapFactory.Options opt = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
            // building any pixels.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, opt);
            SampleInfo sampleInfo = computeSampleInfo(opt.outWidth, opt.outHeight, outputSize);
            // The bounds pass has consumed the stream, so it is closed and reopened here, and the
            // reopened stream is the one the finally block closes.
            inputStream.close();
            inputStream = new FileInputStream(inputFile);

            Matrix matrix = new Matrix();
            matrix.postScale(sampleInfo.scale, sampleInfo.scale);
            opt = new BitmapFactory.Options();
            opt.inSampleSize = sampleInfo.sampleSize;
            bitmap = BitmapFactory.decodeStream(inputStream, null, opt);

            ExifInterface exif = null;
            int orientation = 0;
            try {
                exif = new ExifInterface(inputFile.getAbsolutePath());
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Rotation happens before the final scale so that outputSize applies to the height as
            // displayed. Any other value, including 0 after a failed EXIF read, leaves the bitmap
            // as decoded.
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

            int imageWidth = bitmap.getWidth();
            int imageHeight = bitmap.getHeight();
            // Example: a rotated bitmap of 3000x2000 with outputSize 500 gives 3000 / 4.0 = 750,
            // so the output is 750x500.
            int scaleSize = (int) (imageWidth / ((float) bitmap.getHeight() / outputSize));

            float xScale = (float) scaleSize / imageWidth;
            float yScale = (float) outputSize / imageHeight;
            matrix = new Matrix();
            matrix.postScale(xScale, yScale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, imageWidth, imageHeight, matrix, true);
        } finally {
            inputStream.close();
        }
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    private static Bitmap rotateBitmap(Bitmap bitmap, float rotationAngleDegree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationAngleDegree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Halves both sides while the halved image still reaches the target size. For example,
     * 4000x3000 with outputSize 500 gives scale 6 and targetWidth 666, then halves twice to
     * 1000x750, so sampleSize is 4. An outputSize of 0 throws ArithmeticException from the integer
     * division.
     */
    private static SampleInfo computeSampleInfo(int bitmapWidth, int bitmapHeight, int outputSize) {
        SampleInfo info = new SampleInfo();
        // Integer division, so scale is whole, and 0 when the image is shorter than outputSize,
        // which makes targetWidth infinite. Then the loop never halves.
        info.scale = bitmapHeight / outputSize;
        info.sampleSize = 1;
        int targetWidth = (int) (bitmapWidth / info.scale);
        while (bitmapWidth / 2 >= targetWidth && bitmapHeight / 2 >= outputSize) {
            bitmapWidth /= 2;
            bitmapHeight /= 2;
            info.sampleSize *= 2;
        }
        return info;
    }

    private static final class SampleInfo {
        float scale;
        int sampleSize;

        private SampleInfo() {
        }
    }
}
