/*
 * Renders the feed list in a RecyclerView. Each row shows a fixed user name, the feed's content or
 * a default text, a relative update time, and a grid of the feed's pictures read from the database
 * on every bind. The edit, delete, title and share views are tagged with the whole list and the
 * row position, and this adapter is their click listener. Clicks are forwarded to the one
 * registered listener, which must tell the actions apart by the view it receives. The feed whose
 * id is 1 gets no edit or delete button and no clickable title.
 */
package cn.evrolin.tujing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evrolin.tujing.R;
import cn.evrolin.tujing.bean.PicFeed;
import cn.evrolin.tujing.bean.PicFeedPics;
import cn.evrolin.tujing.db.PicFeedPicsOperator;
import cn.evrolin.tujing.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class MainListViewAdapter extends RecyclerView.Adapter<MainListViewAdapter.ViewHolder>
		implements View.OnClickListener {
	private static final String TAG = "==MainListViewAdapter";
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * getDataList returns this same reference, so callers can change the rows the adapter shows.
	 */
	private List<PicFeed> dataList;
	/**
	 * 创建一个回调接口
	 */
	public interface OnRecyclerViewItemClickListener
	{
		void onItemClick(View view,List<PicFeed> feeds, int position);
	}

	private OnRecyclerViewItemClickListener mOnItemClickListener = null;

	public MainListViewAdapter(Context context, List<PicFeed> data) {
		this.dataList = data;
		this.mContext = context;
	}

	public List<PicFeed> getDataList(){
		return this.dataList;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate
				(R.layout.list, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onClick(View v) {
		if (mOnItemClickListener != null)
		{
			// The listener gets the whole list rather than one feed and must index it with the
			// position.
			mOnItemClickListener.onItemClick(v, (List<PicFeed>)v.getTag(R.string.data_list), (int)v.getTag(R.string.data_position));
		}
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		viewHolder.userName.setText("图径小助手");
		CharSequence content = dataList.get(position).content;
		// Null or empty content is replaced by the edittext_default string resource.
		content = (content == null || content.equals("")) ? mContext.getResources().getText(R
				.string.edittext_default) : content;

		viewHolder.title.setText(content);
		String last_updated;
		// last_updated holds seconds as text, and "0" shows a fixed placeholder. Any other value
		// gets "000" appended to turn it into milliseconds, e.g. "1500000000" becomes
		// 1500000000000L, and non-numeric text makes Long.valueOf throw.
		if (dataList.get(position).last_updated.equals("0")) {
			last_updated = "很久很久以前";
		} else {
			last_updated = DateUtil.getShortTime(Long.valueOf(dataList.get(position).last_updated
					+ "000"));
		}
		viewHolder.lastUpdated.setText(last_updated);
		viewHolder.mImgGridView.setVisibility(View.VISIBLE);
		Log.i(TAG, "position---:" + dataList.get(position).id);
		// Holders are recycled, so the else branch must restore visibility and listeners that this
		// branch removes. Delete is made INVISIBLE rather than GONE, so it keeps its space in the
		// row.
		if (dataList.get(position).id == 1) {
			viewHolder.editBtn.setVisibility(View.GONE);
			viewHolder.deleteBtn.setVisibility(View.INVISIBLE);
			viewHolder.title.setOnClickListener(null);
		} else {
			viewHolder.editBtn.setVisibility(View.VISIBLE);
			viewHolder.deleteBtn.setVisibility(View.VISIBLE);

			viewHolder.editBtn.setTag(R.string.data_list,dataList);
			viewHolder.editBtn.setTag(R.string.data_position,position);

			viewHolder.deleteBtn.setTag(R.string.data_list,dataList);
			viewHolder.deleteBtn.setTag(R.string.data_position,position);

			viewHolder.title.setTag(R.string.data_position,position);
			viewHolder.title.setTag(R.string.data_list,dataList);

			viewHolder.editBtn.setOnClickListener(this);
			viewHolder.deleteBtn.setOnClickListener(this);
			viewHolder.title.setOnClickListener(this);
		}

		// Share is wired for every row, including the id 1 feed.
		viewHolder.shareBtn.setTag(R.string.data_list,dataList);
		viewHolder.shareBtn.setTag(R.string.data_position,position);
		viewHolder.shareBtn.setOnClickListener(this);
		PicFeedPicsOperator picOperator = new PicFeedPicsOperator();

		// The feed's pictures are queried by its id again on every bind.
		ArrayList<PicFeedPics> pics = picOperator.getList("picFeed_pics",new String[]{String.valueOf((dataList.get(position).id))});
		int grids = pics.size();
		int columns, w = 20;
		// One picture uses one column and four pictures use two columns with 280 right padding so
		// they form a narrow 2x2 block; every other count, including zero, uses three columns.
		switch (grids) {
			case 1:
				columns = 1;
				w = 20;
				break;
			case 4:
				columns = 2;
				w = 280;
				break;
			default:
				columns = 3;
				w = 20;
		}
		viewHolder.mImgGridView.setPadding(0, 0, w, 0);
		viewHolder.mImgGridView.setNumColumns(columns);

		// A new grid adapter is built on each bind and is given the row position.
		ListGridViewAdapter adapter = new ListGridViewAdapter(mContext, pics,position);
		viewHolder.mImgGridView.setAdapter(adapter);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		return dataList.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		private GridView mImgGridView;
		private TextView userName;
		private ImageView userHeadpic;
		private TextView title;
		private TextView lastUpdated;
		private ImageView editBtn;
		private TextView shareBtn;
		private TextView deleteBtn;

		public ViewHolder(View itemView) {
			super(itemView);
			mImgGridView = (GridView) itemView.findViewById(R.id.gv_listView_main_gridView);
			userName = (TextView) itemView.findViewById(R.id.user_name);
			userHeadpic = (ImageView) itemView.findViewById(R.id.user_headpic);
			title = (TextView) itemView.findViewById(R.id.title);
			lastUpdated = (TextView) itemView.findViewById(R.id.last_updated);
			editBtn = (ImageView) itemView.findViewById(R.id.action_edit_title);
			shareBtn = (TextView) itemView.findViewById(R.id.action_share);
			deleteBtn = (TextView) itemView.findViewById(R.id.action_delete);
		}

	}

	public void setOnItemClickListener(OnRecyclerViewItemClickListener listener){
		this.mOnItemClickListener = listener;
	}

}
