/*
 * Base adapter for a sticky-header list over Entity rows. Subclasses fill item rows through
 * convertItem and header views through convertHeader. Each row's "header_id" value decides which
 * header group it falls under. Rows and headers are both obtained from ViewHolder.get, each with
 * its own layout id.
 */
package com.vellanex.shixin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.vellanex.shixin.entity.Entity;

import java.util.ArrayList;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 列表的adapter
 */
public abstract class GroupAdapter extends BaseAdapter implements
		StickyListHeadersAdapter {
	private LayoutInflater inflater;
	private int layoutId;
	private int headerLayoutId;
	private Context context;
	private ArrayList<Entity> datas;

	public GroupAdapter(Context context, ArrayList<Entity> datas, int layoutId,
			int headerLayoutId) {
		this.layoutId = layoutId;
		this.context = context;
		this.datas = datas;
		this.headerLayoutId = headerLayoutId;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas == null ? null : datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertItem fills whatever holder ViewHolder.get returns for the row layout at this
		// position.
		ViewHolder holder = ViewHolder.get(context, convertView, parent,
				layoutId, position);
		convertItem(holder, (Entity) getItem(position));
		return holder.getConvertView();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent,
				headerLayoutId, position);
		convertHeader(holder);
		return holder.getConvertView();
	}

	@Override
	public long getHeaderId(int position) {
		Map<String, Object> params = datas.get(position).get();
		// "header_id" must be present and numeric; for example, a stored 3 gives header id 3L.
		// Adjacent rows with equal ids are grouped by the sticky list under one header.
		return Long.parseLong(params.get("header_id").toString());
	}

	public abstract void convertHeader(ViewHolder holder);

	public abstract void convertItem(ViewHolder holder, Entity entity);
}
