package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.imooc.logic.model.MCChapterAndSectionModel;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.service_.MCCourseService;
import com.zaldevo.uikit.toast.MCToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The course screen's chapter download popup: the course's sections to tick, all or none, and the
 * download button that queues the ticked ones and closes the popup.
 */
public class ChapterDownloadView extends LinearLayout {

	private final List<MCChapterAndSectionModel> sections = new ArrayList<MCChapterAndSectionModel>();
	private final List<MCChapterAndSectionModel> checked = new ArrayList<MCChapterAndSectionModel>();
	private PopupWindow pop;

	public ChapterDownloadView(final Context context, List<MCChapterAndSectionModel> chapters,
			final MCCourseModel course) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.chapter_download_layout, this, true);
		for (MCChapterAndSectionModel chapter : chapters) {
			if (chapter.getSection() != null) {
				sections.add(chapter);
			}
		}
		final ListView listView = (ListView) findViewById(R.id.listview);
		final BaseAdapter adapter = new BaseAdapter() {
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
				View row = convertView != null ? convertView
						: LayoutInflater.from(context).inflate(R.layout.chapter_download_item_layout, parent, false);
				((TextView) row.findViewById(R.id.section_name)).setText(sections.get(position).getSection().getName());
				((CheckBox) row.findViewById(R.id.check)).setChecked(checked.contains(sections.get(position)));
				return row;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!checked.remove(sections.get(position))) {
					checked.add(sections.get(position));
				}
				adapter.notifyDataSetChanged();
			}
		});
		final TextView all = (TextView) findViewById(R.id.download_all);
		all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean allChecked = checked.size() == sections.size();
				checked.clear();
				if (!allChecked) {
					checked.addAll(sections);
				}
				all.setText(allChecked ? R.string.chapter_download_checkedall : R.string.chapter_download_uncheckedall);
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.download_tv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checked.isEmpty()) {
					return;
				}
				new MCCourseService().addCheckSFPToDownloadQueueNew(course, new ArrayList<MCChapterAndSectionModel>(checked),
						new MCAnalyzeBackBlock() {
							@Override
							public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
								MCToast.show(context, result.getResultDesc());
							}
						}, context);
				if (pop != null) {
					pop.dismiss();
				}
			}
		});
		findViewById(R.id.close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pop != null) {
					pop.dismiss();
				}
			}
		});
	}

	public void setPop(PopupWindow pop) {
		this.pop = pop;
	}
}
