/*
 * Binds each home-page tile to its title and an icon loaded from a site-relative path, and on
 * every bind attaches a click handler chosen by the tile's linkType and exact title. Five
 * linkType/title pairs are handled: some open a web page built from the tile's url, one opens the
 * score screen, and one switches the main activity to its learning tab. Each handler first records
 * an event id through YouMengUtils. A tile matching none of the pairs gets no listener during that
 * bind.
 */
package cn.com.jalnorio.xlzx.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.model.XLHomePageScrollTitleModel;
import cn.com.jalnorio.xlzx.ui.activity.XLMainActivity;
import cn.com.jalnorio.xlzx.ui.activity.XLSearchScoreActivity;
import com.zaldevo.imooc.logic.utils.OpenOtherUrlActivity;

import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.base.utils.YouMengUtils;
import com.zaldevo.imooc.logic.utils.Const;

import java.util.ArrayList;

public class HomePageGridViewAdapter extends BaseAdapter {
    private ArrayList<XLHomePageScrollTitleModel> dataList;

    private Context mContext;

    /**
     * The list is raw and stored as given. getView casts its elements to
     * XLHomePageScrollTitleModel, so any other element type fails with a ClassCastException when
     * its row is bound.
     */
    public HomePageGridViewAdapter(Context mContext, ArrayList dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, since the models carry no id of their own.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        // The holder pattern is used here: the item layout is inflated only when no recycled view
        // is supplied, and its three child views are cached in the tag. A recycled view's holder
        // is read back instead of calling findViewById again.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.home_page_head_item, null);

            mViewHolder.tv = (TextView) convertView.findViewById(R.id.tv_scroll_title);
            // 新的图标
            mViewHolder.iv = (MCImageView) convertView.findViewById(R.id.iv_scroll_icon);
            mViewHolder.linearLayout_check_bg = (LinearLayout) convertView.findViewById(R.id.check_bg);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        mViewHolder.tv.setText(dataList.get(position).getTitle());
        // The icon path is relative. An icon of "a.png" loads SITE_LOCAL_URL + "a.png".
        mViewHolder.iv.setImageUrl(Const.SITE_LOCAL_URL + dataList.get(position).getIcon());
        //教学计划处理
        //linkType" : "H"
        //titleName : 教学计划
        if (dataList.get(position).linkType.equals("H") && dataList.get(position).getTitle().equals("教学计划")) {
            mViewHolder.linearLayout_check_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YouMengUtils.onEvent(mContext, "index_teach_plan");
                    Intent mIntent = new Intent(mContext, OpenOtherUrlActivity.class);
                    // The link is built when the tile is tapped, from whatever the list holds at
                    // this position at that moment.
                    mIntent.putExtra("link", Const.SITE_LOCAL_URL + dataList.get(position).url);
                    mContext.startActivity(mIntent);
                }
            });


        }
        //在学课程
        else if (dataList.get(position).linkType.equals("I") && dataList.get(position).getTitle().equals("在学课程")) {
            mViewHolder.linearLayout_check_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YouMengUtils.onEvent(mContext, "index_study_online");
                    // This goes through the static mainActivity reference, so that activity must
                    // already exist when the tile is tapped.
                    XLMainActivity.mainActivity.checkLearnFragment();
                }
            });

        }
        //成绩查询
        else if (dataList.get(position).linkType.equals("I") && dataList.get(position).getTitle().equals("成绩查询")) {
            mViewHolder.linearLayout_check_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YouMengUtils.onEvent(mContext, "index_query_score");
                    // The score screen is started with no extras.
                    Intent mIntent = new Intent(mContext, XLSearchScoreActivity.class);
                    mContext.startActivity(mIntent);
                }
            });

        }
        //选课
        else if (dataList.get(position).linkType.equals("H") && dataList.get(position).getTitle().equals("选课查询")) {
            mViewHolder.linearLayout_check_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YouMengUtils.onEvent(mContext, "index_teach_plan");
                    Intent mIntent = new Intent(mContext, OpenOtherUrlActivity.class);
                    mIntent.putExtra("link", Const.SITE_LOCAL_URL + dataList.get(position).url);
                    mContext.startActivity(mIntent);
                }
            });

        }
        //联系客服
        else if (dataList.get(position).linkType.equals("H") && dataList.get(position).getTitle().equals("联系客服")) {
            mViewHolder.linearLayout_check_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YouMengUtils.onEvent(mContext, "index_call_us");
                    Intent mIntent = new Intent(mContext, OpenOtherUrlActivity.class);
                    mIntent.putExtra("link", Const.SITE_LOCAL_URL + dataList.get(position).url);
                    mContext.startActivity(mIntent);
                }
            });
        }

        return convertView;
    }

    /**
     * Caches the title, icon and click-area views of one inflated item so rebinding skips the
     * lookups.
     */
    class ViewHolder {
        TextView tv;
        MCImageView iv;
        LinearLayout linearLayout_check_bg;
    }
}
