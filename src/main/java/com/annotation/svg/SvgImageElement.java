/*
 * Image annotation element that keeps an unrotated rectangle (left, top, width, height) plus a
 * rotation about rotationCenter, writes itself as an SVG image tag and draws the bitmap at
 * resourcePath. Moves and scales change the rectangle and then call updateCenter, invalidate and
 * syncLabel in that order, so the pivot, the hit-test path and the label decoration follow the new
 * geometry. invalidate also records the rotated outline size in the original fields, or the
 * bitmap's aspect-fitted size when fitToBitmap is set, and drawing uses those fields. Drawing
 * resolves a missing file through the page element, decodes the bitmap and keeps it only while the
 * element is hidden in the hierarchy.
 */
package com.annotation.svg;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class SvgImageElement extends SvgElement {
	/**
	 * Unrotated rectangle in page coordinates. Rotation is applied only when drawing and inside
	 * invalidate.
	 */
	protected float left,top,width,height;	
	/**
	 * Set by invalidate to the rotated outline's size, or to the aspect-fitted bitmap size when
	 * fitToBitmap is set. restoreOriginalBounds copies them back.
	 */
	protected float originalLeft, originalTop, originalWidth, originalHeight;
	private int rotation;
	private PointF rotationCenter = new PointF();
	protected String resourceName;
	protected String resourcePath;
	/**
	 * Cached decoded bitmap. drawImage fills it only while the element is hidden in the hierarchy,
	 * and setHidden(false) recycles it.
	 */
	private Bitmap bitmap = null;
	protected boolean fitToBitmap = false;
	protected boolean showBorder = false;
	protected Paint bitmapPaint;
	protected Paint borderPaint;
	/**
	 * The pivot is the rectangle's center. For example, left 10, top 20, width 100 and height 40
	 * give (60, 40).
	 */
	private void updateCenter() {
		rotationCenter.x = left + width/2;
		rotationCenter.y = top + height/2;
	}
	public SvgImageElement() {
		super();
		bitmapPaint = new Paint();
		bitmapPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected Paint getBorderPaint() {
		// Returns null in sign stage 0, and drawImage then draws no border.
		if (AnnotationDataMgr.getInstance().getSignStage() == 0) {
			return null;
		}
		if (borderPaint == null) {
			borderPaint = new Paint();
			borderPaint.setAntiAlias(true);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(AnnotationDataMgr.getInstance().getDensity() * 2.0F);
			borderPaint.setColor(Color.parseColor("#5252E5"));
		}
		// The one lazily created Paint is restyled on every call: blue at 2 density units for
		// elements visible to the signer, grey at 1 otherwise.
		if (isVisibleToSigner(getUniqueId())) {
			borderPaint.setStrokeWidth(AnnotationDataMgr.getInstance().getDensity() * 2.0F);
			borderPaint.setColor(Color.parseColor("#5252E5"));
		} else {
			borderPaint.setStrokeWidth(AnnotationDataMgr.getInstance().getDensity() * 1.0F);
			borderPaint.setColor(Color.parseColor("#C8C8C8"));
		}
		return borderPaint;
	}

	@Override
	public String toSvgString() {
		StringBuffer buf = new StringBuffer();
		// Coordinates are cut to integers, so left 10.7 is written as x="10". The rotate transform
		// uses the stored pivot.
		buf.append(String.format(Locale.US,
				"<image x=\"%d\" y=\"%d\" width=\"%d\" height=\"%d\" preserveAspectRatio=\"none\" transform=\"rotate(%d, %d, %d)\" ",
				(int) left, (int) top, (int) width, (int) height,
				rotation, (int) rotationCenter.x, (int) rotationCenter.y));
		buf.append(getStyleAttributes());
		buf.append("xlink:href=\"");
		buf.append(resourceName == null ? "" : resourceName);
		buf.append("\"");
		// Any remaining custom attributes follow xlink:href, separated by a space.
		String extra = getExtraAttributes();
		if (extra.length() > 0) {
			buf.append(" ");
			buf.append(extra);
		}
		return buf.append("/>").toString();
	}

	// 将元素限制在可绘制区域内
	public void constrainToDrawableRect() {
		// Left and top are clamped before right and bottom, so an element wider than the drawable
		// area ends up on the right edge. For example, a drawable area from 0 to 100 with left -10
		// and width 120 gives left 0, then left -20. Width and height never change here.
		RectF drawableRect = AnnotationDataMgr.getInstance().getDrawableRectF();
		if (drawableRect.left > left) {
			left = drawableRect.left;
		}
		if (drawableRect.top > top) {
			top = drawableRect.top;
		}
		if (left + width > drawableRect.right) {
			left = drawableRect.right - width;
		}
		if (top + height > drawableRect.bottom) {
			top = drawableRect.bottom - height;
		}
	}

	/**
	 * Resets the rectangle to the size invalidate last recorded, which can differ from the current
	 * one when the element is rotated or fitted to its bitmap, then rebuilds the path.
	 */
	public void restoreOriginalBounds() {
		left = originalLeft;
		top = originalTop;
		width = originalWidth;
		height = originalHeight;
		invalidate();
	}

	/**
	 * Removes the attributes toSvgString writes itself so they are not written twice, and this
	 * changes the attributes map in place. Each entry ends with a space and the first one also
	 * starts with one, so {id=a} gives ' id="a" '.
	 */
	public String getExtraAttributes() {
		if(attributes == null || attributes.size() == 0)
			return "";
		
		attributes.remove("x");
		attributes.remove("y");
		attributes.remove("width");
		attributes.remove("height");
		attributes.remove("preserveAspectRatio");
		attributes.remove("transform");
		attributes.remove("xlink:href");
		
		if(attributes.size() == 0)
			return  "";
		
		Boolean flag = true;
		StringBuffer buf = new StringBuffer();
		for(Map.Entry<String, String> entry : attributes.entrySet()) {
			Object key = entry.getKey();
			String value = entry.getValue();
			if(flag) {
				buf.append(String.format(Locale.US, " %s=\"%s\" ", key, value));
				flag = false;
			} else {
				buf.append(String.format(Locale.US, "%s=\"%s\" ", key, value));
			}
		}
		return buf.toString();
	}
 	
	/**
	 * 复制一个新的CheckboxElement
	 */
	public CheckboxElement createCheckboxElement() {
		CheckboxElement element = new CheckboxElement();
		element.copyFrom(this);
		// A missing attribute counts as checked. Only the exact string "0" leaves the box
		// unchecked.
		String checked = attributes.get("sign-checkbox-value");
		element.setChecked(!"0".equals(checked));
		// Builds the label decoration for the new element's bounds and type.
		element.onReset();
		
		return element;
	}

	/**
	 * 复制一个新的TextElement
	 */
	public TextElement createTextElement() {
		TextElement element = new TextElement();
		element.copyFrom(this);
		element.onReset();
		return element;
	}

	@Override
	public void copyFrom(SvgElement otherElement) {
		// The cast throws ClassCastException unless otherElement is an SvgImageElement. The
		// original fields, the cached bitmap and showBorder are not copied.
		super.copyFrom(otherElement);

		SvgImageElement imageElement = (SvgImageElement) otherElement;
		left = imageElement.left;
		top = imageElement.top;
		width = imageElement.width;
		height = imageElement.height;
		rotation = imageElement.rotation;
		// Each element keeps its own PointF. A later updateCenter() on either element moves
		// only its own pivot.
		rotationCenter = new PointF(imageElement.rotationCenter.x, imageElement.rotationCenter.y);
		resourceName = imageElement.resourceName;
		resourcePath = imageElement.resourcePath;
		fitToBitmap = imageElement.fitToBitmap;
	}

	public StampElement createStampElement() {
		StampElement element = new StampElement();
		element.copyFrom(this);
		element.onReset();
		
		return element;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
	
	/**
	 * Unlike the other factory methods, this one does not call onReset, so no label decoration is
	 * built here.
	 */
	public SvgSignatureElement createSignatureElement() {
		SvgSignatureElement element = new SvgSignatureElement();
		element.copyFrom(this);
		
		return element;
	}
	
	/**
	 * Stores the given PointF object itself, so later updateCenter calls write into the caller's
	 * object.
	 */
	public void setRotationCenter(PointF rotationCenter) {
		this.rotationCenter = rotationCenter;
	}
	public void setHeight(float height) {
		this.height = height;
	}
	public void setWidth(float width) {
		this.width = width;
	}
	public void setLeft(float left) {
		this.left = left;
	}
	public void setTop(float top) {
		this.top = top;
	}
	@Override
	public ElementType getType() {
		return ElementType.svgImage;
	}
	@Override
	public void invalidate() {
		// The path object is reused across calls. rewind clears it but keeps its storage.
		if(path == null)
			path = new Path();
		else
			path.rewind();

		//兼容rotation
		RectF rect = new RectF(left, top, left+width, top+height);
		// The rotated rectangle's bounding box is re-centered on the unrotated center. For
		// example, a rectangle of width 100 and height 50 at 90 degrees gives a 50 by 100 box
		// around the same center.
		PointF center = new PointF(rect.centerX(), rect.centerY());
		Matrix matrix = new Matrix();
		matrix.postRotate(getRotation());
		matrix.mapRect(rect);
		
		float w = rect.width();
		float h = rect.height();
		rect.left = center.x - w/2;
		rect.right = rect.left + w;
		rect.top = center.y - h/2;
		rect.bottom = rect.top + h;
		path.addRect(rect, Path.Direction.CCW);
		originalLeft = left;
		originalTop = top;
		originalWidth = w;
		originalHeight = h;
		// Uses the cached bitmap if there is one, otherwise decodes the file to read its size.
		Bitmap bmp ;
		if(bitmap!=null&&!bitmap.isRecycled()){
			bmp = bitmap;
		}else{
			bmp = BitmapFactory.decodeFile(resourcePath);
		}
		if(bmp !=null&&fitToBitmap){
			// Aspect fit takes the smaller ratio. A 100 by 50 box and a 200 by 200 bitmap give
			// min(0.5, 0.25) = 0.25, so the fitted size is 50 by 50.
			float scale = w/bmp.getWidth();
			float hScale = h/bmp.getHeight();


			if (scale > hScale) {
				scale = hScale;
			}

			originalWidth = bmp.getWidth() * scale;
			originalHeight = bmp.getHeight() * scale;
			originalLeft = left;
			originalTop = top;

		}

		setPath(path);
	}
	
	@Override
	public void onReset() {
		// The label decoration covers the element's rectangle. Label types 60 and 70 take the
		// signature and initials text from AnnotationDataMgr, and any other type leaves the text
		// unset.
		ElementDecoration label = new ElementDecoration(this);
		label.setLeft(left);
		label.setTop(top);
		label.setWidth(width);
		label.setHeight(height);
		label.setAlignment("center");
		label.invalidate();
		label.setColor(Color.parseColor("#646466"));
		label.setBorderWidth(0);
		label.setFontSize(AnnotationDataMgr.getInstance().getLabelFontSize());

		int labelType = getLabelType();
		switch (labelType) {

		case 60:
			label.setText(AnnotationDataMgr.getInstance().getLabelSignature());
			break;
		case 70:
			label.setText(AnnotationDataMgr.getInstance().getLabelInitials());
			break;
		default:
			break;
		}


		decoration = label;
	}
	
	@Override
	public ShapeDrawStyle getShapeDrawStyle() {
		return ShapeDrawStyle.Image;
	}
	
	@Override
	public void setHidden(boolean hidden) {
		super.setHidden(hidden);
		// Showing the element again drops the bitmap cached while it was hidden, so the next draw
		// decodes the file again.
		if(!hidden&&bitmap!=null){
			bitmap.recycle();
			bitmap = null;
		}
	}
	@Override
	public void translateBy(float x, float y){
		left += x;
		top += y;
		updateCenter();
		invalidate();
		syncLabel();
	}

	@SuppressLint("NewApi")
	public boolean fileExists(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File f = new File(path);
		return f.exists();
	}

	public void setResourceName(String name) {
		resourceName = name;
	}
	public void setResourcePath(String path) {
		resourcePath = path;
	}
	public int getRotation() {
		return rotation;
	}

	public PointF getRotationCenter() {
		return rotationCenter;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public float getLeft() {
		return left;
	}

	public float getTop() {
		return top;
	}

	/**
	 * Keeps the center fixed. Left 10, width 100 and scale 2 give left 10 - 50 = -40 and width
	 * 200, with the center still at 60. The decoration is scaled by the same factor before
	 * syncLabel resets its bounds.
	 */
	public void scaleFromCenter(float scale) {
		float cx, cy;
		cx = left;
		cy = top;

		left = cx - (scale - 1f)*width/2;
		top = cy - (scale - 1f)*height/2;
		width *= scale;
		height *= scale;
		updateCenter();
		invalidate();

		if (decoration != null) {
			decoration.setScale(scale);
		}

		syncLabel();
	}
	
	public String getResourceName() {
		return resourceName;
	}
	
	public String getResourcePath() {
		return resourcePath;
	}

	@Override
	public boolean collectFilePaths(ArrayList<String> resourceNames,
			ArrayList<String> resourcePaths) {
		// Returns false without adding anything when a list or either resource field is null.
		// Otherwise it returns true even if the file is missing, and it adds the name and path
		// only together, so the two lists stay aligned by index.
		boolean result = false;
		if (resourceNames == null
				|| resourcePaths == null
				|| resourcePath == null
				|| resourceName == null) {
			return result;
		}
		File resourceFile = new File(resourcePath);
		if (resourceFile.exists()) {
			resourceNames.add(resourceName);
			resourcePaths.add(resourcePath);
		}

		result = true;
		return result;
	}
	
	@Override
	public void draw(Canvas canvas) {
		drawImage(canvas, true, getHighlightPaint());
	}

	/**
	 * Copies the element's current rectangle onto the label decoration.
	 */
	private void syncLabel() {
		if (decoration != null) {
			float cx, cy;
			cx = left;
			cy = top;
			decoration.setLeft(cx);
			decoration.setTop(cy);
			decoration.setWidth(width);
			decoration.setHeight(height);
		}
	}

	@Override
	public void drawElement(Canvas canvas) {
		drawImage(canvas, false,null);
	}

	/**
	 * When hi is set, it draws a highlight rectangle 5 units larger on each side with paint, and
	 * also a rounded border when showBorder is set and a border paint exists.
	 */
	protected void drawImage(Canvas canvas, boolean hi, Paint paint) {
		if (canvas == null) {
			return;
		}
		// If the path is unset or the file is gone, the path is looked up by resource name through
		// this element's page element, or else through the parent's.
		if (resourcePath == null || !fileExists(resourcePath)) {
			if (getPageElement() != null) {
				resourcePath = getPageElement().getResourcePath(resourceName);
			} else if (getParent() != null && getParent().getPageElement()!=null) {
				resourcePath = getParent().getPageElement().getResourcePath(resourceName);
			}
		}
		if (!fileExists(resourcePath) && !fileExists(resourcePath)) {
			return;
		}
		canvas.save();
		if (resourcePath != null) {
			Bitmap bmp;
			if(bitmap!=null&&!bitmap.isRecycled()){
				bmp = bitmap;
			}else{
				bmp = BitmapFactory.decodeFile(resourcePath);
			}
			if (bmp != null) {
				Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
				Rect dst;
				// dst is relative to the pivot because the canvas is moved to rotationCenter and
				// rotated before drawing. For example, left 10 with pivot x 60 gives dst.left -50.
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
				canvas.translate(getRotationCenter().x, getRotationCenter().y);
				canvas.rotate(getRotation());

				if(hi) {
					canvas.drawRect(dst.left - 5, dst.top - 5, dst.right + 5, dst.bottom + 5, paint);
					if (getBorderPaint() != null && showBorder) {
						canvas.drawRoundRect(new RectF(dst), 3, 3, getBorderPaint());
					}
				}
				canvas.drawBitmap(bmp, src, dst, bitmapPaint);
				// The decoded bitmap is cached only while the element is hidden in the hierarchy.
				// Any bitmap not held in the cache is recycled right after drawing.
				if(isHiddenInHierarchy()&&bitmap!=bmp){
					bitmap = bmp;
				}
				if(bitmap!=bmp){
					if(bmp!=null&&!bmp.isRecycled()){
						bmp.recycle();
					}
				}
			}
		}
		canvas.restore();
	}

	public void rotateBy(int degrees) {
		// Rotation is decreased, so rotateBy(30) starting from 0 gives -30.
		this.rotation -= degrees;
		updateCenter();
		invalidate();
	}

	@Override
	public void runOnChildren(Interactor.Callback<Void> listener) {
		// When no callback is set, this does nothing and never calls listener. Both outcomes of
		// the lookup end with listener.onCompleted(null).
		if(callback !=null){
			final Interactor.Callback<Void> cb = listener;
			callback.getResourcePath(getUniqueId(), resourceName,new Interactor.Callback<String>() {
				@Override
				public void onError(int errorCode, String message) {
					// On error, the path falls back to the anonymous temp SVG directory plus
					// resourceName, and is used only when that file exists.
					if(!TextUtils.isEmpty(AnnotationDataMgr.getInstance().getAnonymousTmpSvgPath())) {
						String path = AnnotationDataMgr.getInstance().getAnonymousTmpSvgPath()+resourceName;
						File f = new File(path);
						if (f.exists()){
							resourcePath = path;
						}
					}
					cb.onCompleted(null);
				}
				@Override
				public void onCompleted(String path) {
					resourcePath = path;
					cb.onCompleted(null);
				}
			});
		}
	}

	public void drawWithPaint(Canvas canvas, Paint paint) {
		drawImage(canvas, true, paint);
	}

	/**
	 * Scales about the page origin, not the element center. Left 10 and width 100 with scale 2
	 * give left 20 and width 200.
	 */
	@Override
	public void setScale(float scale) {
		this.left = this.left * scale;
		this.top = this.top * scale;
		this.width = this.width * scale;
		this.height = this.height * scale;
		updateCenter();
		invalidate();

		if (decoration != null) {
			decoration.setScale(scale);
		}

		syncLabel();
	}

	@Override
	public boolean isResizable() {
		return true;
	}
}
