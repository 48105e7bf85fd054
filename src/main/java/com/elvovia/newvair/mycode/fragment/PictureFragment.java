/*
 * Shows the picture ads from AdFileManager as an endless horizontal row. hasPictures tells whether
 * there is anything to show, startScroll loads the current list, rewinds and starts polling, and
 * stopScroll halts the polling. The adapter reports a huge item count and wraps positions onto the
 * real list, so scrolling never reaches an end. onCreateView must run before startScroll or
 * stopScroll, since both use pictureView.
 */
package com.elvovia.newvair.mycode.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvovia.newvair.R;
import com.elvovia.newvair.mycode.util.AdFileManager;
import com.elvovia.newvair.mycode.view.AutoPollRecyclerView;
import com.elvovia.newvair.mycode.view.RectImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the picture ads in a row that scrolls by itself while StateController keeps this page up.
 */
public class PictureFragment extends Fragment {
	private View rootView;
	private AutoPollRecyclerView pictureView;
	/**
	 * Empty until startScroll runs, so the adapter shows nothing before then.
	 */
	private List<String> pictures = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
					   Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_picture, container, false);
		pictureView = (AutoPollRecyclerView) rootView.findViewById(R.id.picture_recycler);
		pictureView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
		pictureView.setAdapter(new PictureAdapter());
		return rootView;
	}

	/**
	 * Reads the ad list afresh on each call, apart from the list the adapter holds.
	 */
	public boolean hasPictures() {
		return AdFileManager.listPictureAds().size() > 0;
	}

	public void startScroll() {
		// 每次进入图片页面都重新读取图片，从第一张开始滚动
		pictures = AdFileManager.listPictureAds();
		pictureView.getAdapter().notifyDataSetChanged();
		pictureView.scrollToPosition(0);
		pictureView.startPolling();
	}

	public void stopScroll() {
		pictureView.stopPolling();
	}

	private class PictureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picture, parent, false);
			return new RecyclerView.ViewHolder(item) {
			};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Wraps the position: with 3 pictures, position 7 shows 7 % 3 = 1, the second one; an
			// empty list never gets here because the count is then 0.
			String path = pictures.get(position % pictures.size());
			((RectImageView) holder.itemView).setImageBitmap(BitmapFactory.decodeFile(path));
		}

		@Override
		public int getItemCount() {
			// 首尾相接，图片循环滚动
			return pictures.size() > 0 ? Integer.MAX_VALUE : 0;
		}
	}
}
