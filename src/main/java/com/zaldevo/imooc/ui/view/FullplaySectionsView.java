/*
 * Turns the chapter list into a flat list of sections and shows them with one adapter; the bind
 * code marks the section whose id equals the current one, and the item click passes the section at
 * that index to the listener, if one is set.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.adaper.BaseAdapterHelper;
import com.zaldevo.base.adaper.QuickAdapter;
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

	/**
	 * Indices here are the list view's positions, which the click listener relies on.
	 */
	private final List<MCSectionModel> sections = new ArrayList<MCSectionModel>();
	private OnSectionListClickListener listener;

	public FullplaySectionsView(final Context context, List<MCChapterAndSectionModel> chapters,
			final MCSectionModel current) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.fullplay_section_layout, this, true);
		for (MCChapterAndSectionModel chapter : chapters) {
			// Chapter rows without a section are dropped.
			if (chapter.getSection() != null) {
				sections.add(chapter.getSection());
			}
		}
		ListView listView = (ListView) findViewById(R.id.listview);
		QuickAdapter<MCSectionModel> adapter = new QuickAdapter<MCSectionModel>(context, R.layout.item_text_view) {
			@Override
			protected void convert(BaseAdapterHelper helper, MCSectionModel section) {
				helper.setText(R.id.onlytextview, section.getName());
				// Matching is by id, so a null current section or a null id marks nothing.
				boolean playing = current != null && section.getId() != null && section.getId().equals(current.getId());
				// Non-playing rows are set to transparent explicitly, so a recycled row loses an
				// old highlight.
				helper.getView(R.id.onlytextview).setBackgroundResource(playing ? R.color.fullplay_listview_selected_bg : R.color.transparent);
			}
		};
		adapter.addAll(sections);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps before setOnSectionListClickListener is called are ignored.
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
