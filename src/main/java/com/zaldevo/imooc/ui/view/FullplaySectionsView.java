package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.imooc.logic.model.MCChapterAndSectionModel;
import com.zaldevo.imooc.logic.model.MCSectionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The course's sections beside the full-screen player, the one playing marked; a tap on a section
 * hands it to the listener.
 */
public class FullplaySectionsView extends LinearLayout {

	public interface OnSectionListClickListener {
		void onSectionListClick(MCSectionModel section);
	}

	private final List<MCSectionModel> sections = new ArrayList<MCSectionModel>();
	private OnSectionListClickListener listener;

	public FullplaySectionsView(final Context context, List<MCChapterAndSectionModel> chapters,
			final MCSectionModel current) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.fullplay_section_layout, this, true);
		for (MCChapterAndSectionModel chapter : chapters) {
			if (chapter.getSection() != null) {
				sections.add(chapter.getSection());
			}
		}
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return sections.size();
			}

			@Override
			public Object getItem(int position) {
				return sections.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView name = (TextView) (convertView != null ? convertView
						: LayoutInflater.from(context).inflate(R.layout.item_text_view, parent, false));
				MCSectionModel section = sections.get(position);
				name.setText(section.getName());
				boolean playing = current != null && section.getId() != null && section.getId().equals(current.getId());
				name.setBackgroundResource(playing ? R.color.fullplay_listview_selected_bg : R.color.transparent);
				return name;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onSectionListClick(sections.get(position));
				}
			}
		});
	}

	public void setOnSectionListClickListener(OnSectionListClickListener listener) {
		this.listener = listener;
	}
}
