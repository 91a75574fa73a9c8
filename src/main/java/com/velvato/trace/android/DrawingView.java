/*
 * A touch-driven painting view that keeps the user's strokes in an offscreen ARGB bitmap
 * (canvasBitmap, drawn into through drawCanvas), composites them over an optional fitted
 * background image, and offers solid strokes, spray, erasing, bucket fill and pan/zoom.
 * onSizeChanged must run before any drawing or touch handling, because it loads the drawing saved
 * as img.png in the files directory (or makes a blank one) and creates drawCanvas. onTouchEvent
 * maps screen points back through the same scale and translate that zoomOnDraw applies, then moves
 * the detail pen, picks a colour or paints into canvasBitmap. onDraw paints the background, the
 * bitmap, the live solid path and the pen. A one-step undo snapshot is taken on each touch down
 * outside zoom mode and reported to the listener.
 */
package com.velvato.trace.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.google.firebase.crash.FirebaseCrash;
import com.threekkapps.library.bitmap.JniBitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DrawingView extends View {

    /**
     * Solid builds drawPath and commits it on release; eraser paints with the CLEAR xfermode set
     * in setMode; spray scatters dots; bucket flood-fills; zoom sends touches to pan and pinch
     * handling.
     */
    public enum Mode {
        solid, spray, eraser, zoom, bucket
    }

    /**
     * Alpha out of 255 (about two thirds opaque), used for canvasPaint and for the live path while
     * transparentDraw is on.
     */
    private static final int drawTransparecy = 170;

    /**
     * Set on touch down: drawing when the touch hit the upper 80% of the pen rectangle, moving
     * when it hit the lower 20%; both are cleared on touch up.
     */
    boolean isDetailPenDrawing;
    boolean isDetailPenMoving;
    /**
     * Vertical gap between the touch and the pen point captured at touch down, so the pen keeps
     * its place under the finger instead of jumping; reset to 0 on up.
     */
    float detailPenDrawOffsetY;


    private DrawViewListener listener;

    private Path drawPath;
    private Paint drawPaint, canvasPaint, detailPenPaint;
    private int paintColor = Color.BLACK;
    /**
     * Stored as 0-255; getPaintAlpha and setPaintAlpha convert to and from a 0-100 percentage.
     */
    private int paintAlpha = 255;
    public Mode mode = Mode.solid;
    private Canvas drawCanvas;
    private Bitmap canvasBitmap, backgroundBitmap, bitmap;
    /**
     * brushSize is in pixels, while lastBrushSize keeps the dp value as passed to setBrushSize.
     */
    private float brushSize;
    private float lastBrushSize;
    private boolean transparentDraw;
    private boolean bgImageVisible = true;
    float sprayDotSize;
    /**
     * Last pan touch in unscaled units, so the difference between moves gives the translation
     * delta.
     */
    private float mLastTouchX;
    private float mLastTouchY;
    private float mPosX;
    private float mPosY;
    /**
     * Kept between 1 and 10 by the scale listener and addZoom.
     */
    private float mScaleFactor = 1.0f;

    /**
     * Top-centre of the detail pen rectangle in drawing coordinates; this is also the point
     * painted from while the pen draws.
     */
    float detailPenPointX = 100;
    float detailPenPointY = 100;

    RectF detailPenRect = new RectF();
    private Bitmap detailPen;

    public boolean isBgImageVisible() {
        return bgImageVisible;
    }

    public int getPaintColor() {
        return paintColor;
    }

    public void setBgImageVisible(boolean bgImageVisible) {
        this.bgImageVisible = bgImageVisible;
        invalidate();
    }

    public boolean isTransparentDraw() {

        return transparentDraw;
    }

    public void setTransparentDraw(boolean transparentDraw) {
        this.transparentDraw = transparentDraw;
        // Only changes how the bitmap is shown in onDraw; the stored pixels keep their alpha.
        canvasPaint.setAlpha(this.transparentDraw ? drawTransparecy : 255);
        invalidate();
    }

    /**
     * Null means nothing to undo. Set to a copy of canvasBitmap at touch down, and to the view's
     * drawing cache in onDraw when makeUndo is set.
     */
    Bitmap undo;


    /**
     * Only one level is kept: after restoring, the snapshot is dropped and the listener told undo
     * is unavailable.
     */
    public void undo() {
        if (undo != null) {
            // Drawn without the pen's paint, so neither its alpha nor the eraser's CLEAR mode
            // changes the snapshot.
            drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            drawCanvas.drawBitmap(undo, 0, 0, null);

            invalidate();
            undo = null;
            if (listener != null) listener.onUndoAvailable(false);
        }

    }

    public void setListener(DrawViewListener listener) {
        this.listener = listener;
    }

    //0-none, 1-background image
    int pickColorMode;
    private ScaleGestureDetector mScaleDetector;
    GameLogic game;
    boolean makeUndo;

    public void enableColorPick() {
        this.pickColorMode = PICK_MODE_BG;
    }

    public static final int PICK_MODE_NONE = 0;
    public static final int PICK_MODE_BG = 1;
    public static final int PICK_MODE_DRAW = 2;


    /**
     * The software layer keeps rendering on the CPU path where BlurMaskFilter applies; the drawing
     * cache is enabled because onDraw reads it for undo.
     */
    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setupDrawing();
        game = new GameLogic(getContext());

        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        setDrawingCacheEnabled(true);
    }

    /**
     * drawPaint is configured before it is copied, so detailPenPaint inherits its colour and
     * anti-aliasing but fills instead of stroking; setBrushSize(2) gives a 2 dp stroke.
     */
    private void setupDrawing() {
        drawPath = new Path();
        drawPaint = new Paint();


        drawPaint.setColor(paintColor);
        drawPaint.setAntiAlias(true);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        setBrushSize(2);

        detailPenPaint = new Paint(drawPaint);
        detailPenPaint.setStyle(Paint.Style.FILL);


        canvasPaint = new Paint(Paint.DITHER_FLAG);
        sprayDotSize = 1;
        detailPen = BitmapFactory.decodeResource(this.getResources(), R.drawable.detailpen);

    }

    /**
     * Doubles the sample size while the halved image still covers the request. Example: 4000x3000
     * for 800x600 gives halves 2000x1500, then 2 (1000x750 still covers), then 4, and stops
     * because 500 is less than 800, so the decode is 1000x750. With a zero request the loop always
     * holds, so the guard past 1024 returns 1.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;


            while (((halfHeight / inSampleSize) >= reqHeight)
                    && ((halfWidth / inSampleSize) >= reqWidth)) {
                inSampleSize *= 2;

                if (inSampleSize > 1024) {
                    return 1;
                }

            }

        }

        return inSampleSize;
    }

    String bgBitmapInfo = "";

    /**
     * Null or empty path returns null. The first pass reads only the dimensions, the second
     * decodes subsampled and mutable.
     */
    public static Bitmap decodeBitmap(String path, int w, int h) {
        Bitmap b = null;
        if (path != null && !path.isEmpty()) {

            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            // Calculate inSampleSize
            options.inSampleSize = DrawingView.calculateInSampleSize(options, w, h);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            options.inMutable = true;
            b = BitmapFactory.decodeFile(path, options);
        }

        return b;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {

            if (w == 0) {
                w = (oldw != 0) ? oldw : 800;
            }
            if (h == 0) {
                h = (oldh != 0) ? oldh : 600;
            }
            setBackgroundBitmapPath(game.getImagePath(), w, h);
            canvasBitmap = load(getContext().getFilesDir() + "/img.png");

            if (canvasBitmap == null) {
                canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            } else {
                //sprav velkost
                if (canvasBitmap.getWidth() != w || canvasBitmap.getHeight() != h) {
                    float r = calculateRatio(w, h, canvasBitmap.getWidth(), canvasBitmap.getHeight());
                    try {
                        canvasBitmap = Bitmap.createScaledBitmap(canvasBitmap, (int) (r * canvasBitmap.getWidth()), (int) (r * canvasBitmap.getHeight()), false);
                    } catch (Exception e) {
                        FirebaseCrash.log("r " + r + " w" + canvasBitmap.getWidth() + "h " + canvasBitmap.getHeight());
                    }
                }
            }
            drawCanvas = new Canvas(canvasBitmap);
            // The pen is capped at a quarter of the canvas height and its width scaled to match.
            // Example: a 100x400 pen on a 1000-high canvas gets height min(400, 250) = 250 and
            // width 250/400*100 = 62.5.
            float maxHeight = Math.min(detailPen.getHeight(), canvasBitmap.getHeight() / 4);

            detailPenHeight = maxHeight;
            detailPenWidth = detailPen.getHeight() > detailPenHeight ? (maxHeight / detailPen.getHeight() * detailPen.getWidth()) : detailPen.getWidth();


        }
    }

    float detailPenHeight, detailPenWidth;

    /**
     * Largest scale that fits the old size inside the new one. Example: 800x600 into 1080x1920
     * tries 1920/600 = 3.2, but 800*3.2 = 2560 exceeds 1080, so it uses 1080/800 = 1.35, giving
     * 1080x810.
     */
    float calculateRatio(int nw, int nh, int ow, int oh) {
        float ratio = nh / (oh + 0.0f);
        if (ow * ratio > nw)
            ratio = nw / (ow + 0.0f);
        return ratio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        zoomOnDraw(canvas);

        if (backgroundBitmap != null && bgImageVisible) {


            float bgRatio = calculateRatio(canvas.getWidth(), canvas.getHeight(), backgroundBitmap.getWidth(), backgroundBitmap.getHeight());

            canvas.drawBitmap(
                    backgroundBitmap, null,
                    new RectF(0,
                            0,
                            backgroundBitmap.getWidth() * bgRatio,
                            backgroundBitmap.getHeight() * bgRatio),
                    null);

        }
        // Reapplied every frame because setColorValue replaces the alpha with the colour's own.
        drawPaint.setAlpha(paintAlpha);
        canvas.drawBitmap(canvasBitmap, 0, 0, canvasPaint);

        // Only solid mode has a live path; eraser strokes are committed to the bitmap on every
        // move, so they already show.
        if (mode == Mode.solid) {
            if (transparentDraw) {
                drawPaint.setAlpha(drawTransparecy);
            }
            canvas.drawPath(drawPath, drawPaint);
            if (transparentDraw) {
                drawPaint.setAlpha(paintAlpha);
            }
        }

        if (mode != Mode.zoom)
            drawPen(canvas);

        canvas.restore();
        if (makeUndo) {
            // The cache holds the rendered view, including background and pen, not only
            // canvasBitmap.
            undo = getDrawingCache(true);
            makeUndo = false;
        }


    }


    float lastBlurValue = -1;
    PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    /**
     * Dividing by the zoom keeps the pen the same size on screen. Example: a 60x240 pen at zoom 2
     * is 30x120 in drawing coordinates. The same RectF is reused, so each call overwrites the
     * previous result.
     */
    private RectF getdetailPenRect() {

        float w = detailPenWidth / mScaleFactor;
        float h = detailPenHeight / mScaleFactor;
        float left = detailPenPointX - w / 2;
        float top = detailPenPointY;
        float rigth = detailPenPointX + w / 2;
        float bottom = detailPenPointY + h;
        detailPenRect.set(left, top, rigth, bottom);
        return detailPenRect;
    }

    private void drawPen(Canvas canvas) {

        RectF r = getdetailPenRect();

        canvas.drawBitmap(detailPen, null, getdetailPenRect(), null);

        // A disc at 70% of the pen height, half the pen width in radius, filled with the current
        // colour.
        canvas.drawCircle(detailPenPointX, detailPenPointY + r.height() * 0.7f, r.width() / 2, detailPenPaint);
    }


    public boolean onTouchEvent(MotionEvent event) {


        if (mode == Mode.zoom) {
            return zoomOnTouchEvent(event);
        }

        //get points
        float touchX = (event.getX() - scalePointX) / mScaleFactor;
        float touchY = (event.getY() - scalePointY) / mScaleFactor;

        touchX = touchX - mPosX + scalePointX;//cavas.translate
        touchY = touchY - mPosY + scalePointY;//cavas.translate


        // While the pen is in use, its point follows the touch minus the grab offset, then is
        // clamped so the pen rectangle stays inside the canvas; the clamped point becomes the
        // painting point.
        if (isDetailPenDrawing || isDetailPenMoving) {
            touchY = touchY - detailPenDrawOffsetY;

            detailPenPointX = touchX;
            detailPenPointY = touchY;

            RectF r = getdetailPenRect();

            if (r.left < 0) {
                touchX = r.width() / 2;
            }
            if (r.right > drawCanvas.getWidth()) {
                touchX = drawCanvas.getWidth() - r.width() / 2;
            }
            if (r.top < 0) {
                touchY = 0;
            }
            if (r.bottom > drawCanvas.getHeight()) {
                touchY = drawCanvas.getHeight() - detailPenDrawOffsetY;
            }

            detailPenPointX = touchX;
            detailPenPointY = touchY;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:


                // Taken before anything from this gesture is painted, so undo restores the state
                // before the touch.
                undo = canvasBitmap.copy(Bitmap.Config.ARGB_8888, false);
                if (listener != null) listener.onUndoAvailable(true);
                // A hit on the drawing part wins; only if it misses is the moving part tested.
                isDetailPenDrawing = isHitDetailPenDrawing(touchX, touchY, true);
                if (!isDetailPenDrawing)
                    isDetailPenMoving = isHitDetailPenDrawing(touchX, touchY, false);
                if (isDetailPenDrawing || isDetailPenMoving) {
                    detailPenDrawOffsetY = touchY - detailPenPointY;
                    touchY = touchY - detailPenDrawOffsetY;
                }


                // A pick is applied at the touch point and the same touch then goes on to paint
                // unless the pen is being moved.
                if (pickColorMode != PICK_MODE_NONE && !isDetailPenMoving) {
                    handleColorPick(pickColorMode, touchX, touchY);
                }
                if (isDetailPenMoving) {
                    // Moving the pen leaves the drawing as it is.
                } else if (mode == Mode.eraser) {

                    // Filling a circle with the CLEAR paint erases a dot even if the finger never
                    // moves.
                    drawPaint.setStyle(Paint.Style.FILL);
                    drawCanvas.drawCircle(touchX, touchY, brushSize / 2, drawPaint);
                    drawPaint.setStyle(Paint.Style.STROKE);
                    drawPath.moveTo(touchX, touchY);
                } else if (mode == Mode.spray) {
                    drawSpray(touchX, touchY);
                } else if (mode == Mode.bucket) {
                    JniBitmap.floodFill(canvasBitmap, (int) touchX, (int) touchY, paintColor, 0);
                } else if (mode == Mode.solid) {
                    drawPath.moveTo(touchX, touchY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDetailPenMoving) {
                    if (mode == Mode.eraser) {
                        // The cumulative eraser path is redrawn on every move; clearing an area
                        // twice leaves it the same, so the repeats do no harm. Solid only extends
                        // the path here and commits it on up.
                        drawPath.lineTo(touchX, touchY);
                        drawCanvas.drawPath(drawPath, drawPaint);
                    } else if (mode == Mode.spray) {
                        drawSpray(touchX, touchY);
                    } else if (mode == Mode.solid) {
                        drawPath.lineTo(touchX, touchY);
                    }

                }

                break;
            case MotionEvent.ACTION_UP:
                if (!isDetailPenMoving) {
                    if (mode == Mode.eraser) {
                        drawPath.lineTo(touchX, touchY);
                        drawCanvas.drawPath(drawPath, drawPaint);
                    } else if (mode == Mode.spray) {
                        drawSpray(touchX, touchY);
                    } else if (mode == Mode.solid) {
                        drawPath.lineTo(touchX, touchY);
                        drawCanvas.drawPath(drawPath, drawPaint);
                    }
                }

                // Clears the stroke and the pen state so the next touch down starts fresh.
                drawPath.reset();
                isDetailPenMoving = false;
                isDetailPenDrawing = false;
                detailPenDrawOffsetY = 0;
                break;
            default:
                // Other actions, such as cancel or extra pointers, are refused without redrawing.
                return false;
        }

        invalidate();

        return true;
    }

    /**
     * Maps drawing coordinates to background pixels by dividing by the fit ratio. Example: ratio
     * 1.35 and a touch at (270,135) read pixel (200,100). A point outside the background makes
     * getPixel throw, which is caught and logged; any other mode only resets.
     */
    private void handleColorPick(int pickColorMode, float touchX, float touchY) {
        if (pickColorMode == PICK_MODE_BG && backgroundBitmap != null) {
            try {
                float bgRatio = calculateRatio(canvasBitmap.getWidth(), canvasBitmap.getHeight(), backgroundBitmap.getWidth(), backgroundBitmap.getHeight());

                setColorValue(backgroundBitmap.getPixel((int) (touchX / bgRatio), (int) (touchY / bgRatio)));
                if (listener != null) listener.onColorPicked(paintColor);
            } catch (Exception e) {
                FirebaseCrash.log(e.getMessage());
            }
        }
        this.pickColorMode = PICK_MODE_NONE;
    }

    private boolean isHitDetailPenDrawing(float touchX, float touchY, boolean drawing) {
        RectF f = getdetailPenRect();
        if (!f.contains(touchX, touchY)) {
            return false;
        } else {
            RectF helper = new RectF(f.left, drawing ? f.top : f.top + f.height() * 0.8f, f.right, drawing ? f.bottom - f.height() * 0.2f : f.bottom);
            return helper.contains(touchX, touchY);
        }


    }

    /**
     * A value starting with "#" is parsed as a colour; anything else is looked up as a drawable
     * name and tiled as a shader over white paint, leaving paintColor and the pen disc unchanged.
     */
    public void setColor(String newColor) {
        //set color
        invalidate();
        if (newColor.startsWith("#"))

        {
            paintColor = Color.parseColor(newColor);
            drawPaint.setColor(paintColor);
            drawPaint.setShader(null);
            detailPenPaint.setColor(paintColor);
        } else {
            int patternID = getResources().getIdentifier(newColor, "drawable", getContext().getPackageName());
            Bitmap patternBMP = BitmapFactory.decodeResource(getResources(), patternID);
            BitmapShader patternBMPshader = new BitmapShader(patternBMP,
                    Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            drawPaint.setColor(0xffffffff);
            drawPaint.setShader(patternBMPshader);
        }
    }

    /**
     * Converts dp to pixels, e.g. 2 dp at density 3 is 6 px. The blur filter is not recomputed
     * here; setBrushBlur uses the stroke width current when it runs.
     */
    public void setBrushSize(float newSize) {

        lastBrushSize = newSize;
        float pixelAmount =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        newSize, getResources().getDisplayMetrics());
        brushSize = pixelAmount;
        drawPaint.setStrokeWidth(brushSize);
    }

    //blur of brush
    int blur;

    //blur value between 0-100
    public void setBrushBlur(int aBlur) {
        blur = aBlur;

        // Blur radius is a percentage of the stroke width, e.g. 50 on a 20 px stroke gives 10 px;
        // an unchanged value keeps the existing filter, and 0 removes it.
        float blurValue = (blur / 100.0f) * drawPaint.getStrokeWidth();
        if (lastBlurValue == blurValue) {
            //do nothing
        } else {
            lastBlurValue = blurValue;
            MaskFilter filter;
            if (blurValue > 0) {
                filter = new BlurMaskFilter(blurValue, BlurMaskFilter.Blur.NORMAL);
            } else {
                filter = null;
            }
            drawPaint.setMaskFilter(filter);
        }

    }

    //blur of brush
    public int getBrushBlur() {


        return blur;
    }

    public float getLastBrushSize() {
        return lastBrushSize;
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * The eraser needs CLEAR so its strokes make pixels transparent; resetting the path stops half
     * a stroke carrying into the new mode.
     */
    public void setMode(Mode newMode) {
        mode = newMode;

        if (mode == Mode.eraser) {

            drawPaint.setXfermode(porterDuffXfermode);
        } else {
            drawPaint.setXfermode(null);
        }
        drawPath.reset();


        if (listener != null) listener.onModeChanged();
        invalidate();
    }

    /**
     * Clears only the drawing; the background and the undo snapshot stay.
     */
    public void startNew() {
        drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    public int getPaintAlpha() {
        // Example: 170 gives 66.67, rounded to 67; setPaintAlpha(67) gives 170.85, rounded to 171,
        // so the round trip can drift by one.
        return Math.round((float) paintAlpha / 255 * 100);
    }

    public void setPaintAlpha(int newAlpha) {
        paintAlpha = Math.round((float) newAlpha / 100 * 255);
        // setColor resets alpha to the colour's own, so the alpha must be applied after it.
        drawPaint.setColor(paintColor);
        drawPaint.setAlpha(paintAlpha);
    }

    public void setBackgroundBitmapPath(String path) {
        setBackgroundBitmapPath(path, getWidth(), getHeight());
    }

    /**
     * The path is always stored in game. The path-plus-size key skips decoding when neither has
     * changed; a null path drops the background.
     */
    public void setBackgroundBitmapPath(String path, int w, int h) {
        game.setImagePath(path);
        if (path == null) {
            bgBitmapInfo = "";
            backgroundBitmap = null;
        } else {
            String newBgImageInfo = path + w + h;
            if (bgBitmapInfo.compareTo(newBgImageInfo) != 0) {
                bgBitmapInfo = newBgImageInfo;
                backgroundBitmap = decodeBitmap(path, w, h);
            }
        }
    }


    /**
     * A null bitmap writes nothing and still returns true; only an IOException returns false.
     */
    public boolean saveFile(Bitmap bmp, String fileName) {
        boolean result = true;

        if (bmp != null)
            try {
                File f = new File(fileName);
                FileOutputStream fos = new FileOutputStream(f);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);

                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            }

        return result;

    }

    /**
     * Returns null when the file is missing or unreadable, which onSizeChanged treats as a blank
     * canvas; mutable so drawCanvas can wrap it.
     */
    public Bitmap load(String fileName) {

        Bitmap bitmap = null;
        try {
            File f = new File(fileName);
            if (f.exists()) {
                FileInputStream fis = new FileInputStream(f);

                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;

                bitmap = BitmapFactory.decodeStream(fis, null, options);
                fis.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public void save() {

        // The same path onSizeChanged loads from, so the drawing survives a size change or
        // restart.
        saveFile(canvasBitmap, getContext().getFilesDir() + "/img.png");
    }

    /**
     * The cropped drawing goes over white so transparent pixels come out white in the shared PNG;
     * returns false if cropping yields null or saving fails.
     */
    public boolean saveForSharing(String path) {
        boolean result = false;

        Bitmap croppedBitmap = ImageUtil.removeMargins2(canvasBitmap, 0);
        if (croppedBitmap != null)
            try {
                Bitmap bmp = Bitmap.createBitmap(croppedBitmap.getWidth(), croppedBitmap.getHeight(), croppedBitmap.getConfig());
                Canvas canvas = new Canvas(bmp);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(croppedBitmap, 0, 0, null); //draw the original bitmap on the canvas
                result = saveFile(bmp, path);
            } catch (Exception e) {
                FirebaseCrash.report(e);
            }
        return result;
    }

    /**
     * The mask filter is removed and the stroke set to 1 px so the dots stay crisp single pixels;
     * style, width and filter are restored afterwards.
     */
    void drawSpray(float x, float y) {

        drawPaint.setStyle(Paint.Style.FILL);
        MaskFilter old = drawPaint.getMaskFilter();
        drawPaint.setMaskFilter(null);

        float radius = brushSize / 2;
        radius = Math.max(radius, 4);
        // Dot count grows with the spray area. Example: brushSize 20 gives radius 10 and
        // (int)314/30 = 10 dots; radius is at least 4, so at least 50/30 = 1 dot.
        int dotCount = (int) (radius * radius * 3.14) / 30;
        float swidth = drawPaint.getStrokeWidth();
        drawPaint.setStrokeWidth(1);

        float[] array = new float[dotCount * 2];
        for (int i = 0, counter = 0; i < dotCount; i++) {
            float angrad = (float) (Math.random() * 2 * 3.1415);

            // Two uniform values summed and folded back above 1 give density proportional to r,
            // which spreads the dots evenly over the disc's area instead of bunching them at the
            // centre.
            double r = Math.random() + Math.random();

            if (r > 1) {
                r = 2 - r;
            }
            r *= radius;
            double xx = (float) Math.sin(angrad) * r;
            double yy = (float) Math.cos(angrad) * r;
            array[counter++] = ((float) xx + x);
            array[counter++] = ((float) yy + y);
        }
        drawCanvas.drawPoints(array, drawPaint);

        drawPaint.setStrokeWidth(swidth);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setMaskFilter(old);
    }

    public void setColorValue(int argb) {
        //set color
        invalidate();
        paintColor = argb;
        drawPaint.setColor(paintColor);
        drawPaint.setShader(null);
        detailPenPaint.setColor(paintColor);
    }


    private Rect rect;

    /**
     * The save here is matched by the restore at the end of onDraw.
     */
    protected void zoomOnDraw(Canvas canvas) {
        // Save state; restored at the end of onDraw

        rect = canvas.getClipBounds();
        canvas.save();

        // Scale around the focus point
        canvas.scale(mScaleFactor, mScaleFactor, scalePointX, scalePointY);
        // Translate the canvas
        canvas.translate(mPosX, mPosY);
    }


    /**
     * Focus point of the last pinch; cX and cY keep the last zoom touch in drawing coordinates.
     */
    private float scalePointX, scalePointY;
    private float cX, cY;

    //zoom

    protected boolean zoomOnTouchEvent(MotionEvent ev) {

        // Let the ScaleGestureDetector inspect all events.
        mScaleDetector.onTouchEvent(ev);

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {

                float x = ((ev.getX() - scalePointX) / mScaleFactor);
                float y = ((ev.getY() - scalePointY) / mScaleFactor);

                cX = x - mPosX + scalePointX;
                cY = y - mPosY + scalePointY;
                mLastTouchX = x;
                mLastTouchY = y;
                break;
            }
            case MotionEvent.ACTION_MOVE: {

                // Only move if the ScaleGestureDetector isn't processing a gesture.
                float x = ((ev.getX() - scalePointX) / mScaleFactor);
                float y = ((ev.getY() - scalePointY) / mScaleFactor);

                cX = x - mPosX + scalePointX;
                cY = y - mPosY + scalePointY;

                if (!mScaleDetector.isInProgress()) {

                    final float dx = x - mLastTouchX;
                    final float dy = y - mLastTouchY;

                    mPosX += dx;
                    mPosY += dy;

                    // Only a lower bound is applied: the drawing may slide left or up until a
                    // fifth of its size over the zoom remains. Example: width 1000 at zoom 2 keeps
                    // 100, so mPosX stays at least -900.
                    float curpx = canvasBitmap.getWidth() / (mScaleFactor * 5);
                    float curpy = canvasBitmap.getHeight() / (mScaleFactor * 5);
                    Log.d("posun ", "1mPosX" + mPosX + "w" + canvasBitmap.getWidth() + "s" + mScaleFactor);
                    Log.d("posun ", "vypocet" + (canvasBitmap.getWidth() - curpx));
                    mPosX = Math.max(-(canvasBitmap.getWidth() - curpx), mPosX);
                    Log.d("posun ", "2mPosX" + mPosX);

                    Log.d("posun ", "3mPosX" + (mPosX));

                    mPosY = Math.max(-(canvasBitmap.getHeight() - curpy), mPosY);
                    invalidate();

                }

                mLastTouchX = x;
                mLastTouchY = y;
                break;
            }
            case MotionEvent.ACTION_UP: {

                if (!mScaleDetector.isInProgress()) {

                    float x = ((ev.getX() - scalePointX) / mScaleFactor);
                    float y = ((ev.getY() - scalePointY) / mScaleFactor);

                    cX = x - mPosX + scalePointX;
                    cY = y - mPosY + scalePointY;

                    invalidate();
                }
                // Reset so the next gesture starts from its own touch down.
                mLastTouchX = 0;
                mLastTouchY = 0;
                break;
            }

        }

        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // The factor accumulates across events and is clamped to 1..10, and the focus follows
            // the fingers.
            mScaleFactor *= detector.getScaleFactor();
            scalePointX = detector.getFocusX();
            scalePointY = detector.getFocusY();
            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(1.0f, Math.min(mScaleFactor, 10.0f));

            invalidate();

            return true;
        }
    }

    /**
     * Steps by 0.2 in either direction within 1..10; zooming out from 1.0 stays at 1.
     */
    public void addZoom(boolean sign) {
        float mult = sign ? 0.2f : -0.2f;
        mScaleFactor = Math.max(1f, Math.min(mScaleFactor + mult, 10.0f));
        invalidate();
    }
}
