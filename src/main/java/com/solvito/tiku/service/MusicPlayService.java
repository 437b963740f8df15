/*
 * Plays one audio source at a time in a background service driven by broadcasts, and reports its
 * state back by broadcast. InnerReceiver turns PLAY, PAUSE, STOP, SEEKTO and PLAY_STOP_SERVICE
 * intents into play, pause, stop, seekTo and stopSelf. A worker thread sends the playback position
 * once a second while the player is playing, and otherwise waits on its own monitor. play, seekTo
 * after a pause, onPrepared and onDestroy notify that monitor so the worker checks the player
 * again. The buffering percent is stored and keeps seeks on remote sources within the buffered
 * range.
 */
package com.solvito.tiku.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Build;
import android.os.IBinder;

public class MusicPlayService extends Service {
	/** 播放音频以一定间隔发送一次进度信息的广播 */

	private MediaPlayer player;

	private InnerReceiver receiver;
	/**
	 * Cleared on PLAY_STOP_SERVICE and in onDestroy to end the worker's reporting loop; isLooper
	 * ends its outer loop.
	 */
	private boolean needUpdate;
	private boolean isLooper;
	/**
	 * True only after pause actually paused a playing player; it lets play resume in place instead
	 * of reloading, and lets seekTo restart playback.
	 */
	private boolean isPause;

	private Thread workThread;
	/**
	 * Latest buffering percent, from 0 to 100, reset to 0 on each new load.
	 */
	private int currentPrecent = 0;
	private String currentPath = "";
	private int totalDuration = 0;
	/**
	 * Set from the fromanaly extra of a new PLAY; in this mode totalDuration and startMills come
	 * from the intent, and playback starts at startMills.
	 */
	private boolean isFromAnaly = false;
	private int startMills = 0;

	/**
	 * With newMedia false and a paused player, playback resumes in place; otherwise the player is
	 * reset and loaded from currentPath. An empty path returns right after the reset, without
	 * clearing isPause or waking the worker.
	 */
	public void play(boolean newMedia) {
		if (isPause && !newMedia) {
			player.start();
		} else {
			try {
				player.reset();
				if (currentPath.equals(""))
					return;
				currentPrecent = 0;
				player.setDataSource(currentPath);
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// Paths containing "http" (http and https streams) are prepared asynchronously and
				// started in onPrepared.
				// Any other path is prepared and started right here.
				if (currentPath.contains("http")) {
					player.prepareAsync();
				} else {
					player.prepare();
					player.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		isPause = false;
		// notify needs the monitor of workThread, which is the same object the worker waits on, so
		// it checks the player again and resumes sending progress.
		synchronized (workThread) {
			try {
				workThread.notify();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void pause() {

		if (player.isPlaying()) {
			player.pause();
			isPause = true;
		}
	}

	public void stop() {
		player.stop();
		isPause = false;
	}

	public void seekTo(int time) {

		// On a stream only the buffered share of the length can be sought: a totalDuration of
		// 200000 ms at 40 percent allows targets below 80000 ms.
		int reachableLength = totalDuration * currentPrecent / 100;
		int fullLength = totalDuration;
		if (isFromAnaly){
			// In fromanaly mode the length counts from 0 up past the start offset, so startMills
			// 30000 and duration 60000 give a limit of 90000 ms.
			reachableLength = (totalDuration + startMills) * currentPrecent / 100;
			fullLength = totalDuration + startMills;
		}
		// Paths without http are fully available, so only the full length limits the seek.
		if (!currentPath.contains("http")) {
			reachableLength = fullLength;
		}

		// Targets outside the range are ignored without any broadcast.
		if (time >= 0 && time < fullLength && time < reachableLength) {
			player.seekTo(time);
			if (isPause) {
				player.start();
				isPause = false;
				synchronized (workThread) {
					try {
						workThread.notify();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isPause = false;
		player = new MediaPlayer();

		player.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Intent broadcast = new Intent("com.solvito.jiaoshiZP.tiku.action.PLAY_STATE");
				broadcast.putExtra("playState", 4);
				sendBroadcast(broadcast);
			}
		});

		player.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				switch (what) {
					case MediaPlayer.MEDIA_ERROR_UNKNOWN:
						break;
					case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
						break;
				}
				return false;
			}
		});

		player.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (isFromAnaly){
					// In fromanaly mode totalDuration keeps the value from the intent and playback
					// begins at startMills; otherwise the real duration is read here and broadcast
					// as playduration.
					player.seekTo(startMills);
				}else {
					totalDuration = player.getDuration();
				}

				player.start();
				synchronized (workThread) {
					try {
						workThread.notify();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Intent broadcast = new Intent("com.solvito.jiaoshiZP.tiku.action.PLAY_STATE");
				broadcast.putExtra("playState", 1);
				if (!isFromAnaly){
					broadcast.putExtra("playduration", totalDuration);
				}
				sendBroadcast(broadcast);
			}
		});

		player.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// Stored for the range check in seekTo and forwarded as secondaryProgress.
				currentPrecent = percent;
				Intent msg = new Intent(
						"com.solvito.jiaoshiZP.tiku.action.CURRENT_MUSIC_CHANGED");
				msg.putExtra("secondaryProgress", percent);
				sendBroadcast(msg);
			}
		});

		needUpdate = true;
		isLooper = true;
		workThread = new Thread() {
			@Override
			public void run() {
				// The outer loop runs until onDestroy clears isLooper; the inner loop sends the
				// position every 1000 ms while the player is playing.
				while (isLooper) {
					while (needUpdate && player.isPlaying()) {
						Intent msg = new Intent(
								"com.solvito.jiaoshiZP.tiku.action.PLAY_UPDATE_PROGRESS");
						msg.putExtra("currentProgress",
								player.getCurrentPosition());
						sendBroadcast(msg);
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					synchronized (this) {
						try {
							// Checking isLooper inside the monitor lets the thread end instead of
							// waiting once onDestroy has cleared it.
							if (isLooper)
								wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};

		workThread.start();
		receiver = new InnerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solvito.jiaoshiZP.tiku.action.PAUSE");
		filter.addAction("com.solvito.jiaoshiZP.tiku.action.STOP");
		filter.addAction("com.solvito.jiaoshiZP.tiku.action.PLAY");
		filter.addAction("com.solvito.jiaoshiZP.tiku.action.SEEKTO");
		filter.addAction("com.solvito.jiaoshiZP.tiku.action.PLAY_STOP_SERVICE");
		filter.addAction("com.solvito.jiaoshiZP.tiku.action.ACTIVITY_STARTED");
		filter.addAction("com.solvito.jiaoshiZP.tiku.action.ACTIVITY_STOP");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// Before Android 13, a sender must hold the app's signature permission.
			registerReceiver(receiver, filter,
					"com.solvito.jiaoshiZP.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The flags are cleared before the notify, so the woken worker leaves both loops and the
		// thread ends.
		isLooper = false;
		needUpdate = false;
		isPause = false;
		synchronized (workThread) {
			try {
				workThread.notify();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		player.release();
		unregisterReceiver(receiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private class InnerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.solvito.jiaoshiZP.tiku.action.PLAY".equals(action)) {
				// newmedia defaults to true, so a PLAY without that extra always reloads;
				// newmediapath then replaces currentPath.
				boolean newMedia = intent.getBooleanExtra("newmedia", true);
				if (newMedia)
					player.reset();
				if (newMedia) {
					currentPath = intent.getStringExtra("newmediapath");
					isFromAnaly = intent.getBooleanExtra("fromanaly", false);

					if (isFromAnaly) {
						currentPath = intent.getStringExtra("newmediapath");
						totalDuration = intent.getIntExtra("playduration", 0);
						startMills = intent.getIntExtra("playstartmills", 0);
					}
				}
				play(newMedia);
			} else if ("com.solvito.jiaoshiZP.tiku.action.PAUSE".equals(action)) {
				pause();
			} else if ("com.solvito.jiaoshiZP.tiku.action.STOP".equals(action)) {
				stop();
			} else if ("com.solvito.jiaoshiZP.tiku.action.SEEKTO".equals(action)) {
				int progress = intent.getIntExtra("currentProgress", 0);
				seekTo(progress);
			} else if ("com.solvito.jiaoshiZP.tiku.action.PLAY_STOP_SERVICE".equals(action)) {
				// Stops progress reporting before the service shuts down; onDestroy then ends the
				// worker thread.
				needUpdate = false;
				stopSelf();
			}

		}
	}

}
