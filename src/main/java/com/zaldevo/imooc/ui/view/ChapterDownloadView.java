/*
 * Builds the popup from the course's chapter list, keeping only rows that have a section. Taps and
 * the all button change the checked list and redraw the list, whose rows take their ticks from
 * that list. The download button sends a copy of the ticked rows to MCCourseService and closes the
 * popup through the PopupWindow set by setPop.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.adaper.BaseAdapterHelper;
import com.zaldevo.base.adaper.QuickAdapter;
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

	/**
	 * Only rows with a section; an index here is the same as a position in the list view.
	 */
	private final List<MCChapterAndSectionModel> sections = new ArrayList<MCChapterAndSectionModel>();
	/**
	 * The ticked rows; contains and remove compare them with equals.
	 */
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
		final QuickAdapter<MCChapterAndSectionModel> adapter = new QuickAdapter<MCChapterAndSectionModel>(context,
				R.layout.chapter_download_item_layout) {
			@Override
			protected void convert(BaseAdapterHelper helper, MCChapterAndSectionModel item) {
				helper.setText(R.id.section_name, item.getSection().getName());
				((CheckBox) helper.getView(R.id.check)).setChecked(checked.contains(item));
			}
		};
		adapter.addAll(sections);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggles the row: remove returns false when it was not ticked, and then the row
				// is added.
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
				// When every row is ticked this clears them all; otherwise, even with some ticked,
				// it ticks them all. With no sections, 0 equals 0, so it only clears.
				boolean allChecked = checked.size() == sections.size();
				checked.clear();
				if (!allChecked) {
					checked.addAll(sections);
				}
				// The label then offers the opposite of the new state.
				all.setText(allChecked ? R.string.chapter_download_checkedall : R.string.chapter_download_uncheckedall);
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.download_tv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing ticked the button does nothing and the popup stays open.
				if (checked.isEmpty()) {
					return;
				}
				// A copy is sent, so later ticks cannot change the queued list.
				new MCCourseService().addCheckSFPToDownloadQueueNew(course, new ArrayList<MCChapterAndSectionModel>(checked),
						new MCAnalyzeBackBlock() {
							@Override
							public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
								MCToast.show(context, result.getResultDesc());
							}
						}, context);
				// The popup closes at once without waiting for the result, whose description is
				// toasted later; if setPop was never called, it stays open.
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
