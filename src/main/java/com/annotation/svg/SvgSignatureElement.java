/*
 * Signature image element that draws like SvgImageElement but decodes the bitmap from resourcePath
 * on every draw and recycles it afterwards, so no bitmap is kept between draws. Highlighting uses
 * the mask paint instead of the usual highlight paint.
 */
package com.annotation.svg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

public class SvgSignatureElement extends SvgImageElement {
	@Override
	public void drawImage(Canvas canvas, boolean hi, Paint paint) {
		if (canvas == null) {
			return;
		}
		// A missing file is looked up by resource name through this element's page element, or
		// else through the parent's. Drawing stops if no file exists.
		if (resourcePath == null || !fileExists(resourcePath)) {
			if (getPageElement() != null) {
				resourcePath = getPageElement().getResourcePath(resourceName);
			} else if (getParent() != null && getParent().getPageElement() != null) {
				resourcePath = getParent().getPageElement().getResourcePath(resourceName);
			}
		}
		if (!fileExists(resourcePath) && !fileExists(resourcePath)) {
			return;
		}
		canvas.save();
		if (resourcePath != null) {
			Bitmap bmp ;
			// Decoded fresh on every call, since this class keeps no cached bitmap.
			bmp = BitmapFactory.decodeFile(resourcePath);
			if (bmp != null) {
				Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
				Rect dst;
				if(fitToBitmap) {
					dst = new Rect(
							(int)(originalLeft-getRotationCenter().x),
							(int)(originalTop-getRotationCenter().y),
							(int)originalWidth + (int)(originalLeft-getRotationCenter().x),
							(int)originalHeight + (int)(originalTop-getRotationCenter().y));
				}else {
					dst = new Rect(
							(int)(left-getRotationCenter().x),
							(int)(top-getRotationCenter().y),
							(int)getWidth() + (int)(left-getRotationCenter().x),
							(int)getHeight() + (int)(top-getRotationCenter().y));
				}
				// dst is relative to the pivot because the canvas is moved to rotationCenter and
				// rotated first.
				canvas.translate(getRotationCenter().x, getRotationCenter().y);
				canvas.rotate(getRotation());

				if(hi) {
					canvas.drawRect(dst.left - 5, dst.top - 5, dst.right + 5, dst.bottom + 5, paint);
					if (getBorderPaint() != null && showBorder) {
						canvas.drawRoundRect(new RectF(dst), 3, 3, getBorderPaint());
					}
				}
				canvas.drawBitmap(bmp, src, dst, bitmapPaint);

				// Recycled right after drawing because nothing else holds this bitmap.
				if(bmp !=null&&!bmp.isRecycled()){
					bmp.recycle();
				}
			}
		}
		canvas.restore();
	}

	@Override
	protected Paint getHighlightPaint() {
		return getMaskPaint();
	}

	@Override
	public ShapeDrawStyle getShapeDrawStyle() {
		return ShapeDrawStyle.Signature;
	}

	@Override
	public int getLabelType() {
		return 30;
	}
}
