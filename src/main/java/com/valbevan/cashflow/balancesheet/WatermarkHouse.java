/*
 * Draws a fixed grey house picture with black outlines as a square custom view. Every shape is a
 * Path whose points are written in a 300 by 300 design space. On each draw, onDraw rebuilds each
 * path, scales it with one shared Matrix to the canvas's smaller side, then fills it and strokes
 * it. Later shapes paint over earlier ones, so the order of the blocks in onDraw decides what
 * stays visible. init, called from every constructor, creates the paths, paints and matrix once so
 * onDraw creates no new objects, and onMeasure keeps the view square to match the square picture.
 */
package com.valbevan.cashflow.balancesheet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * The picture itself is fixed: every coordinate is a literal in onDraw, and the only input that
 * changes the result is the canvas size.
 */
public class WatermarkHouse extends View {
    /**
     * Width and height of the design space that all path coordinates use. onDraw divides the
     * canvas's smaller side by one of these to get the scale, so changing them without changing
     * every coordinate would resize the picture inside the view.
     */
    private static final float rawwidth = 300f;
    private static final float rawheight = 300f;
    /**
     * Outline thickness in screen pixels. The scale is applied to each path's points rather than
     * to the canvas, so this width stays 5 px at any view size instead of growing with the
     * picture.
     */
    public static final float STROKE_WIDTH = 5.0f;
    /**
     * One matrix shared by every path. onDraw resets it and sets a uniform scale each time, and
     * each path is transformed by it in place.
     */
    private Matrix transform;
    /**
     * Black stroke paint used for every outline, always drawn after the fill of the same path so
     * the line sits on top.
     */
    private Paint edges;
    /**
     * Fill for the large wall shape. The other fill paints are darker greys, used for side faces,
     * the doorstep and the roof parts.
     */
    private Paint houseWalls;
    private Paint houseSide;
    private Paint darkgrey;
    private Paint lightgrey;

    /**
     * Path fields are created once in init and refilled on every draw, so drawing a frame does not
     * build new Path objects.
     */
    Path bezier9Path;
    Path bezier10Path;
    Path bezier11Path;
    Path bezier7Path;
    Path bezier8Path;
    Path bezier3Path;
    Path bezier4Path;
    Path bezier5Path;
    Path bezier6Path;
    Path bezierPath;
    Path bezier2Path;
    Path doorFrontPath;
    Path doorJamPath;
    Path houseRightPath;
    Path doorstepFrontPath;
    Path doorstepSidePath;
    Path doorstepTopPath;
    Path topEveSidePath;
    Path topWindowBottomPath;
    Path topWindowLeftBottomPath;
    Path topWindowLeftTopPath;
    Path roofBackPath;
    Path roofFrontPath;
    Path roofFrontEvePath;
    Path houseFrontPath;
    Path bezier12Path;
    Path bezier13Path;


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        float scale;
        float maxwindowdimension;

        // Scale the 300x300 drawing to fit the smaller side of the canvas
        if (canvas.getWidth() > canvas.getHeight()) {
            maxwindowdimension = canvas.getHeight();
            scale = (1f*maxwindowdimension)/rawwidth;
        } else {
            // When width equals height this branch runs and uses the width, which gives the same
            // scale. Example: a 720x1280 canvas lands here, giving 720 / 300 = 2.4, so the point
            // (156.06, 228.87) ends up at (374.54, 549.29).
            maxwindowdimension = canvas.getWidth();
            scale = (1f*maxwindowdimension)/rawheight;
        }


        // reset is needed before postScale because postScale multiplies onto whatever the matrix
        // already holds. Without it, the scale from the previous draw would compound on every
        // frame.
        transform.reset();
        transform.postScale(scale, scale);

        //Edges
        bezier10Path.reset();
        // Each block follows the same steps. reset clears the points left from the last draw, the
        // points are added in design units, transform scales them in place, and then the fill and
        // the outline are drawn. Skipping reset would append to the old, already scaled points and
        // scale those again.
        bezier10Path.moveTo(156.06f, 228.87f);
        bezier10Path.lineTo(197.49f, 238.22f);
        bezier10Path.lineTo(202.04f, 231.91f);
        bezier10Path.lineTo(159.08f, 222.34f);
        bezier10Path.lineTo(156.06f, 228.87f);
        bezier10Path.close();
        bezier10Path.transform(transform);
        // Fill before stroke: the reverse order would let the fill cover the inner half of the
        // outline.
        canvas.drawPath(bezier10Path, houseSide);
        canvas.drawPath(bezier10Path, edges);

        // These side pieces are drawn before houseFrontPath, so wherever they overlap the wall
        // shape, the wall's outline is stroked over their edges.
        bezier9Path.reset();
        bezier9Path.moveTo(155.71f, 229.33f);
        bezier9Path.lineTo(164.15f, 223.49f);
        bezier9Path.lineTo(164.15f, 195.29f);
        bezier9Path.lineTo(156.24f, 195.50f);
        bezier9Path.lineTo(155.71f, 229.33f);
        bezier9Path.close();
        bezier9Path.transform(transform);
        canvas.drawPath(bezier9Path, houseSide);
        canvas.drawPath(bezier9Path, edges);

        bezier8Path.reset();
        bezier8Path.moveTo(104.31f, 211.67f);
        bezier8Path.lineTo(143.21f, 219.84f);
        bezier8Path.lineTo(137.89f, 225.98f);
        bezier8Path.lineTo(99.16f, 217.93f);
        bezier8Path.lineTo(104.31f, 211.67f);
        bezier8Path.close();
        bezier8Path.transform(transform);
        canvas.drawPath(bezier8Path, houseSide);
        canvas.drawPath(bezier8Path, edges);
        
        bezier7Path.reset();
        bezier7Path.moveTo(99.96f, 218.04f);
        bezier7Path.lineTo(101.28f, 185.87f);
        bezier7Path.lineTo(109.62f, 181.62f);
        bezier7Path.lineTo(109.62f, 212.94f);
        bezier7Path.lineTo(99.96f, 218.04f);
        bezier7Path.close();
        bezier7Path.transform(transform);
        canvas.drawPath(bezier7Path, houseSide);
        canvas.drawPath(bezier7Path, edges);
        
        // Pieces come in pairs per window: a thin quad along the bottom edge and one along the
        // left edge. Their corners lie close to one window rectangle in houseFrontPath, here the
        // one from (160.11, 142.98) to (198.59, 178.07).
        bezier4Path.reset();
        bezier4Path.moveTo(155.69f, 173.25f);
        bezier4Path.lineTo(199.68f, 180.45f);
        bezier4Path.lineTo(203.93f, 174.79f);
        bezier4Path.lineTo(161.81f, 168.56f);
        bezier4Path.lineTo(155.69f, 173.25f);
        bezier4Path.close();
        bezier4Path.transform(transform);
        canvas.drawPath(bezier4Path, houseSide);
        canvas.drawPath(bezier4Path, edges);
        
        bezier3Path.reset();
        bezier3Path.moveTo(157.24f, 174.64f);
        bezier3Path.lineTo(158.54f, 142.04f);
        bezier3Path.lineTo(165.74f, 138.50f);
        bezier3Path.lineTo(165.74f, 169.02f);
        bezier3Path.lineTo(157.24f, 174.64f);
        bezier3Path.close();
        bezier3Path.transform(transform);
        canvas.drawPath(bezier3Path, houseSide);
        canvas.drawPath(bezier3Path, edges);
        
        bezier6Path.reset();
        bezier6Path.moveTo(213.81f, 182.77f);
        bezier6Path.lineTo(259.99f, 190.71f);
        bezier6Path.lineTo(265.58f, 183.72f);
        bezier6Path.lineTo(215.34f, 176.73f);
        bezier6Path.lineTo(213.81f, 182.77f);
        bezier6Path.close();
        bezier6Path.transform(transform);
        canvas.drawPath(bezier6Path, houseSide);
        canvas.drawPath(bezier6Path, edges);
        
        bezier5Path.reset();
        bezier5Path.moveTo(215.78f, 184.02f);
        bezier5Path.lineTo(217.19f, 149.06f);
        bezier5Path.lineTo(225.05f, 145.92f);
        bezier5Path.lineTo(225.05f, 177.93f);
        bezier5Path.lineTo(215.78f, 184.02f);
        bezier5Path.close();
        bezier5Path.transform(transform);
        canvas.drawPath(bezier5Path, houseSide);
        canvas.drawPath(bezier5Path, edges);
        
        bezier2Path.reset();
        bezier2Path.moveTo(101.91f, 165.59f);
        bezier2Path.lineTo(141.60f, 171.39f);
        bezier2Path.lineTo(145.22f, 165.67f);
        bezier2Path.lineTo(106.69f, 160.43f);
        bezier2Path.lineTo(101.91f, 165.59f);
        bezier2Path.close();
        bezier2Path.transform(transform);
        canvas.drawPath(bezier2Path, houseSide);
        canvas.drawPath(bezier2Path, edges);
        
        bezierPath.reset();
        bezierPath.moveTo(102.43f, 165.62f);
        bezierPath.lineTo(103.02f, 135.31f);
        bezierPath.lineTo(110.05f, 132.11f);
        bezierPath.lineTo(110.05f, 160.69f);
        bezierPath.lineTo(102.43f, 165.62f);
        bezierPath.close();
        bezierPath.transform(transform);
        canvas.drawPath(bezierPath, houseSide);
        canvas.drawPath(bezierPath, edges);

        // The door panel spans x 224.61 to 259.31. The wall's outer outline later notches around x
        // 219.5 to 258.04, so the wall fill does not cover most of this panel even though the
        // panel is drawn first.
        doorFrontPath.reset();
        doorFrontPath.moveTo(224.61f, 205.28f);
        doorFrontPath.lineTo(224.50f, 261.74f);
        doorFrontPath.lineTo(259.31f, 270.74f);
        doorFrontPath.lineTo(259.31f, 212.50f);
        doorFrontPath.lineTo(224.61f, 205.28f);
        doorFrontPath.close();
        doorFrontPath.transform(transform);
        canvas.drawPath(doorFrontPath, houseSide);
        canvas.drawPath(doorFrontPath, edges);

        doorJamPath.reset();
        doorJamPath.moveTo(218.34f, 266.12f);
        doorJamPath.lineTo(217.93f, 205.87f);
        doorJamPath.lineTo(226.14f, 207.33f);
        doorJamPath.lineTo(226.14f, 262.61f);
        doorJamPath.lineTo(218.34f, 266.12f);
        doorJamPath.close();
        doorJamPath.transform(transform);
        canvas.drawPath(doorJamPath, houseSide);
        canvas.drawPath(doorJamPath, edges);
                                                     
        topEveSidePath.reset();
        topEveSidePath.moveTo(213.0f, 81.0f);
        topEveSidePath.lineTo(213.0f, 123.62f);
        topEveSidePath.lineTo(237.79f, 73.4f);
        topEveSidePath.lineTo(213.0f, 81.0f);
        topEveSidePath.close();
        topEveSidePath.transform(transform);
        canvas.drawPath(topEveSidePath, houseSide);
        canvas.drawPath(topEveSidePath, edges);
                                                     
        // These three pieces line the bottom, lower left and upper left of the five-sided gable
        // opening that forms the first subpath of houseFrontPath.
        topWindowBottomPath.reset();
        topWindowBottomPath.moveTo(151.46f, 115.87f);
        topWindowBottomPath.lineTo(204.09f, 121.13f);
        topWindowBottomPath.lineTo(203.97f, 116.18f);
        topWindowBottomPath.lineTo(156.45f, 111.46f);
        topWindowBottomPath.lineTo(151.46f, 115.87f);
        topWindowBottomPath.close();
        topWindowBottomPath.transform(transform);
        canvas.drawPath(topWindowBottomPath, houseSide);
        canvas.drawPath(topWindowBottomPath, edges);
                                                     
        topWindowLeftBottomPath.reset();
        topWindowLeftBottomPath.moveTo(153.00f, 116.0f);
        topWindowLeftBottomPath.lineTo(159.87f, 111.69f);
        topWindowLeftBottomPath.lineTo(159.87f, 68.86f);
        topWindowLeftBottomPath.lineTo(152.86f, 74.9f);
        topWindowLeftBottomPath.lineTo(153.0f, 116.0f);
        topWindowLeftBottomPath.close();
        topWindowLeftBottomPath.transform(transform);
        canvas.drawPath(topWindowLeftBottomPath, houseSide);
        canvas.drawPath(topWindowLeftBottomPath, edges);
                                                     
        topWindowLeftTopPath.reset();
        topWindowLeftTopPath.moveTo(159.41f, 73.81f);
        topWindowLeftTopPath.lineTo(181.58f, 46.7f);
        topWindowLeftTopPath.lineTo(175.14f, 43.56f);
        topWindowLeftTopPath.lineTo(150.89f, 79.12f);
        topWindowLeftTopPath.lineTo(159.41f, 73.81f);
        topWindowLeftTopPath.close();
        topWindowLeftTopPath.transform(transform);
        canvas.drawPath(topWindowLeftTopPath, houseSide);
        canvas.drawPath(topWindowLeftTopPath, edges);

        // house front
        houseFrontPath.reset();
                                                     
        // First subpath: the five-sided gable opening. Its bottom-right corner (204.09, 121.13) is
        // the same point used in topWindowBottomPath, so the two edges line up.
        houseFrontPath.moveTo(153.37f, 115.73f);
        houseFrontPath.lineTo(204.09f, 121.13f);
        houseFrontPath.lineTo(204.09f,  84.30f);
        houseFrontPath.lineTo(178.62f, 47.04f);
        houseFrontPath.lineTo(153.39f, 77.25f);
        houseFrontPath.lineTo(153.37f, 115.73f);
        houseFrontPath.close();
                                                        
        // Each window is its own closed subpath of the same Path. The top edge is two cubics whose
        // control points lie on the straight line between their ends, so it draws as a straight
        // slanted edge. Whether the fill treats these subpaths as holes depends on the path's fill
        // type, WINDING by default, and on the direction each subpath runs. Reversing a window's
        // point order can therefore change what shows through.
        houseFrontPath.moveTo(104.50f, 135.50f);
        houseFrontPath.lineTo(104.50f, 164.35f);
        houseFrontPath.lineTo(141.45f, 169.48f);
        houseFrontPath.lineTo(141.45f, 139.90f);
        houseFrontPath.cubicTo(141.45f,139.90f, 135.90f,139.24f, 129.10f,138.43f);
        houseFrontPath.cubicTo(118.36f,137.15f, 104.50f,135.50f, 104.50f,135.50f);
        houseFrontPath.close();
                                                        
        houseFrontPath.moveTo(160.11f, 142.98f);
        houseFrontPath.lineTo(160.11f, 172.76f);
        houseFrontPath.lineTo(198.59f, 178.07f);
        houseFrontPath.lineTo(198.59f, 147.52f);
        houseFrontPath.cubicTo(198.59f,147.52f, 184.95f,145.91f, 173.91f,144.61f);
        houseFrontPath.cubicTo(166.41f,143.72f, 160.11f,142.98f, 160.11f,142.98f);
        houseFrontPath.close();
                                                        
        houseFrontPath.moveTo(219.29f, 150.45f);
        houseFrontPath.lineTo(219.29f, 181.79f);
        houseFrontPath.lineTo(259.97f, 187.37f);
        houseFrontPath.lineTo(259.97f, 155.23f);
        houseFrontPath.cubicTo(259.97f,155.23f, 228.49f,151.53f, 220.91f,150.64f);
        houseFrontPath.cubicTo(219.88f,150.52f, 219.29f,150.45f, 219.29f,150.45f);
        houseFrontPath.close();
                                                        
        houseFrontPath.moveTo(103.50f, 188.50f);
        houseFrontPath.lineTo(103.50f, 215.99f);
        houseFrontPath.lineTo(138.52f, 223.47f);
        houseFrontPath.lineTo(138.52f, 194.89f);
        houseFrontPath.cubicTo(138.52f,194.89f, 134.98f,194.25f, 130.15f,193.37f);
        houseFrontPath.cubicTo(119.80f,191.47f, 103.50f,188.50f, 103.50f,188.50f);
        houseFrontPath.close();
                                                        
        houseFrontPath.moveTo(158.50f, 197.50f);
        houseFrontPath.lineTo(158.50f, 227.26f);
        houseFrontPath.lineTo(195.90f, 235.27f);
        houseFrontPath.lineTo(195.90f, 204.64f);
        houseFrontPath.cubicTo(195.90f,204.64f, 186.99f,202.94f, 177.87f,201.20f);
        houseFrontPath.cubicTo(168.30f,199.37f, 158.50f,197.50f, 158.50f,197.50f);
        houseFrontPath.close();
                                                        
        // Outer outline, starting and ending at the roof peak (176.78, 27.94). From (258.04,
        // 276.33) it runs up to (258.04, 214.61), across to (219.5, 207.5) and back down, cutting
        // a notch where the door panel shows. Those vertical cubics have their control points on
        // the line, so they act as straight lines.
        houseFrontPath.moveTo(176.78f, 27.94f);
        houseFrontPath.cubicTo(176.78f,27.94f, 243.81f,73.86f, 243.81f,73.86f);
        houseFrontPath.lineTo(214.62f, 126.63f);
        houseFrontPath.lineTo(282.38f, 133.37f);
        houseFrontPath.lineTo(282.38f, 282.04f);
        houseFrontPath.cubicTo(282.38f,282.04f, 272.84f,279.81f, 258.04f,276.33f);
        houseFrontPath.cubicTo(258.04f,266.90f, 258.04f,214.61f, 258.04f,214.61f);
        houseFrontPath.lineTo(219.50f, 207.50f);
        houseFrontPath.cubicTo(219.50f,207.50f, 219.50f,261.96f, 219.50f,267.29f);
        houseFrontPath.cubicTo(164.22f,254.32f, 92.50f,237.50f, 92.50f,237.50f);
        houseFrontPath.lineTo(93.46f, 114.06f);
        houseFrontPath.cubicTo(93.46f,114.06f, 95.59f,111.86f, 99.17f,108.16f);
        houseFrontPath.cubicTo(102.39f,104.83f, 106.78f,100.29f, 111.85f,95.06f);
        houseFrontPath.cubicTo(136.38f,69.69f, 176.78f,27.94f, 176.78f,27.94f);
        houseFrontPath.lineTo(176.78f,27.94f);
        houseFrontPath.close();
                                                        
        // All subpaths were added after the single reset, so this one call scales every one of
        // them together.
        houseFrontPath.transform(transform);
        // houseWalls is drawn over the side pieces painted above, wherever its fill reaches them.
        canvas.drawPath(houseFrontPath, houseWalls);
        canvas.drawPath(houseFrontPath, edges);

        bezier11Path.reset();
        bezier11Path.moveTo(212.12f, 80.24f);
        bezier11Path.lineTo(212.14f, 125.05f);

        doorstepFrontPath.reset();
        doorstepFrontPath.moveTo(197.83f, 271.9f);
        doorstepFrontPath.lineTo(197.83f, 274.98f);
        doorstepFrontPath.lineTo(251.55f, 289.02f);
        doorstepFrontPath.lineTo(251.55f, 285.51f);
        doorstepFrontPath.lineTo(197.83f, 271.9f);
        doorstepFrontPath.close();
        doorstepFrontPath.transform(transform);
        canvas.drawPath(doorstepFrontPath, houseSide);
        canvas.drawPath(doorstepFrontPath, edges);

        doorstepSidePath.reset();
        doorstepSidePath.moveTo(251.55f, 285.51f);
        doorstepSidePath.lineTo(251.58f, 289.18f);
        doorstepSidePath.lineTo(265.23f, 277.86f);
        doorstepSidePath.lineTo(265.23f, 273.94f);
        doorstepSidePath.lineTo(251.55f, 285.51f);
        doorstepSidePath.close();
        doorstepSidePath.transform(transform);
        canvas.drawPath(doorstepSidePath, houseSide);
        canvas.drawPath(doorstepSidePath, edges);

        // The three doorstep shapes share corners: (197.83, 271.9) with the front, and (251.55,
        // 285.51) and (265.23, 273.94) with the side. Because of this, their outlines meet without
        // gaps.
        doorstepTopPath.reset();
        doorstepTopPath.moveTo(197.83f, 271.9f);
        doorstepTopPath.lineTo(214.41f, 262.88f);
        doorstepTopPath.lineTo(219.99f, 264.22f);
        doorstepTopPath.lineTo(225.92f, 260.18f);
        doorstepTopPath.lineTo(258.17f, 268.13f);
        doorstepTopPath.lineTo(258.17f, 272.33f);
        doorstepTopPath.lineTo(265.23f, 273.94f);
        doorstepTopPath.lineTo(251.55f, 285.51f);
        doorstepTopPath.lineTo(197.83f, 271.9f);
        doorstepTopPath.close();

        doorstepTopPath.transform(transform);
        canvas.drawPath(doorstepTopPath, houseSide);
        canvas.drawPath(doorstepTopPath, edges);

        // Filled with darkgrey, the darkest paint, and drawn after the walls, so it lies over them
        // where they overlap.
        roofFrontEvePath.reset();
        roofFrontEvePath.moveTo(179.46f, 32.5f);
        roofFrontEvePath.lineTo(213.5f, 82.5f);
        roofFrontEvePath.lineTo(236.5f, 74.5f);
        roofFrontEvePath.lineTo(221.5f, 23.5f);
        roofFrontEvePath.cubicTo(221.5f, 23.5f, 179.46f, 32.01f, 179.46f, 32.5f);
        roofFrontEvePath.close();
        roofFrontEvePath.transform(transform);
        canvas.drawPath(roofFrontEvePath, darkgrey);
        canvas.drawPath(roofFrontEvePath, edges);

        // Drawn after the walls in lightgrey, so it covers any part of the wall inside its
        // outline. It reaches out to x = 300, the design edge. Its inner run through (236.46,
        // 74.5), (221.46, 23.5) and (179.46, 32.5) nearly matches the corners of roofFrontEvePath,
        // so the two shapes' edges line up.
        bezier12Path.reset();
        bezier12Path.moveTo(136.46f, 22.5f);
        bezier12Path.cubicTo(136.46f, 22.5f, 249.79f, 23.11f, 300.0f, 23.37f);
        bezier12Path.cubicTo(300.0f, 42.96f, 300.0f, 69.51f, 300.0f, 98.44f);
        bezier12Path.cubicTo(293.15f, 120.33f, 287.46f, 138.5f, 287.46f, 138.5f);
        bezier12Path.lineTo(209.46f, 129.5f);
        bezier12Path.lineTo(236.46f, 74.5f);
        bezier12Path.lineTo(221.46f, 23.5f);
        bezier12Path.lineTo(179.46f, 32.5f);
        bezier12Path.lineTo(145.46f, 73.5f);
        bezier12Path.lineTo(145.46f, 115.5f);
        bezier12Path.lineTo(141.46f, 122.5f);
        bezier12Path.lineTo(83.46f, 115.5f);
        bezier12Path.cubicTo(83.46f, 115.5f, 104.82f, 78.01f, 120.42f, 50.64f);
        bezier12Path.cubicTo(129.39f, 34.9f, 136.46f, 22.5f, 136.46f, 22.5f);
        bezier12Path.lineTo(136.46f, 22.5f);
        bezier12Path.close();
        bezier12Path.transform(transform);
        canvas.drawPath(bezier12Path, lightgrey);
        canvas.drawPath(bezier12Path, edges);

        // Narrow strip from about x = 282 to the design edge at 300, beside the wall outline's
        // right edge at x = 282.38, filled with the side grey.
        bezier13Path.reset();
        bezier13Path.moveTo(300.0f, 268.19f);
        bezier13Path.cubicTo(289.65f, 276.13f, 282.0f, 282.0f, 282.0f, 282.0f);
        bezier13Path.lineTo(282.25f, 132.49f);
        bezier13Path.cubicTo(282.25f, 132.49f, 291.07f, 107.65f, 300.0f, 82.49f);
        bezier13Path.cubicTo(300.0f, 145.41f, 300.0f, 224.84f, 300.0f, 268.19f);
        bezier13Path.close();
        bezier13Path.transform(transform);
        canvas.drawPath(bezier13Path, houseSide);
        canvas.drawPath(bezier13Path, edges);

    }

    /**
     * Creates every path, paint and the matrix. Each constructor calls it, and onDraw uses these
     * fields without null checks, so a constructor that skipped it would make the first draw throw
     * NullPointerException.
     */
    private void init() {
        bezier9Path     = new Path();
        bezier10Path    = new Path();
        bezier11Path    = new Path();
        bezier7Path     = new Path();
        bezier8Path     = new Path();
        bezier3Path     = new Path();
        bezier4Path     = new Path();
        bezier5Path     = new Path();
        bezier6Path     = new Path();
        bezierPath      = new Path();
        bezier2Path     = new Path();
        doorFrontPath   = new Path();
        doorJamPath     = new Path();
        houseRightPath  = new Path();
        houseFrontPath  = new Path();
        doorstepFrontPath = new Path();
        doorstepSidePath = new Path();
        doorstepTopPath = new Path();
        topEveSidePath = new Path();
        topWindowLeftBottomPath = new Path();
        topWindowLeftTopPath = new Path();
        topWindowBottomPath = new Path();
        roofBackPath = new Path();
        roofFrontPath = new Path();
        roofFrontEvePath = new Path();
        bezier13Path = new Path();
        bezier12Path = new Path();
        
        edges = new Paint();
        edges.setColor(Color.BLACK);
        // A BEVEL join cuts off sharp corners such as the roof peak, where a miter join at 5 px
        // width would stick out as a long spike.
        edges.setStrokeJoin(Paint.Join.BEVEL);
        edges.setStrokeWidth(STROKE_WIDTH);
        edges.setStyle(Paint.Style.STROKE);
        
        houseWalls = new Paint();
        // Opaque greys: alpha 255 and equal red, green and blue. Lower channel values are darker,
        // so houseWalls (212) is the lightest fill and darkgrey (82) the darkest.
        houseWalls.setARGB(255, 212, 212, 212);
        houseWalls.setStyle(Paint.Style.FILL);
        
        houseSide = new Paint();
        houseSide.setARGB(255, 186, 186, 186);
        houseSide.setStyle(Paint.Style.FILL);
        
        darkgrey = new Paint();
        darkgrey.setARGB(255, 82, 82, 82);
        darkgrey.setStyle(Paint.Style.FILL);

        lightgrey = new Paint();
        lightgrey.setARGB(255, 128, 128, 128);
        lightgrey.setStyle(Paint.Style.FILL);
        
        // Starts as the identity matrix; onDraw sets its scale before any path uses it.
        transform = new Matrix();

    }

    /**
     * Only the sizes of the two specs are read, not their modes, and no padding is taken off.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is always square, using the smaller side that the parent offers. For example, a
        // 720x1280 parent gives 720x720, which matches the square 300x300 picture.
        int smallestdimension = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

        Log.d("WH", "setting measurement: (" + smallestdimension + ", " + smallestdimension + ")");
        // onMeasure must end with setMeasuredDimension, or View throws IllegalStateException.
        setMeasuredDimension(smallestdimension, smallestdimension);

    }

    public WatermarkHouse(Context context) {
        super(context);
        init();
    }

    /**
     * Used when the view is inflated from XML. attrs are passed to View but not read here.
     */
    public WatermarkHouse(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * defStyleAttr is passed through to View unchanged; the paints set in init do not depend on
     * any style.
     */
    public WatermarkHouse(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
