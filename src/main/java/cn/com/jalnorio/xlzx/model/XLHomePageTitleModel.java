/*
 * Parses the home page JSON into a top icon plus two lists of XLHomePageScrollTitleModel, one from
 * scroll_title and one from content_title. The content list is also stored in the shared static
 * Const.list, so other code can read the latest content entries without holding this model.
 */
package cn.com.jalnorio.xlzx.model;

import com.zaldevo.base.model.MCDataModel;
import com.zaldevo.imooc.logic.utils.Const;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  用于首页的model
 */
public class XLHomePageTitleModel extends MCDataModel implements Serializable {
	private String topIcon;
	/**
	 * Null when the JSON had no scroll_title array; otherwise one entry per array element, in
	 * order.
	 */
	private ArrayList<XLHomePageScrollTitleModel> scroll_title;

	private ArrayList<XLHomePageScrollTitleModel> content_title;


	@Override
	public MCDataModel modelWithData(Object object) {
		// Always returns a model; malformed JSON leaves every field null.
		XLHomePageTitleModel model = new XLHomePageTitleModel();
		try {
			JSONObject titleInfo = new JSONObject(object.toString());
			model.setTopIcon(titleInfo.optString("topIcon"));
			JSONArray scrollTitleArray = titleInfo.optJSONArray("scroll_title");
			if(scrollTitleArray != null) {
				ArrayList<XLHomePageScrollTitleModel> list = new ArrayList<XLHomePageScrollTitleModel>();
				for(int i = 0 ;i <scrollTitleArray.length(); i++) {
					XLHomePageScrollTitleModel scrollTitleModel = new XLHomePageScrollTitleModel();
					list.add((XLHomePageScrollTitleModel) scrollTitleModel.modelWithData(scrollTitleArray.get(i)));
				}
				// Scroll entries stay local to this model and are not published to Const.
				model.setScroll_title(list);
			}
			JSONArray contentTitleArray = titleInfo.optJSONArray("content_title");
			if(contentTitleArray != null) {
				ArrayList<XLHomePageScrollTitleModel> list = new ArrayList<XLHomePageScrollTitleModel>();
				for (int i = 0; i < contentTitleArray.length(); i++) {
					XLHomePageScrollTitleModel scrollTitleModel = new XLHomePageScrollTitleModel();
					list.add((XLHomePageScrollTitleModel) scrollTitleModel.modelWithData(contentTitleArray.get(i)));
				}
				model.setContent_title(list);
				// Each parse that finds content_title replaces Const.list with the same list
				// instance held here; a response without it leaves the previous Const.list
				// untouched.
				Const.list = list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return model;
	}



	@Override
	public String getId() {
		return null;
	}


	public String getTopIcon() {
		return topIcon;
	}

	public void setTopIcon(String topIcon) {
		this.topIcon = topIcon;
	}

	public ArrayList<XLHomePageScrollTitleModel> getScroll_title() {
		return scroll_title;
	}

	public void setScroll_title(ArrayList<XLHomePageScrollTitleModel> scroll_title) {
		this.scroll_title = scroll_title;
	}
	public ArrayList<XLHomePageScrollTitleModel> getContent_title() {
		return content_title;
	}

	public void setContent_title(ArrayList<XLHomePageScrollTitleModel> content_title) {
		this.content_title = content_title;
	}


	/**
	 * Nested lists print through each entry's own toString.
	 */
	@Override
	public String toString() {
		return "XLHomePageTitleModel{" +
				"topIcon='" + topIcon + '\'' +
				", scroll_title=" + scroll_title +
				", content_title=" + content_title +
				'}';
	}

}
