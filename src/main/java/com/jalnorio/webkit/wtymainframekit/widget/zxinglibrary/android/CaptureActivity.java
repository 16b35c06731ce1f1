/*
 * Runs a QR scan from camera open to result. onCreate builds the preview surface and tip text and
 * sets the decode hints once. onResume opens the camera and starts the preview with this activity
 * as the preview callback, and each frame goes through decode until one yields text. The camera is
 * held only between onResume and onPause, and releaseCamera nulls it, so the other methods check
 * for null. The done flag stops later frames from producing a second result once finish has been
 * called.
 */
package com.jalnorio.webkit.wtymainframekit.widget.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.jalnorio.webkit.wtymainframekit.widget.zxinglibrary.common.Constant;

import java.io.IOException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR scanner: shows the camera preview and decodes its frames with zxing; the first code found is
 * returned as Constant.CODED_CONTENT (RESULT_OK). Frames without a code are skipped; back
 * cancels.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    private SurfaceView surfaceView;
    private TextView tipView;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hints are set once and reused by decodeWithState on every frame. Limiting the
        // formats to QR keeps the reader from trying other barcode types.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(this);
        root.addView(surfaceView);
        tipView = new TextView(this);
        tipView.setText("将二维码放入框内，即可自动扫描");
        tipView.setTextColor(Color.WHITE);
        tipView.setGravity(Gravity.CENTER);
        root.addView(tipView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            tipView.setText("打开相机失败");
            return;
        }
        camera.setPreviewCallback(this);
        surfaceView.getHolder().addCallback(this);
        // The preview is started both here and in surfaceCreated, so it begins whether or not the
        // surface already exists at resume.
        startPreview(surfaceView.getHolder());
    }

    public Camera getCamera() {
        return camera;
    }

    private void startPreview(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // A failed setPreviewDisplay is only logged; startPreview still runs.
            e.printStackTrace();
        }
        camera.startPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames keep arriving until onPause releases the camera, so done drops those that come
        // after the first result.
        if (done || data == null || cam == null) {
            return;
        }
        // The preview size is read from the camera on each frame, so the buffer is decoded at its
        // real dimensions.
        Camera.Size size = cam.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text != null) {
            done = true;
            Intent intent = new Intent();
            intent.putExtra(Constant.CODED_CONTENT, text);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Text of the QR code in an NV21 frame of width x height, null when it holds none.
     */
    public String decode(byte[] data, int width, int height) {
        // Only the luminance plane of width * height bytes is read. A 640 x 480 frame needs at
        // least 307200 bytes, while a full NV21 frame of that size is 460800.
        if (data.length < width * height) {
            return null;
        }
        LuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        } finally {
            // reset runs on every path, so no state from this frame carries over to the next.
            reader.reset();
        }
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    private void releaseCamera() {
        if (camera != null) {
            // Clearing the callback first stops frames from arriving for a camera that is about to
            // be released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
