/*
 * Stand-in for the image cropper: start() lets the user pick an image with the system's picker and
 * hands the picked image back as the crop result (request code 203); the image is not cropped.
 * Not the library's code.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;

public final class CropImage {

	private static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
	public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

	private CropImage() {}

	public static ActivityBuilder activity() {
		return new ActivityBuilder();
	}

	/**
	 * The picker's data Uri is the result, where the library reads a result object from the
	 * extras; a null intent gives a null Uri and an error.
	 */
	public static ActivityResult getActivityResult(Intent data) {
		return new ActivityResult(data == null ? null : data.getData(),
				data == null ? new Exception("No image picked") : null);
	}

	public static final class ActivityBuilder {

		public ActivityBuilder setCropShape(CropImageView.CropShape shape) {
			return this;
		}

		public ActivityBuilder setAspectRatio(int x, int y) {
			return this;
		}

		public ActivityBuilder setRequestedSize(int width, int height) {
			return this;
		}

		public ActivityBuilder setOutputCompressFormat(Bitmap.CompressFormat format) {
			return this;
		}

		public void start(Context context, Fragment fragment) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
			fragment.startActivityForResult(pick, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
		}
	}

	public static final class ActivityResult {

		private final Uri uri;
		private final Exception error;

		ActivityResult(Uri uri, Exception error) {
			this.uri = uri;
			this.error = error;
		}

		public Uri getUri() {
			return uri;
		}

		public Exception getError() {
			return error;
		}
	}
}
