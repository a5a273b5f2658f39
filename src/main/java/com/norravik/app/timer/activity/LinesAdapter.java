package com.norravik.app.timer.activity;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norravik.R;

import java.util.List;

public class LinesAdapter extends RecyclerView.Adapter<LinesAdapter.MyViewHolder> {
	private List<String> datas;
	private OnClickOrLongClickListener onClickOrLongClickListener;

	public LinesAdapter(List<String> datas, OnClickOrLongClickListener onClickOrLongClickListener) {
		this.datas = datas;
		this.onClickOrLongClickListener = onClickOrLongClickListener;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_layout, null));
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, final int position) {

		// The label is the text before the first "&", cut again before the last "_", since a name
		// may hold "_". For example, "a_bc_2&x" shows "a_bc". An entry with neither character
		// shows whole.
		String[] temp = datas.get(position).split("&");
		String name = temp[0].contains("_") ? temp[0].substring(0, temp[0].lastIndexOf("_")) : temp[0];
		holder.tvLineName.setText(name);

		// The long press is consumed, so the click listener does not run when the finger lifts.
		holder.llItem.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (onClickOrLongClickListener != null)
					onClickOrLongClickListener.onLongClick(position);
				return true;
			}
		});

		holder.llItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickOrLongClickListener != null)
					onClickOrLongClickListener.onClick(position);
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list is shown as empty instead of throwing.
		if (datas != null)
			return datas.size();
		else
			return 0;
	}

	public static class MyViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout llItem;
		public TextView tvLineName;

		public MyViewHolder(View itemView) {
			super(itemView);
			llItem = (LinearLayout) itemView.findViewById(R.id.ll_item);
			tvLineName = (TextView) itemView.findViewById(R.id.tv_line_name);
		}
	}

	public interface OnClickOrLongClickListener {

		void onClick(int position);

		void onLongClick(int position);
	}
}
