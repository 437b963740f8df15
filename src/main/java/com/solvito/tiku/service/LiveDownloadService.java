/*
 * Runs a background service that drives a VodDownLoader queue of recorded live-lesson courseware,
 * keeps each download's state in the local database and broadcasts the whole queue to the UI. On
 * creation it queues again the entries that are active or waiting and registers a receiver for
 * add, delete, begin, stop and refresh actions. Downloader callbacks and receiver actions both end
 * in notifyData, which copies every queue entry into a serializable list and sends it with a
 * running index. onCreate has to run first, because the callbacks and the receiver use the
 * downloader and database helper it builds.
 */
package com.solvito.tiku.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.solvito.tiku.db.DatabaseUtil;
import com.solvito.tiku.json.LiveVod;
import com.solvito.tiku.live.vod.VodDownEntity;
import com.gensee.download.VodDownLoadEntity;
import com.gensee.download.VodDownLoadStatus;
import com.gensee.download.VodDownLoader;
import com.gensee.rtlib.ChatResource;
import com.gensee.utils.GenseeLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LiveDownloadService extends Service implements
		VodDownLoader.OnDownloadListener {

	private VodDownLoader mVodDownLoader;
	private static final String TAG = "DownloadService";
	/**
	 * Passed as the duration argument of every Toast shown in download.
	 */
	private static final int DURTIME = 2000;
	// 网校直播课程课件下载
	private LiveReceiver receiver;
	private IntentFilter filter;
	/**
	 * Database helper holding one LiveVod row per download id; each callback reads the row,
	 * changes its status and writes it back under the same id.
	 */
	private DatabaseUtil baseUtil;

	@Override
	public void onCreate() {
		super.onCreate();

		baseUtil = new DatabaseUtil(this);

		ChatResource.initChatResource(this);
		// The service passes itself as the listener, so every onDL callback below arrives on this
		// instance.
		mVodDownLoader = VodDownLoader.instance(this, this, null);

		// Lets the queue advance by itself to the next item after each one finishes.
		mVodDownLoader.setAutoDownloadNext(true);
		List<VodDownLoadEntity> downloadList = mVodDownLoader
				.getDownloadList();
		// Entries whose status is START, BEGIN, WAIT or DENY are queued again on every service
		// start; finished, stopped or failed entries are left as they are.
		for (int i = 0; i < downloadList.size(); i++) {
			if (downloadList.get(i).getnStatus() == VodDownLoadStatus.START
					.getStatus()
					|| downloadList.get(i).getnStatus() == VodDownLoadStatus.BEGIN
					.getStatus()
					|| downloadList.get(i).getnStatus() == VodDownLoadStatus.WAIT
					.getStatus()
					|| downloadList.get(i).getnStatus() == VodDownLoadStatus.DENY
					.getStatus()) {
				mVodDownLoader.download(downloadList.get(i).getDownLoadId());
			}
		}
		// 接收下载列表刷新广播
		receiver = new LiveReceiver();
		filter = new IntentFilter();
		filter.addAction("com.solvito.jiaoshiZP.tiku.live.vod.add");
		filter.addAction("com.solvito.jiaoshiZP.tiku.live.vod.delete");
		filter.addAction("com.solvito.jiaoshiZP.tiku.live.vod.begin");
		filter.addAction("com.solvito.jiaoshiZP.tiku.live.vod.stop");
		filter.addAction("com.solvito.jiaoshiZP.tiku.live.vod.notifylist.service");
		// From Android 13 on, the receiver is registered as not exported, so only this app's
		// broadcasts reach it. Before that, a sender must hold the app's signature permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(receiver, filter,
					"com.solvito.jiaoshiZP.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDLFinish(String downLoadId, String localPath) {
		// Expects a stored row for downLoadId, since the bean is used without a check; the status
		// is saved as the decimal text of the FINISH code, together with the file path.
		LiveVod vodBean = baseUtil.queryByVodId(downLoadId);
		vodBean.status = VodDownLoadStatus.FINISH.getStatus() + "";
		vodBean.localPath = localPath;
		baseUtil.UpdateVodId(vodBean, downLoadId);
		notifyData(5);
		Log.v("LiveLoad", "vodBean.status -- " + vodBean.status
				+ ", localPath= " + localPath);
	}

	@Override
	public void onDLPosition(String downLoadId, int percent) {
		notifyData(6);
	}

	/**
	 * Set by onDLPrepare to the id being prepared.
	 */
	private String currentVodId;

	@Override
	public void onDLPrepare(String downLoadId) {
		GenseeLog.i(TAG, "onDLPrepare downLoadId = " + downLoadId);
		currentVodId = downLoadId;
		LiveVod vodBean = baseUtil.queryByVodId(downLoadId);
		// Stores the literal status 100 rather than a VodDownLoadStatus code, so readers of the
		// row see this value between preparation and start.
		vodBean.status = 100 + "";
		baseUtil.UpdateVodId(vodBean, downLoadId);
		notifyData(7);
	}

	@Override
	public void onDLStart(String downLoadId) {
		GenseeLog.i(TAG, "onDLStart downLoadId = " + downLoadId);
		LiveVod vodBean = baseUtil.queryByVodId(downLoadId);
		vodBean.status = VodDownLoadStatus.START.getStatus() + "";
		baseUtil.UpdateVodId(vodBean, downLoadId);
		notifyData(8);
	}

	@Override
	public void onDLStop(String downLoadId) {
		LiveVod vodBean = baseUtil.queryByVodId(downLoadId);
		// 状态不为空时才改为暂停
		if (!"".equals(vodBean.status)) {
			vodBean.status = VodDownLoadStatus.STOP.getStatus() + "";
			baseUtil.UpdateVodId(vodBean, downLoadId);
			notifyData(9);
		}
	}

	@Override
	public void onDLError(String downLoadId, int errorCode) {
		LiveVod vodBean = baseUtil.queryByVodId(downLoadId);
		vodBean.status = VodDownLoadStatus.FAILED.getStatus() + "";
		baseUtil.UpdateVodId(vodBean, downLoadId);
		notifyData(10);

	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		mVodDownLoader.release();
		mVodDownLoader = null;
		super.onDestroy();
	}

	/**
	 * Handles the add action: queues vodId and shows a toast for return codes 1, 3, 4, 5 and 6;
	 * any other return code shows nothing.
	 */
	private void download(String vodId) {
		mVodDownLoader.setAutoDownloadNext(true);
		synchronized (this) {

			int ret = mVodDownLoader.download(vodId);
			switch (ret) {
				case 1:
					Toast.makeText(this, "录制件已在下载队列中", DURTIME).show();
					break;
				case 6:
					Toast.makeText(this, "下载地址为空", DURTIME).show();
					break;
				case 5:
					Toast.makeText(this, "传入参数为空", DURTIME).show();
					break;
				case 3:
					Toast.makeText(this, "SD卡异常", DURTIME).show();
					break;
				case 4:
					Toast.makeText(this, "目标不存在", DURTIME).show();
					break;
			}
		}
	}

	/**
	 * Maps each registered action to a downloader call; delete reads the string list extra
	 * vodlist, the others a single vodId. Every action except add ends with notifyData, so the UI
	 * gets the updated list.
	 */
	protected class LiveReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.v("LiveLoad", "action: " + action);
			if ("com.solvito.jiaoshiZP.tiku.live.vod.add"
					.equals(action)) {
				String vodId = intent.getStringExtra("vodId");
				download(vodId);
			} else if ("com.solvito.jiaoshiZP.tiku.live.vod.delete"
					.equals(action)) {
				mVodDownLoader.delete(intent.getStringArrayListExtra("vodlist"));
				notifyData(1);
			} else if ("com.solvito.jiaoshiZP.tiku.live.vod.begin"
					.equals(action)) {
				// Unlike add, begin calls the downloader directly, so its return code is never
				// shown to the user.
				mVodDownLoader.download(intent.getStringExtra("vodId"));
				notifyData(2);
			} else if ("com.solvito.jiaoshiZP.tiku.live.vod.stop"
					.equals(action)) {
				mVodDownLoader.stop(intent.getStringExtra("vodId"));
				notifyData(3);
			} else if ("com.solvito.jiaoshiZP.tiku.live.vod.notifylist.service"
					.equals(action)) {
				notifyData(4);
			}
		}
	}

	/**
	 * Static counter sent as the index extra and increased after each broadcast, giving every
	 * broadcast a distinct, rising number for as long as the process lives.
	 */
	private static int index = 0;

	/**
	 * tag only matters when it equals 5, which adds a log of the queue size; the broadcast itself
	 * is the same for every tag.
	 */
	private void notifyData(int tag) {

		List<VodDownLoadEntity> downloadList = mVodDownLoader
				.getDownloadList();
		List<VodDownEntity> downlist = new ArrayList<VodDownEntity>();

		if (tag == 5) {
			Log.v("LiveLoad", "downloadList : " + downloadList.size());
			for (int i = 0; i < downloadList.size(); i++) {
				Log.e("LiveLoadDownload",
						"downloadList : " + downloadList.get(i).getNickName());
			}
		}

		// Copies status, subject, percent, id and length of each entry into a VodDownEntity,
		// because the broadcast carries this list as a Serializable ArrayList.
		for (int i = 0; i < downloadList.size(); i++) {
			VodDownEntity entity = new VodDownEntity();
			Log.e("LiveLoadDownload",
					"downloadList : " + downloadList.get(i).getNickName());
			entity.getnStatus = downloadList.get(i).getnStatus();
			entity.getVodSubject = downloadList.get(i).getVodSubject();
			entity.getnPercent = downloadList.get(i).getnPercent();
			entity.getDownloadId = downloadList.get(i).getDownLoadId();
			entity.getnLength = downloadList.get(i).getnLength();
			downlist.add(entity);
		}
		Intent intent = new Intent(
				"com.solvito.jiaoshiZP.tiku.live.vod.notifyWTKlist");
		intent.putExtra("vodentity", (Serializable) downlist);
		// flag is always 0 when sent from this service.
		intent.putExtra("flag", 0);
		intent.putExtra("index", index++);
		sendBroadcast(intent);

	}
}
