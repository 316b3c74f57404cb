package cn.evrolin.tujing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evrolin.tujing.R;
import cn.evrolin.tujing.bean.ShopBean;

import java.util.ArrayList;

/**
 * The shops of a SwipeListView: each row's delete view, at its right end, reports onRightClick.
 */
public class SwipeAdapter extends BaseAdapter {

    public interface IOnItemRightClickListener {
        void onRightClick(View v, int position);
    }

    private final Context mContext;
    private final int mRightWidth;
    private final IOnItemRightClickListener mListener;
    private ArrayList<ShopBean> dataList = new ArrayList<ShopBean>();

    public SwipeAdapter(Context context, int rightWidth, IOnItemRightClickListener listener) {
        mContext = context;
        mRightWidth = rightWidth;
        mListener = listener;
    }

    public void setDataList(ArrayList<ShopBean> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView == null ? LayoutInflater.from(mContext).inflate(R.layout.swipe_item, parent, false) : convertView;
        row.scrollTo(0, 0);
        ((TextView) row.findViewById(R.id.title)).setText(dataList.get(position).shopname);
        View right = row.findViewById(R.id.action_delete);
        right.setLayoutParams(new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onRightClick(v, position);
            }
        });
        return row;
    }
}
