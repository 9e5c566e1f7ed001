package com.tormevex.etool.listen;

import android.content.Context;
import android.media.MediaPlayer;

import com.tormevex.etool.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The one player of the listening screen. The articles started in this run form the play list
 * that next/prev walk through by the play model. Positions are only read once prepared.
 */
public class ListenMgr {
	public static MediaPlayer mp;
	private static boolean prepared;
	private static int bufferPercent;
	private static List<ListenActicle> playList;
	private static int current = -1;

	/**
	 * Plays the downloaded file when there is one, else streams the url. When it ends, the play
	 * model in force then decides: 0 plays it again, the others go on to the next article.
	 */
	public static void startPlay(Context context, ListenActicle la) {
		if (playList == null)
			playList = new ArrayList<ListenActicle>();
		current = -1;
		for (int i = 0; i < playList.size(); i++) {
			if (playList.get(i).getId().equals(la.getId()))
				current = i;
		}
		if (current < 0) {
			playList.add(la);
			current = playList.size() - 1;
		}
		if (mp == null) {
			mp = new MediaPlayer();
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
					prepared = true;
					player.start();
				}
			});
			mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer player, int percent) {
					bufferPercent = percent;
				}
			});
			// Handled here, so a failed stream does not count as finished and move on.
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer player, int what, int extra) {
					prepared = false;
					return true;
				}
			});
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					if (ListenDataMan.getListenDataMan().getPlayModel() == 0) {
						player.start();
						return;
					}
					ListenActicle next = playNext();
					if (next != null && ListenerNewBrowserActivity.instance != null)
						ListenerNewBrowserActivity.instance.changeListen(next);
				}
			});
		}
		mp.reset();
		prepared = false;
		bufferPercent = 0;
		String url = la.getMp3path();
		try {
			mp.setDataSource(FileDownload.isExistFile(url) ? FileDownload.getFile(url).getPath() : url);
			mp.prepareAsync();
		} catch (Exception e) {
			ToastUtils.show(context, "无法播放听力文件");
		}
	}

	public static ListenActicle playNext() {
		return move(1);
	}

	public static ListenActicle playPrev() {
		return move(-1);
	}

	/**
	 * Model 0 stays on the current article, 1 walks the list round, 2 picks one at random.
	 */
	private static ListenActicle move(int step) {
		if (playList == null)
			return null;
		int model = ListenDataMan.getListenDataMan().getPlayModel();
		if (model == 1)
			current = (current + step + playList.size()) % playList.size();
		else if (model == 2)
			current = new Random().nextInt(playList.size());
		return playList.get(current);
	}

	private static boolean ready() {
		return mp != null && prepared;
	}

	public static boolean isPlaying() {
		return ready() && mp.isPlaying();
	}

	public static void pausePlay(Context context) {
		if (isPlaying())
			mp.pause();
	}

	public static void stop() {
		if (mp != null) {
			mp.stop();
			prepared = false;
		}
	}

	/**
	 * progress is out of 400, the scale of the seek bar.
	 */
	public static void playTo(Context context, int progress) {
		if (ready())
			mp.seekTo((int) ((long) mp.getDuration() * progress / 400));
	}

	public static void playToSeconds(Context context, int seconds) {
		if (ready())
			mp.seekTo(seconds * 1000);
	}

	public static int getPlayPosition() {
		return ready() ? mp.getCurrentPosition() / 1000 : 0;
	}

	public static int getPlayProgress(int scale) {
		if (!ready() || mp.getDuration() <= 0)
			return 0;
		return (int) ((long) mp.getCurrentPosition() * scale / mp.getDuration());
	}

	public static int getPlayCacheProgress(int scale) {
		return bufferPercent * scale / 100;
	}

	public static String getLeftSeconds() {
		int left = ready() ? (mp.getDuration() - mp.getCurrentPosition()) / 1000 : 0;
		return String.format("%02d:%02d", left / 60, left % 60);
	}
}
