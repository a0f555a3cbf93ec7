package com.garvivik;

import android.content.Context;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * An ImageView that draws its image at a given scale from its top left corner.
 */
public class ScaledImageView extends ImageView {

	public ScaledImageView(Context c) {
		super(c);
		setScaleType(ScaleType.MATRIX);
	}

	public void setScale(float scale) {
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		setImageMatrix(matrix);
	}
}
