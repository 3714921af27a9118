package com.annotation.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Builds a page of annotation elements, draws, selects, moves and scales them, and writes SVG. */
@RunWith(RobolectricTestRunner.class)
public class SvgAnnotationTest {

    @After
    public void clearDrawableArea() {
        AnnotationDataMgr.getInstance().setDrawableRectF(null);
    }

    private static SvgLineElement line(float x1, float y1, float x2, float y2) {
        SvgLineElement line = new SvgLineElement();
        line.setX1(x1);
        line.setY1(y1);
        line.setX2(x2);
        line.setY2(y2);
        line.setStrokeColor(Color.RED);
        return line;
    }

    private static SvgEllipseElement ellipse(float cx, float cy, float rx, float ry) {
        SvgEllipseElement ellipse = new SvgEllipseElement();
        ellipse.setCx(cx);
        ellipse.setCy(cy);
        ellipse.setRx(rx);
        ellipse.setRy(ry);
        ellipse.setStrokeColor(Color.BLUE);
        return ellipse;
    }

    private static SvgGroupElement group(SvgElement... children) {
        SvgGroupElement group = new SvgGroupElement();
        group.setChildren(new ArrayList<>(Arrays.asList(children)));
        for (SvgElement child : children) {
            child.setParent(group);
        }
        return group;
    }

    private static SvgImageElement image(float left, float top, float width, float height) throws Exception {
        File png = File.createTempFile("stamp", ".png");
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SvgImageElement image = new SvgImageElement();
        image.setLeft(left);
        image.setTop(top);
        image.setWidth(width);
        image.setHeight(height);
        image.setResourceName("stamp.png");
        image.setResourcePath(png.getPath());
        image.translateBy(0, 0);
        return image;
    }

    @Test
    public void pageIsDrawnEditedAndWrittenAsSvg() throws Exception {
        SvgImage page = new SvgImage();
        SvgLineElement line = line(10, 10, 100, 10);
        SvgEllipseElement ellipse = ellipse(50, 50, 20, 10);
        SvgGroupElement group = group(line(0, 0, 20, 20));
        SvgImageElement image = image(200, 200, 40, 20);
        for (SvgElement e : Arrays.asList(line, ellipse, group, image)) {
            page.addElement(e);
        }
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        for (SvgElement e : page.getElements()) {
            e.draw(canvas);
        }

        assertTrue(line.selectHandleAt(new PointF(100, 12)));
        line.onMove(120, 40);
        ellipse.setScale(2);
        group.translate(5, 5);
        image.translateBy(10, -10);

        StringBuilder svg = new StringBuilder();
        for (SvgElement e : page.getElements()) {
            svg.append(e.toSvgString());
        }
        String text = svg.toString();
        assertTrue(text, text.startsWith("<line x1=\"10\" y1=\"10\" x2=\"120\" y2=\"40\" "));
        assertTrue(text, text.contains("<ellipse cx=\"100\" cy=\"100\" rx=\"40\" ry=\"20\" "));
        assertTrue(ellipse.containsPoint(135, 100));
        assertTrue(text, text.contains("<g  transform=\"rotate(0.000, 15.000, 15.000)"));
        assertTrue(text, text.contains("<line x1=\"5\" y1=\"5\" x2=\"25\" y2=\"25\" "));
        assertTrue(text, text.contains("<image x=\"210\" y=\"190\" width=\"40\" height=\"20\" preserveAspectRatio=\"none\" transform=\"rotate(0, 230, 200)\" xlink:href=\"stamp.png\"/>"));
    }

    @Test
    public void lineWritesItsEndsAndStroke() {
        SvgLineElement line = line(1, 2, 3, 4);
        line.setStrokeWidth(3);
        assertEquals("<line x1=\"1\" y1=\"2\" x2=\"3\" y2=\"4\" style=\"fill:none;stroke:rgb(255,0,0);stroke-opacity:1.000000;"
                + "stroke-width:3;stroke-linecap:round;stroke-linejoin:round;stroke-miterlimit:3;\" />", line.toSvgString());
    }

    @Test
    public void ellipseCornerDragKeepsTheOppositeCorner() {
        SvgEllipseElement ellipse = ellipse(10, 10, 5, 5);
        assertTrue(ellipse.selectHandleAt(new PointF(5, 5)));
        ellipse.onMove(0, 0);
        assertTrue(ellipse.toSvgString().startsWith("<ellipse cx=\"8\" cy=\"8\" rx=\"8\" ry=\"8\" "));
        assertEquals(7.5f, ellipse.getCx(), 0.001f);
        assertEquals(7.5f, ellipse.getRx(), 0.001f);
    }

    @Test
    public void groupWritesItsAttributesTransformAndChildren() {
        SvgGroupElement group = group(line(0, 0, 10, 10), ellipse(30, 30, 10, 10));
        group.setAttributes(new java.util.HashMap<>(java.util.Collections.singletonMap("transform", "matrix(1)")));
        group.setScale2(2);
        group.setLabel("g1");
        String svg = group.toSvgString();
        assertFalse(svg, svg.contains("matrix"));
        assertTrue(svg, svg.startsWith("<g  transform=\"rotate(0.000, "));
        assertTrue(svg, svg.contains("scale(2.000)\" id=\"g1\" ><line "));
        assertTrue(svg, svg.endsWith(" /> </g>"));
    }

    @Test
    public void imageWritesItsBoxStyleAndExtraAttributes() throws Exception {
        SvgImageElement image = image(10.9f, 20, 30, 40);
        image.setStyle("opacity:0.5");
        image.setAttributes(new java.util.HashMap<>(java.util.Collections.singletonMap("sign-checkbox-value", "0")));
        image.rotateBy(-90);
        assertEquals("<image x=\"10\" y=\"20\" width=\"30\" height=\"40\" preserveAspectRatio=\"none\" transform=\"rotate(90, 25, 40)\" "
                + "style=\"opacity:0.5;\" xlink:href=\"stamp.png\"  sign-checkbox-value=\"0\" />", image.toSvgString());
        CheckboxElement box = image.createCheckboxElement();
        assertTrue(box.toSvgString(), box.toSvgString().contains("sign-checkbox-value=\"0\""));
    }

    @Test
    public void hitTestingFindsHandlesAndBoundsWithinReach() {
        SvgLineElement line = line(0, 0, 100, 0);
        assertTrue(line.selectHandleAt(new PointF(130, 10)));
        assertFalse(line.selectHandleAt(new PointF(50, 40)));
        assertTrue(line.containsPoint(50, 1));
        assertFalse(line.containsPoint(50, 10));
        SvgGroupElement group = group(line(0, 0, 10, 10), new SvgHiddenElement());
        assertEquals(new RectF(-2, -2, 12, 12), group.getBounds());
    }

    @Test
    public void movesStayInsideTheDrawableArea() {
        AnnotationDataMgr.getInstance().setDrawableRectF(new RectF(0, 0, 100, 100));
        SvgLineElement line = line(10, 10, 50, 10);
        line.translate(40, 0);
        assertEquals(50f, line.getX1(), 0f);
        line.translate(60, 0);
        assertEquals(50f, line.getX1(), 0f);

        SvgSignPlaceholderElement field = new SvgSignPlaceholderElement();
        field.setWidth(20);
        field.translateBy(70, 70);
        assertEquals(70f, field.getBounds().left, 0f);
        field.translateBy(30, 0);
        assertEquals(70f, field.getBounds().left, 0f);
    }

    @Test
    public void imageCloneSharesItsElements() throws Exception {
        SvgImage page = new SvgImage();
        page.addElement(line(0, 0, 1, 1));
        SvgImage copy = (SvgImage) page.clone();
        assertNotSame(page, copy);
        assertSame(page.getElements(), copy.getElements());
    }
}
