/*
 * Keeps a background music track, played through a MediaPlayer, in step with a MoviePlayerView's
 * playback. The constructor registers this object as the view's play-state listener, and the
 * view's callbacks create, seek or release the MediaPlayer before passing the event on to an
 * optional OnMovieStateChangeListener. Pausing or dragging releases the player and stores an
 * offset; resuming builds a fresh player, seeks to that offset, and onSeekComplete then starts it.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.ixneren.common.android.Log;

public class MoviePlayer implements MoviePlayerView.OnPlayStateChangeListener, MediaPlayer.OnSeekCompleteListener {
	private static final String TAG = "MoviePlayer";
	
	public interface OnMovieStateChangeListener {
		public void onMovieStart(MoviePlayer moviePlayer);
		public void onMovieEnd(MoviePlayer moviePlayer);
		public void onMovieStop(MoviePlayer moviePlayer);
		public void onMoviePause(MoviePlayer moviePlayer);
		public void onMovieResume(MoviePlayer moviePlayer);
	}

	private MoviePlayerView view;
	private MediaPlayer mediaPlayer;
	private int audioFadeOutDuration = 0;
	private OnMovieStateChangeListener onMovieStateChangeListener; 
	
	/**
	 * Zero means no resource source; a nonzero id takes priority over mediaUri in
	 * createMediaPlayer.
	 */
	private int mediaResId = 0;
	private Uri mediaUri = null;
	private int seekOffset = 0;
	
	/**
	 * Releases the current player so the next creation uses the new source, and clears the other
	 * source so only one is ever set.
	 */
	public void setMusicSource(int resId) {
		releaseMediaPlayer();
		mediaUri = null;
		mediaResId = resId;
	}
	
	public void setMusicSource(Uri uri) {
		releaseMediaPlayer();
		mediaUri = uri;
		mediaResId = 0;
	}
	
	public MoviePlayer(MoviePlayerView view) {
		this.view = view;
		view.setOnPlayStateChangeListener(this);
	}
	
	/**
	 * Releases the old player first; if no source is set or MediaPlayer.create returns null,
	 * mediaPlayer stays null, which is why every caller checks it.
	 */
	private void createMediaPlayer(int position) {
		MediaPlayer temp = null;
		releaseMediaPlayer();
		Context context = view.getContext();
		
		if (mediaResId != 0) {
			temp = MediaPlayer.create(context, mediaResId);
		} else if (mediaUri != null) {
			temp = MediaPlayer.create(context, mediaUri);
		}
		
		if (temp != null) {
			mediaPlayer = temp;
			mediaPlayer.setOnSeekCompleteListener(this);
		}
	}
	
	@Override
	public void onPlayStart(MoviePlayerView view) {
		createMediaPlayer((int)view.getDuration());
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
			
		if (onMovieStateChangeListener != null) {
			onMovieStateChangeListener.onMovieStart(this);
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// After a resume, playback begins here, once the seek to seekOffset has finished, not in
		// onPlayResume itself.
		mediaPlayer.start();		
	}

	@Override
	public void onPlayEnd(MoviePlayerView view) {
		releaseMediaPlayer();
		if (onMovieStateChangeListener != null) {
			onMovieStateChangeListener.onMovieEnd(this);
		}
	}
	
	public void pause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}
	
	public void release() {
		releaseMediaPlayer();
	}

	public OnMovieStateChangeListener getOnMovieStateChangeListener() {
		return onMovieStateChangeListener;
	}

	public void setOnMovieStateChangeListener(
			OnMovieStateChangeListener onMovieStateChangeListener) {
		this.onMovieStateChangeListener = onMovieStateChangeListener;
	}
	
	public MoviePlayerView getView() {
		return view;
	}
	
	public void startMusic() {
	   // Reuses an existing player, so calling this after pause() continues from the paused point
	   // instead of restarting.
	   if (mediaPlayer == null) {
           createMediaPlayer(0);
       }
	    
	    if (mediaPlayer != null) {
	        mediaPlayer.start();
	    }
	}
	
	private void releaseMediaPlayer() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
			} catch (Throwable t) {
				Log.e(TAG, "failed: ", t);
			}
			// Cleared even when stop or release throws, so the next createMediaPlayer starts from
			// a fresh instance.
			mediaPlayer = null;
		}
	}

	@Override
	public void onPlayPause(MoviePlayerView view, int offset) {
		// Releases instead of pausing; onPlayResume rebuilds the player and seeks to the stored
		// offset.
		releaseMediaPlayer();
		seekOffset = offset;
		if (onMovieStateChangeListener != null) {
			onMovieStateChangeListener.onMoviePause(this);
		}
	}

	@Override
	public void onPlayResume(MoviePlayerView view) {
		createMediaPlayer((int)view.getDuration());
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(seekOffset);
		}
		if (onMovieStateChangeListener != null) {
			onMovieStateChangeListener.onMovieResume(this);
		}
	}

	@Override
	public void onDragTimeEnd(MoviePlayerView view, int offset) {
		// Only records the offset; music stays off until the view reports a resume or start, and
		// only a resume applies this offset.
		releaseMediaPlayer();
		seekOffset = offset;
	}
}
