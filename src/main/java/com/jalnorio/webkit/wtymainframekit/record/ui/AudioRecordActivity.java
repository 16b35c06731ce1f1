/*
 * Audio recorder screen built in code. Recording starts as soon as the activity is created, and a
 * one-second main-thread timer counts up and stops the recording at the limit. finishRecord stops
 * and releases the MediaRecorder and returns the file path with RESULT_OK. onBackPressed stops it,
 * deletes the file and returns RESULT_CANCELED. A failed start leaves the button in its start
 * state, so a tap tries again.
 */
package com.jalnorio.webkit.wtymainframekit.record.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnorio.webkit.wtymainframekit.record.util.StringUtil;

import java.io.File;
import java.io.IOException;

/**
 * Records from the microphone into an .amr file from the moment it opens (开始录音 starts again
 * after a failed start): 完成 or the limit of extra "maxRecordTime" (seconds, default 60) stops it
 * and returns the file path as StringUtil.AUDIO_CONTENT; back cancels and deletes the file.
 */
public class AudioRecordActivity extends Activity {
    public static final int DEFAULT_MAX_SECONDS = 60;
    private MediaRecorder recorder;
    private File file;
    private int maxSeconds = DEFAULT_MAX_SECONDS;
    private int seconds;
    private boolean recording;
    private TextView timeView;
    private Button button;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main thread once a second; at the limit it finishes instead of scheduling itself
     * again.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            seconds++;
            showTime();
            if (seconds >= maxSeconds) {
                finishRecord();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String max = getIntent().getStringExtra("maxRecordTime");
        if (!TextUtils.isEmpty(max)) {
            try {
                // Parsed as a double and then truncated: "30.9" gives 30, and "0.5" gives 0, which
                // is raised to 1. Non-numeric text restores the default of 60.
                maxSeconds = Math.max(1, (int) Double.parseDouble(max));
            } catch (NumberFormatException e) {
                maxSeconds = DEFAULT_MAX_SECONDS;
            }
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.WHITE);
        timeView = new TextView(this);
        timeView.setTextSize(32);
        timeView.setGravity(Gravity.CENTER);
        root.addView(timeView);
        button = new Button(this);
        button.setText("开始录音");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    finishRecord();
                } else {
                    startRecord();
                }
            }
        });
        root.addView(button);
        setContentView(root);
        // Shows "00:00" against the limit before recording begins.
        showTime();
        startRecord();
    }

    private void showTime() {
        // For example, seconds 75 and a limit of 90 show "01:15 / 01:30".
        timeView.setText(String.format("%02d:%02d / %02d:%02d", seconds / 60, seconds % 60, maxSeconds / 60, maxSeconds % 60));
    }

    private void startRecord() {
        // Prefers the app-specific external directory and falls back to internal storage; each
        // start uses a new timestamped file name.
        File dir = getExternalFilesDir("record");
        if (dir == null) {
            dir = new File(getFilesDir(), "record");
        }
        dir.mkdirs();
        file = new File(dir, "record_" + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            // MediaRecorder requires this order: source, format, encoder, output file, prepare,
            // start. Any other order throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            releaseRecorder();
            Toast.makeText(this, "录音失败", Toast.LENGTH_SHORT).show();
            return;
        }
        recording = true;
        seconds = 0;
        button.setText("完成");
        // The first tick comes one second after a successful start, with the count reset to 0.
        handler.postDelayed(tick, 1000);
    }

    private void finishRecord() {
        // Callbacks are removed before the check, so the timer stops even when nothing is
        // recording.
        handler.removeCallbacks(tick);
        if (!recording) {
            return;
        }
        recording = false;
        try {
            // stop throws RuntimeException when no valid audio was captured, for example when
            // stopped right after start. The exception is logged, and the path is still returned.
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        releaseRecorder();
        Intent data = new Intent();
        data.putExtra(StringUtil.AUDIO_CONTENT, file.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public void onBackPressed() {
        // When nothing is recording, back only returns RESULT_CANCELED; there is no file to
        // delete.
        if (recording) {
            handler.removeCallbacks(tick);
            recording = false;
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            releaseRecorder();
            file.delete();
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Releases the recorder when the activity is destroyed while it is still held.
        handler.removeCallbacks(tick);
        releaseRecorder();
        super.onDestroy();
    }
}
