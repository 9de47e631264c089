/*
 * Stand-in for the image cropper library (not served): crops the source image of the "bundle"
 * extra to the options' aspect ratio and output size, writes it to a JPEG file in the cache and
 * finishes with CropImage.ActivityResult (RESULT_OK, or 204 with the error).
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    /**
     * Crops at once in onCreate and finishes without showing anything, unlike the library's
     * activity, which shows a crop screen where the user moves and resizes the window before the
     * result is saved.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE);
        Uri source = bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        CropImageOptions options = bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        CropImage.ActivityResult result;
        try {
            result = new CropImage.ActivityResult(crop(source, options), null);
        } catch (Exception e) {
            result = new CropImage.ActivityResult(null, e);
        }
        setResult(result.getError() == null ? RESULT_OK : CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
                new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result));
        finish();
    }

    private Uri crop(Uri source, CropImageOptions options) throws Exception {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IllegalArgumentException("not an image: " + source);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (options.fixAspectRatio) {
            // the largest centred window of the requested ratio
            width = Math.min(width, height * options.aspectRatioX / options.aspectRatioY);
            height = Math.min(height, width * options.aspectRatioY / options.aspectRatioX);
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        if (options.outputRequestSizeOptions != CropImageView.RequestSizeOptions.NONE
                && options.outputRequestWidth > 0 && options.outputRequestHeight > 0
                && (width > options.outputRequestWidth || height > options.outputRequestHeight
                || options.outputRequestSizeOptions == CropImageView.RequestSizeOptions.RESIZE_EXACT)) {
            float scale = Math.min(options.outputRequestWidth / (float) width, options.outputRequestHeight / (float) height);
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
        }
        File file = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
