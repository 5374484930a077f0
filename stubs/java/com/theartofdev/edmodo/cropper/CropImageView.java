/*
 * Stand-in for the image cropper's CropImageView: only the crop shapes the app names. Not the
 * library's code.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {

	public enum CropShape {
		RECTANGLE, OVAL
	}
}
