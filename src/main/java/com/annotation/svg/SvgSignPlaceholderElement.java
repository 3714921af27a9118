/*
 * Signature placeholder drawn as a text area whose border and fill show whether the field is
 * visible to the signer and already filled. During the signing stages chosen by isSignStage, it
 * draws and hit-tests its label decoration instead, creating it with onReset on the first draw if
 * it is missing. Moves are rejected as a whole when they would leave the drawable area.
 */
package com.annotation.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

public class SvgSignPlaceholderElement extends SVGTextareaElement {

	@Override
	public Integer getDefaultColor() {
		return Color.RED;
	}



	public SvgSignPlaceholderElement() {
		super();
		padding = 5;
		autoSize = true;
	}

	@Override
	protected Paint getBorderPaint() {
		// The one lazily created stroke Paint is restyled on every call: blue at 2 density units
		// when visible to the signer, grey at 1 otherwise.
		if (strokePaint == null) {
			strokePaint = new Paint();
			strokePaint.setAntiAlias(true);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeWidth(2 * AnnotationDataMgr.getInstance().getDensity());
			strokePaint.setColor(Color.parseColor("#5252E5"));
		}

		if(isVisibleToSigner(getUniqueId())) {
			strokePaint.setStrokeWidth(2 * AnnotationDataMgr.getInstance().getDensity());
			strokePaint.setColor(Color.parseColor("#5252E5"));
		}else {

			strokePaint.setStrokeWidth(1 * AnnotationDataMgr.getInstance().getDensity());
			strokePaint.setColor(Color.parseColor("#C8C8C8"));
		}

		return strokePaint;
	}

	@Override
	public boolean hasText() {
		if(TextUtils.isEmpty(text)){
			return false;
		}
		return true;
	}


	@Override
	protected Paint getFillPaint() {
		if (fillPaint == null) {
			fillPaint = new Paint();
			fillPaint.setAntiAlias(true);
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setColor(Color.parseColor("#FFC107"));
		}
		// The fill is amber when the field is visible to the signer and empty, white once it has
		// text, and grey when it is not visible to the signer.
		if (isVisibleToSigner(getUniqueId())) {
			if(!hasText()) {
				fillPaint.setColor(Color.parseColor("#FFC107"));
			}else{
				fillPaint.setColor(Color.parseColor("#ffffff"));
			}
		}else{
			fillPaint.setColor(Color.parseColor("#969699"));
		}



		return fillPaint;
	}

	@Override
	public void drawElement(Canvas canvas) {
		if(isSignStage()){
			if(decoration==null){
				onReset();
			}
			decoration.drawElement(canvas);
		}else{
			super.drawElement(canvas);
		}
	}

	@Override
	public RectF getBounds() {
		// Falls back to the text area bounds when no decoration exists yet.
		if(isSignStage()){
			if(decoration!=null) {
				return decoration.getBounds();
			}

		}
		return super.getBounds();
	}

	@Override
	public void draw(Canvas canvas) {
		if(isSignStage()){
			if(decoration==null){
				onReset();
			}
			decoration.draw(canvas);
		}else{
			canvas.drawRoundRect(getBounds(), 3, 3, getBorderPaint());
			super.draw(canvas);
		}
	}

	/**
	 * Width is the text width plus 5, with a minimum of 100 times the page scale. At scale 1.5 the
	 * minimum is 150, and text measuring 200 gives 205. Height is not changed.
	 */
	public void updateSize() {
		if(hasText()){
			prepareTextPaint();
			float text_width = textPaint.measureText(getText())+5;
			if(text_width>AnnotationDataMgr.getInstance().getScale()*100){
				this.setWidth(text_width);
			}else{
				this.setWidth(AnnotationDataMgr.getInstance().getScale()*100);
			}
		}else{
			this.setWidth(AnnotationDataMgr.getInstance().getScale()*100);
		}
		invalidate();
	}


	/**
	 * Stage 1 always counts. Stages 2, 3 and 4 count only while the text is empty or is the
	 * literal string "null".
	 */
	protected boolean isSignStage() {
		if(AnnotationDataMgr.getInstance().getSignStage()==1){
			return true;
		}else if((AnnotationDataMgr.getInstance().getSignStage()==3||AnnotationDataMgr.getInstance().getSignStage()==2||AnnotationDataMgr.getInstance().getSignStage()==4)&&(TextUtils.isEmpty(getText())||getText().equals("null"))){
			return true;
		}
		return false;
	}

	@Override
	public ShapeDrawStyle getShapeDrawStyle() {
		return ShapeDrawStyle.Sign;
	}
	@Override
	public int getLabelType() {
		return 90;
	}

	@Override
	public void moveBy(float x, float y, boolean moveLabel) {
		if (moveLabel) {
			translateBy(x, y);
		}else {
			// Without moveLabel, this moves the element like translateBy but skips the
			// drawable-area check.
			if(isSignStage()){
				if(decoration!=null){
					decoration.translateBy(x,y);
				}
			}
			super.translateBy(x, y);
		}
	}

	@Override
	public void translateBy(float x,float y){
		// A move that would put any part of the box outside the drawable area is rejected as a
		// whole rather than clamped.
		RectF boundingBox = new RectF(left + x,top +y,left + width + x, top + height + y);
		if (AnnotationDataMgr.getInstance().getDrawableRectF() != null && !AnnotationDataMgr.getInstance().getDrawableRectF().contains(boundingBox)) {
			return;
		}

		if(isSignStage()){
			if(decoration!=null){
				decoration.translateBy(x,y);
			}
		}
		super.translateBy(x,y);
	}

	@Override
	public boolean isSignable(){
		return true;
	}

}
