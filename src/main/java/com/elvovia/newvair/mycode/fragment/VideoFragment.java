/*
 * Plays the video paths that AdFileManager lists as a queue, removing each path before it starts
 * and recording its length in duration. onCreateView binds the views and onActivityCreated loads
 * the queue, after which public methods start, stop and redraw playback or set the countdown text.
 * Within this class, playNext is called only from startPlaylist.
 */
package com.elvovia.newvair.mycode.fragment;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.elvovia.newvair.R;
import com.elvovia.newvair.mycode.util.AdFileManager;

import java.io.IOException;
import java.util.List;

/**
 * Plays the queued video files one after another and shows a countdown.
 */
public class VideoFragment extends Fragment {
	private View rootView;
	private VideoView videoView;
	private TextView countdownView;
	private List<String> playlist;
	public String currentVideo;
	public int selectedIndex = -1;
	/**
	 * Stays -1 until readDuration parses a length, which is in milliseconds.
	 */
	public int duration = -1;

	private void initViews() {
		videoView = (VideoView) rootView.findViewById(R.id.videoview);
		countdownView = (TextView) rootView.findViewById(R.id.videoview_daojishi);
	}

	public void stopVideo(){
		videoView.stopPlayback();
	}

	public void refreshVideoView(){
		// The handler posts to the looper of the thread that calls this method; two seconds later
		// the view is hidden and shown again in the same run, so it is laid out anew.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				videoView.setVisibility(View.GONE);
				videoView.setVisibility(View.VISIBLE);
			}
		}, 2000);
	}
	public void startPlaylist() {
		// playlist is first set in onActivityCreated, so calling this earlier throws. An empty
		// queue is refilled; if it is still empty, nothing plays.
		if (playlist.size() > 0) {
			playNext();
		} else {
			playlist = AdFileManager.listVideoAds();
			playNext();
		}
	}

	private void playNext() {
		if (playlist.size() > 0) {
			videoView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			// Takes the head and drops it, so a queue of [a, b] plays a and leaves [b].
			currentVideo = playlist.get(0);
			playlist.remove(0);
			// A null entry is still used up, and nothing starts in its place.
			if(currentVideo != null){
				videoView.setVideoPath(currentVideo);
				videoView.start();
				readDuration();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
					   Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_video, null);
		initViews();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		playlist = AdFileManager.listVideoAds();
	}

	public boolean hasVideos() {
		// Reads a fresh list rather than the queue, so this can be true after the queue is
		// drained.
		return AdFileManager.listVideoAds().size() > 0;
	}

	public void setCountdown(int remaining) {
		if(countdownView!=null){
			countdownView.setText("" + remaining);
		}
	}

	public void readDuration() {
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		try {
			if (currentVideo == null || currentVideo == "") {
				return;
			} else {
				media.setDataSource(currentVideo);
				// The metadata arrives as text, so "15000" becomes 15000.
				duration = Integer
						.valueOf(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} finally {
			// The finally block runs even on the early return, so the retriever is released on
			// every path.
			try {
				media.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
