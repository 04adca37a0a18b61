/*
 * Shows one list row per stored account, with the account name and a delete icon. A tap on the
 * icon is passed by row position to the listener set through setListener. Each row's child views
 * are found once, when the row is inflated, and kept in a NameHolder in the row's tag, so a
 * recycled row skips those lookups. The adapter holds the caller's list itself, so the rows follow
 * whatever that list contains when the view next binds.
 */
package com.taldatec.abroad.account.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.abroad.db.UserInfo;
import com.taldatec.abroad.utils.RTools;

import java.util.ArrayList;

public class AccountAdapter extends BaseAdapter {

	private ArrayList<UserInfo> mList;
	private Context mContext;
	/**
	 * Must be set through setListener before any delete icon is tapped, because the click handler
	 * calls it directly.
	 */
	public OnDeleteListener mListener;
	
	public void setListener(OnDeleteListener onDeleteListener) {
		mListener = onDeleteListener;
	}



	public AccountAdapter(Context mContext, ArrayList<UserInfo> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {

		// Every row gives null here and id 0 from getItemId, so callers must read entries from the
		// list they passed in.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NameHolder nameHolder;
		View proView;
		if(convertView == null){
			// The layout and view ids are looked up by resource name at runtime through RTools,
			// not through generated constants.
			proView = View.inflate(mContext,RTools.getLayout(mContext,"lksea_account_history_item"), null);
			nameHolder = new NameHolder();
			nameHolder.tvName = proView.findViewById(RTools.getId(mContext,"tv_name"));
			nameHolder.deleteIv = proView.findViewById(RTools.getId(mContext,"delete_account"));
			proView.setTag(nameHolder);
		}else{
			proView = convertView;
			nameHolder = (NameHolder) proView.getTag();
		}
		UserInfo info = mList.get(position);
		nameHolder.tvName.setText(info.getAccount());
		// The listener is set again on every bind, so a recycled row reports its current position
		// and not the one it was built for.
		nameHolder.deleteIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onDeleteItem(position);
			}
		});
		return proView;
	}


	class NameHolder{
		private TextView tvName;
		private ImageView deleteIv;
	}
	
	public interface OnDeleteListener{
		void onDeleteItem(int position);
	}
	
}
