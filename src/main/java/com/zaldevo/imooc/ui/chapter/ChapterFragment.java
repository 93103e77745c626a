/*
 * Builds the course screen's chapter list from the course's chapter items and starts playback when
 * a row is tapped. When the host activity is created, the course is fetched and each chapter item
 * becomes one row, with a chapter model that holds only that item's section and the cloud
 * addresses of its files. The host is cast to ShowSACActivity: the adapter asks it for the section
 * now playing so it can colour that row, and taps hand it the section to play. A tap first looks
 * up the saved breakpoint, and for video items also looks up the presentation and then the real
 * video address, before the section is played.
 */
package com.zaldevo.imooc.ui.chapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.jalnorio.xlzx.model.XLChapterItemModel;
import cn.com.jalnorio.xlzx.model.XLChapterListModel;
import cn.com.jalnorio.xlzx.service.XLCourseService;
import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.adaper.BaseAdapterHelper;
import com.zaldevo.base.adaper.QuickAdapter;
import com.zaldevo.base.define.MCBaseDefine.MCMediaType;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.base.model.MCXmlSectionModel;
import com.zaldevo.base.model.SFPVideoUrlModel;
import com.zaldevo.imooc.logic.model.MCBreakPointModel;
import com.zaldevo.imooc.logic.model.MCChapterAndSectionModel;
import com.zaldevo.imooc.logic.model.MCChapterModel;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.service_.MCCourseService;
import com.zaldevo.imooc.logic.service_.MCLearningRecordService;
import com.zaldevo.imooc.ui.base.MCBaseFragment;
import com.zaldevo.imooc.ui.showmooc.ShowSACActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程的章节列表；点一个小节在课程页中播放
 */
public class ChapterFragment extends MCBaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Every media, shared and presentation address built below starts with this base, followed by
	 * the user and site header and then a path.
	 */
	private String YUNPAN_PATH = "http://storage.example/api/downloadbyte?token=";// 云盘的路径
	/**
	 * 是否可视
	 */
	private boolean isVisible;
	/**
	 * One entry per chapter item, kept in the order the service returns them; row positions in
	 * onItemClick index straight into this list.
	 */
	private List<MCChapterAndSectionModel> mChaptes = new ArrayList<MCChapterAndSectionModel>();
	private QuickAdapter<MCChapterAndSectionModel> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chapter_listview_layout, container, false);
		ListView listView = (ListView) view.findViewById(R.id.listview);
		adapter = new QuickAdapter<MCChapterAndSectionModel>(getActivity(), R.layout.chapter_item_layout) {
			@Override
			protected void convert(BaseAdapterHelper helper, MCChapterAndSectionModel item) {
				helper.setText(R.id.section_name, item.getSection().getName());
				// The section now playing is drawn in the theme colour.
				MCSectionModel playing = ((ShowSACActivity) getActivity()).getCurrentPlayingSection();
				// Rows are matched by section id, so when nothing is playing (null) no row is
				// coloured; the rest get a fixed colour.
				boolean current = playing != null && item.getSection().getId().equals(playing.getId());
				helper.setTextColor(R.id.section_name, current ? getResources().getColor(R.color.theme_color) : 0xFF212121);
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must already hold its course here, since the fetch reads its id at once.
		refreshByCourse(((ShowSACActivity) getActivity()).getmCourse());
	}

	public List<MCChapterAndSectionModel> getmChaptes() {
		return mChaptes;
	}

	/**
	 * Loads the course's chapters again. Each chapter item is a section: a plain video item
	 * ("video") plays in the course screen's player, the others (video_image, video_video) are
	 * courseware; each is described as the course's chapter list describes it for downloads (its
	 * presentation on the cloud store).
	 */
	public void refreshByCourse(final MCCourseModel course) {
		XLCourseService.getInstance().getChapterCourseList(course.getId(), new MCAnalyzeBackBlock() {
			@Override
			public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
				// On failure the list and rows stay as they were.
				if (result.getResultCode() != MCResultCode.MC_RESULT_CODE_SUCCESS) {
					return;
				}
				// Cleared first, so a repeated refresh replaces the rows instead of adding to
				// them.
				mChaptes.clear();
				for (Object obj : resultList) {
					XLChapterListModel chapter = (XLChapterListModel) obj;
					// Chapters are flattened: two chapters with 3 and 2 items give 5 rows, each
					// named only by its item's title.
					for (XLChapterItemModel item : chapter.list) {
						mChaptes.add(newChapterAndSection(course, chapter, item));
					}
				}
				// The adapter exists only after onCreateView; a result that arrives earlier still
				// fills mChaptes.
				if (adapter != null) {
					adapter.clear();
					adapter.addAll(mChaptes);
				}
			}
		}, getActivity());
	}

	private MCChapterAndSectionModel newChapterAndSection(MCCourseModel course,
			XLChapterListModel chapter, XLChapterItemModel item) {
		String cloudPath = null;
		try {
			cloudPath = URLDecoder.decode(item.itemCloudPath, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The header "user/siteCode" is both the token value in each address and the cloudUserName
		// the later lookups send.
		String header = item.itemCloudUserName + "/" + item.itemCloudSiteCode;
		// Built from the cloud path as received, not decoded: user u, site s and path p give the
		// base + "u/s&path=p/imsmanifest.xml".
		String path = YUNPAN_PATH + header + "&path=" + item.itemCloudPath + "/imsmanifest.xml";
		MCSectionModel section = new MCSectionModel();
		section.setId(item.itemId);
		section.setName(item.itemTitle);
		section.setCourseId(course.getId());
		section.setMediaUrl(path);
		section.setSharedUrl(path);
		// Only the exact type "video" counts as video; any other value, null included, makes the
		// section courseware.
		section.setType("video".equals(item.itemType) ? MCMediaType.MC_VIDEO_TYPE : MCMediaType.MC_COURSEWARE_TYPE);
		List<MCSectionModel> sections = new ArrayList<MCSectionModel>();
		sections.add(section);
		MCChapterModel chapterModel = new MCChapterModel();
		chapterModel.setName(chapter.chapterTitle);
		chapterModel.setSections(sections);
		MCChapterAndSectionModel model = new MCChapterAndSectionModel();
		model.setChapter(chapterModel);
		model.setSection(section);
		model.download_Type = item.itemType;
		model.downloadType = item.downloadType;
		// Unlike the media address, the presentation address and cloudPath use the decoded path.
		model.xmlPath = YUNPAN_PATH + header + "&path=" + cloudPath + "/Data/jalnorioPresentation.xml";
		model.cloudPath = cloudPath;
		model.cloudUserName = header;
		return model;
	}

	/**
	 * Marks the section that the course screen now plays.
	 */
	public void currentPlayingSection() {
		// Redrawing makes convert ask the host again for the playing section, which moves the
		// colour.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final MCChapterAndSectionModel model = mChaptes.get(position);
		final MCSectionModel section = model.getSection();
		// Each item plays from the breakpoint the site keeps for it; a video item plays the
		// segmented video that its presentation names, as the single video screen finds it.
		new MCLearningRecordService().xl_getBreakPointPlay(section.getCourseId(), section.getId(), new MCAnalyzeBackBlock() {
			@Override
			public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
				// With no breakpoint returned, playback starts at "0".
				section.setTime(resultList != null && !resultList.isEmpty()
						? ((MCBreakPointModel) resultList.get(0)).getVideoTime() : "0");
				// Courseware plays from the manifest address set when the row was built; only
				// video items need the two lookups below.
				if (section.getType() != MCMediaType.MC_VIDEO_TYPE) {
					play(section);
					return;
				}
				new MCCourseService().xlgetSFPSectionsByPath(model.cloudUserName, model.xmlPath, section.getSharedUrl(), new MCAnalyzeBackBlock() {
					@Override
					public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
						if (result.getResultCode() != MCResultCode.MC_RESULT_CODE_SUCCESS) {
							return;
						}
						// The first presentation entry names the video relative to the item's
						// folder: cloudPath "a/b" and video "v.mp4" give "a/b/v.mp4".
						String video = model.cloudPath + "/" + ((MCXmlSectionModel) resultList.get(0)).getVideoUrl();
						new MCCourseService().getSfpVideoUrl(model.cloudUserName, video, new MCAnalyzeBackBlock() {
							@Override
							public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
								// If this lookup fails, nothing plays and no message is shown.
								if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_SUCCESS) {
									section.setMediaUrl(((SFPVideoUrlModel) resultList.get(0)).videoUrl);
									play(section);
								}
							}
						}, getActivity());
					}
				}, getActivity());
			}
		}, getActivity());
	}

	private void play(MCSectionModel section) {
		// The callbacks can arrive after the fragment has left its activity, when getActivity
		// returns null; the play request is then dropped.
		if (getActivity() != null) {
			((ShowSACActivity) getActivity()).play(section);
		}
	}

	public boolean getVisible() {
		return isVisible;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}
}
