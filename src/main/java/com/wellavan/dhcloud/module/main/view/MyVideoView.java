/*
 * Composite view that inflates a layout holding a VideoView, a cover image, a large play button
 * and a control bar with play/pause, seek bar, times and a full-screen toggle. setVideoPath loads
 * the source and builds the cover, and the play controls stay inert until onPrepared sets prepared
 * and sizes the seek bar to the duration in milliseconds. While active, progressUpdater reposts
 * itself every 500 ms on the shared handler to move the seek bar and the current time text. Pause,
 * completion and detach each remove it again. The full-screen button opens VideoPlayActivity with
 * the path, or, once setFullScreen was called, finishes that activity.
 */
package com.wellavan.dhcloud.module.main.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.glide.GlideHelper;
import com.wellavan.dhcloud.module.main.VideoPlayActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * 自定义视频控件
 */
public class MyVideoView extends RelativeLayout {
	private ImageView coverImage;
	private VideoView videoView;
	private ImageView playButton;
	private ImageView playPauseButton;
	private ImageView fullScreenButton;
	private SeekBar progressBar;
	private TextView durationText;
	private TextView currentTimeText;
	/**
	 * Hidden until playback starts and hidden again on completion or resetView, while the cover
	 * and play button take its place.
	 */
	private LinearLayout controlBar;
	/**
	 * Kept from initViews for Glide loading and the default drawable in setVideoPath.
	 */
	private Context context;
	/**
	 * 播放资源 url
	 */
	private String videoPath;
	/**
	 * 播放器是否已经准备完毕
	 */
	private boolean prepared = false;
	/**
	 * 是否正在全屏模式下
	 */
	private boolean fullScreen = false;
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * builds this view, and progressUpdater runs there.
	 */
	private Handler handler = new Handler();

	/**
	 * Each constructor ends in initViews, so all child views and listeners exist before any other
	 * method can be called.
	 */
	public MyVideoView(Context context) {
		super(context);
		initViews(context);
	}

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	/**
	 * Every run reads the position in milliseconds into the seek bar and time text; at 65000 ms
	 * the text becomes "01:05".
	 */
	private Runnable progressUpdater = new Runnable() {
		public void run() {
			if (videoView.isPlaying()) {
				int currentPosition = videoView.getCurrentPosition();
				progressBar.setProgress(currentPosition);
				currentTimeText.setText(time(currentPosition));
			}
			// The repost sits outside the if, so the loop keeps running even when not playing;
			// only removeCallbacks stops it.
			handler.postDelayed(progressUpdater, 500);
		}
	};

	/**
	 * 转换时间(毫秒转 mm:ss 字符串)
	 * @param millisecond 视频时间的毫秒数
	 * @return String
	 */
	protected String time(long millisecond) {
		// Formatting in UTC makes the Date read as elapsed time from the epoch; mm wraps at an
		// hour, so 3725000 ms (62 min 5 s) shows "02:05".
		DateFormat formatter = new SimpleDateFormat("mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millisecond);
		return formatter.format(calendar.getTime());
	}

	/**
	 * 初始化界面视图
	 * @param context Context
	 */
	private void initViews(Context context) {
		this.context = context;
		// Inflated with a null root, so the layout's own root params are not applied; MATCH_PARENT
		// params are supplied on addView instead.
		View view = View.inflate(getContext(), R.layout.myvideo_layout, null);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(view, layoutParams);
		videoView = (VideoView) view.findViewById(R.id.videoview);
		coverImage = (ImageView) view.findViewById(R.id.cover_imageview);
		controlBar = (LinearLayout) view.findViewById(R.id.video_controlbar);
		playPauseButton = (ImageView) view.findViewById(R.id.playpause_button);
		// Toggles playback: pausing stops the progress loop, and starting posts it with no delay;
		// selected is true only while playing.
		playPauseButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (videoView.isPlaying()) {
					videoView.pause();
					handler.removeCallbacks(progressUpdater);
					playPauseButton.setSelected(false);
				} else {
					handler.postDelayed(progressUpdater, 0);
					videoView.start();
					playPauseButton.setSelected(true);
				}
			}
		});

		fullScreenButton = (ImageView) view.findViewById(R.id.fullscreen_button);
		fullScreenButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (fullScreen) {
					// Uses the context captured from initViews; if it is not a VideoPlayActivity,
					// the click does nothing.
					if (context instanceof VideoPlayActivity) {
						((VideoPlayActivity) context).finish();
					}
				} else {
					launchVideoPlayActivity();
				}
			}
		});
		progressBar = (SeekBar) view.findViewById(R.id.progressbar);
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// The seek is applied only when the thumb is released, since onProgressChanged ignores
			// dragging; the seek bar units are milliseconds.
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				videoView.seekTo(progress);
				currentTimeText.setText(time(progress));
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
		durationText = (TextView) view.findViewById(R.id.duration_textview);
		currentTimeText = (TextView) view.findViewById(R.id.currenttime_textview);
		playButton = (ImageView) view.findViewById(R.id.play_button);
		// Stays disabled until onPrepared enables it.
		playButton.setEnabled(false);
		playButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!prepared) {
					Toast.makeText(getContext(), "玩命加载中,请稍后...", Toast.LENGTH_SHORT).show();
					return;
				}
				coverImage.setVisibility(GONE);
				playButton.setVisibility(GONE);
				controlBar.setVisibility(VISIBLE);
				playPauseButton.setSelected(true);
				handler.postDelayed(progressUpdater, 0);
				// Resumes from the seek bar position, so playing after a seek or resetView
				// continues there; after completion it is 0.
				videoView.seekTo(progressBar.getProgress());
				videoView.start();
			}
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer player) {
				// A 90000 ms video sets the seek bar max to 90000 and the duration text to
				// "01:30".
				prepared = true;
				playButton.setEnabled(true);
				durationText.setText(time(videoView.getDuration()));
				progressBar.setMax(videoView.getDuration());
				// Returning true marks every info event as handled, and nothing else is done with
				// it.
				player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						return true;
					}
				});
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				coverImage.setVisibility(VISIBLE);
				playButton.setVisibility(VISIBLE);
				controlBar.setVisibility(GONE);
				// Rewinds the seek bar so the next play starts from zero; the progress loop stops
				// until the next play starts it again.
				handler.removeCallbacks(progressUpdater);
				// Resetting the bar and text to 0 makes the next play button press seek to the
				// start.
				progressBar.setProgress(0);
				currentTimeText.setText(time(0));
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true tells VideoView the error is handled, so it shows no error dialog
				// of its own.
				videoView.stopPlayback();
				return true;
			}
		});
	}

	/**
	 * Does nothing before preparation or while already playing; otherwise it seeks only for a
	 * nonzero position, starts, and swaps the cover for the control bar.
	 */
	public void play() {
		if (!prepared)
			return;
		if (!videoView.isPlaying()) {
			int progress = progressBar.getProgress();
			if (progress > 0) {
				videoView.seekTo(progress);
			}
			videoView.start();
			handler.postDelayed(progressUpdater, 0);
			playPauseButton.setSelected(true);

			coverImage.setVisibility(GONE);
			playButton.setVisibility(GONE);
			controlBar.setVisibility(VISIBLE);
		}
	}

	/**
	 * Pauses only if prepared and playing, but always restores the cover; the seek bar keeps its
	 * position, so a later play resumes there.
	 */
	public void resetView() {
		if (prepared && videoView.isPlaying()) {
			videoView.pause();
			handler.removeCallbacks(progressUpdater);
			playPauseButton.setSelected(false);
		}

		coverImage.setVisibility(VISIBLE);
		playButton.setVisibility(VISIBLE);
		controlBar.setVisibility(GONE);
	}

	/**
	 * Marks this view as the one inside the full-screen activity, which switches the full-screen
	 * button from launching to finishing.
	 */
	public void setFullScreen() {
		fullScreen = true;
		fullScreenButton.setSelected(true);
	}

	/**
	 * Sets the player source, then builds the cover from an early frame; any failure while reading
	 * the frame falls back to the default drawable.
	 */
	public void setVideoPath(String videoFilePathOrURL) {
		videoPath = videoFilePathOrURL;
		videoView.setVideoPath(videoFilePathOrURL);
		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		try {
			mediaMetadataRetriever.setDataSource(videoFilePathOrURL, new HashMap<String, String>());
			// The time is in microseconds, and OPTION_CLOSEST_SYNC picks the sync frame nearest to
			// 1 µs.
			Bitmap bmp = mediaMetadataRetriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			BitmapDrawable drawable = new BitmapDrawable(getResources(), bmp);
			coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			RequestOptions options = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(8));
			// Center-cropped with 8 px rounded corners; if Glide fails, the default video drawable
			// is shown.
			GlideHelper.with(context).load(drawable).error(ContextCompat.getDrawable(context, R.drawable.home_vedio_default)).apply(options).into(coverImage);
		} catch (Exception e) {
			// The frame could not be read, so the default video drawable is shown instead.
			coverImage.setImageResource(R.drawable.home_vedio_default);
		} finally {
			// Release failures are ignored so that releasing never throws from here.
			try {
				mediaMetadataRetriever.release();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the progress loop that onDetachedFromWindow stopped, if playback went on.
		if (videoView.isPlaying()) {
			handler.post(progressUpdater);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removed before detaching so the loop no longer posts or touches views;
		// onAttachedToWindow restarts it if playback continued.
		handler.removeCallbacks(progressUpdater);
		super.onDetachedFromWindow();
	}

	/**
	 * 启动全屏播放activity
	 */
	private void launchVideoPlayActivity() {
		Intent intent = new Intent(getContext(), VideoPlayActivity.class);
		// Passes the path under the key "videoUrl"; this view keeps its own state and playback
		// unchanged.
		intent.putExtra("videoUrl", this.videoPath);
		getContext().startActivity(intent);
	}
}
