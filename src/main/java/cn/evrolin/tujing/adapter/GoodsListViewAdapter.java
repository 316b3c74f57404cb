/*
 * Binds a list of GoodsBean items into a RecyclerView, with each row showing a thumbnail, a title
 * and a check icon. During binding, each of the three views is tagged with its item and position,
 * and the adapter itself is their shared click listener. A click on any of them is therefore
 * forwarded to the one registered OnRecyclerViewItemClickListener with that item and position. The
 * adapter keeps no check state, so the listener must track any selection.
 */
package cn.evrolin.tujing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evrolin.tujing.R;
import cn.evrolin.tujing.bean.GoodsBean;
import cn.evrolin.tujing.utils.ImageLoaderUtil;

import java.util.List;

public class GoodsListViewAdapter extends RecyclerView.Adapter<GoodsListViewAdapter.ViewHolder>
		implements View.OnClickListener {
	private static final String TAG = "==GoodsListViewAdapter";
	private Context mContext;
	/**
	 * The caller's list is stored by reference, not copied, so later changes to it show once the
	 * adapter is notified.
	 */
	private List<GoodsBean> dataList;

	public GoodsListViewAdapter(Context context, List<GoodsBean> data) {
		this.dataList = data;
		this.mContext = context;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate
				(R.layout.goods_list_item, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		GoodsBean data = dataList.get(position);
		// thumb_img must be non-null, since it is trimmed before it is handed to the image loader.
		ImageLoaderUtil.displayPic(data.thumb_img.trim(), viewHolder.goodsPic);
		viewHolder.goodsTitle.setText(data.title);
		// Every bind resets the icon to unchecked, because recycled holders would otherwise keep
		// another row's icon.
		viewHolder.checkIcon.setImageResource(R.mipmap.icon_uncheck);

//		设置数据信息
		viewHolder.goodsTitle.setTag(R.string.data_list, dataList.get(position));
		// Tag keys are string resource IDs, which setTag(int, Object) requires, so the item and
		// its position can share one view.
		viewHolder.goodsTitle.setTag(R.string.data_position, position);

		viewHolder.goodsPic.setTag(R.string.data_list, dataList.get(position));
		viewHolder.goodsPic.setTag(R.string.data_position, position);

		viewHolder.checkIcon.setTag(R.string.data_list, dataList.get(position));
		viewHolder.checkIcon.setTag(R.string.data_position, position);

//		设置监听事件
		viewHolder.goodsPic.setOnClickListener(this);
		viewHolder.goodsTitle.setOnClickListener(this);
		viewHolder.checkIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (mOnItemClickListener != null) {
			// All three views wired to this listener get both tags in onBindViewHolder, so the
			// casts hold; a click is dropped while no listener is set.
			mOnItemClickListener.onItemClick(v, (GoodsBean) v.getTag(R.string.data_list), (int) v.getTag(R.string.data_position));
		}
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the item ID, so IDs shift when items are inserted or removed.
		return position;
	}

	@Override
	public int getItemCount() {
		return dataList.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		private ImageView goodsPic;
		private TextView goodsTitle;
		private ImageView checkIcon;

		public ViewHolder(View itemView) {
			super(itemView);
			goodsPic = (ImageView) itemView.findViewById(R.id.goodsPic);
			goodsTitle = (TextView) itemView.findViewById(R.id.goodsTitle);
			checkIcon = (ImageView) itemView.findViewById(R.id.checkIcon);
		}

	}

	/**
	 * 创建一个回调接口
	 */
	public interface OnRecyclerViewItemClickListener {
		void onItemClick(View view, GoodsBean goods, int position);
	}

	/**
	 * Null until setOnItemClickListener is called.
	 */
	private GoodsListViewAdapter.OnRecyclerViewItemClickListener mOnItemClickListener = null;

	//	设置回调监听
	public void setOnItemClickListener(GoodsListViewAdapter.OnRecyclerViewItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}
}
