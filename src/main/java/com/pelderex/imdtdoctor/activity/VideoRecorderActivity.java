/*
 * The camera opens and starts its preview when the surface is created, and a recording borrows
 * that camera through MediaRecorder. Either the button or the 10-second limit calls stopRecord,
 * which sets the result and finishes. release frees the recorder and then the camera, and it also
 * runs on pause and on surface destruction, so it must stay harmless when called twice. mRecorder
 * being non-null is what marks a recording in progress.
 */
package com.pelderex.imdtdoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderex.imdtdoctor.R;

import java.io.File;

/**
 * Records a video of at most 10 seconds from the camera into the app's files. The shoot button
 * starts and stops it; the result carries the file as "videopath".
 */
public class VideoRecorderActivity extends Activity implements SurfaceHolder.Callback {
	/**
	 * In milliseconds, so 10000 is 10 seconds.
	 */
	private static final int MAX_DURATION = 10000;
	private Camera mCamera;
	private MediaRecorder mRecorder;
	private SurfaceHolder mHolder;
	private TextView shootButton;
	private File mFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_recorder);
		mHolder = ((SurfaceView) findViewById(R.id.surface_view)).getHolder();
		// The camera is opened only in surfaceCreated, so nothing can record before the preview
		// surface exists.
		mHolder.addCallback(this);
		shootButton = (TextView) findViewById(R.id.shoot_button);
		shootButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mRecorder doubles as the recording flag: startRecord sets it and release clears
				// it to null.
				if (mRecorder == null) {
					startRecord();
				} else {
					stopRecord();
				}
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();
			// Turns the preview a quarter turn for portrait; setOrientationHint(90) does the same
			// for the saved file.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			Log.e("camera", "open fail", e);
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			// Finishing without setResult returns RESULT_CANCELED to the caller.
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		release();
	}

	private void startRecord() {
		// The camera may have failed to open or been released by onPause.
		if (mCamera == null) {
			return;
		}
		// Named by the start time in milliseconds, so each take gets its own file.
		mFile = new File(getFilesDir(), System.currentTimeMillis() + ".mp4");
		// MediaRecorder needs the camera unlocked before setCamera.
		mCamera.unlock();
		mRecorder = new MediaRecorder();
		mRecorder.setCamera(mCamera);
		// MediaRecorder needs sources before the output format, and the format before the encoders
		// and output file; reordering these calls throws IllegalStateException.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mRecorder.setOrientationHint(90);
		mRecorder.setMaxDuration(MAX_DURATION);
		mRecorder.setOutputFile(mFile.getPath());
		mRecorder.setPreviewDisplay(mHolder.getSurface());
		mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				// Recording stops on its own when the 10-second limit is reached.
				if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
					stopRecord();
				}
			}
		});
		try {
			mRecorder.prepare();
			mRecorder.start();
			shootButton.setText("停止");
		} catch (Exception e) {
			Log.e("recorder", "start fail", e);
			Toast.makeText(this, "无法录制视频", Toast.LENGTH_SHORT).show();
			// release frees the half-built recorder and the camera, and finishing without a result
			// cancels.
			release();
			finish();
		}
	}

	private void stopRecord() {
		try {
			mRecorder.stop();
			// The path is returned only after stop succeeds.
			setResult(RESULT_OK, new Intent().putExtra("videopath", mFile.getPath()));
		} catch (RuntimeException e) {
			Log.e("recorder", "stop fail", e);
			// stop throws when no valid data was captured, as with a very short take, and the
			// result is then left unset.
			Toast.makeText(this, "录制时间太短", Toast.LENGTH_SHORT).show();
		}
		release();
		finish();
	}

	private void release() {
		if (mRecorder != null) {
			// The recorder goes before the camera because the recorder was given the camera in
			// setCamera.
			mRecorder.release();
			mRecorder = null;
		}
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A take still in progress is released without stop, so no videopath is returned.
		release();
	}
}
