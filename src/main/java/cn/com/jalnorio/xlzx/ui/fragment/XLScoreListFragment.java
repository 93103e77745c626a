/*
 * Shows a paged list of course scores, one name-and-score row per item. The type argument is
 * stored in the arguments Bundle by newInstance, read back in onCreate and sent with each page
 * request. The inherited list base calls requestData for each page and initAdapter for row
 * binding, and this fragment is passed as the result callback.
 */
package cn.com.jalnorio.xlzx.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.model.XLScoreListModel;
import cn.com.jalnorio.xlzx.service.XLCourseService;

import com.zaldevo.base.adaper.BaseAdapterHelper;
import com.zaldevo.base.adaper.QuickAdapter;
import com.zaldevo.base.log.MCLog;
import com.zaldevo.imooc.ui.base.MCBaseV4ListFragment;

public class XLScoreListFragment extends MCBaseV4ListFragment {

    private static final String TYPE = "type";
    private String type;

    /**
     * Keeping type in the arguments Bundle rather than a constructor lets it survive when the
     * system re-creates the fragment.
     */
    public static XLScoreListFragment newInstance(String type) {
        XLScoreListFragment fragment = new XLScoreListFragment();
        Bundle args = new Bundle();
        args.putString(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getNoDataImage() {
        return R.drawable.empty_page;
    }

    @Override
    public String getNoDataTip() {
        return "暂时没有数据";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(TYPE);
        }
    }

    @Override
    public void requestData() {
        // The page number is sent as a string built from the base class's mCurrentPage, alongside
        // the fixed "discover" value and the stored type.
        XLCourseService.getInstance().getScoreList("discover", "" + mCurrentPage, type, this, getActivity());
    }

    @Override
    public void doAfterItemClick(Object obj) {

    }

    @Override
    public void initAdapter() {
        adapter = new QuickAdapter<Object>(getActivity(), R.layout.score_list_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, Object objModel) {
                // A failed cast or number parse is logged and ends the binding for that row, so
                // the row may show only the fields set before the error.
                try {
                    XLScoreListModel model = (XLScoreListModel) objModel;
                    TextView tv_name = helper.getView(R.id.tv_name);
                    TextView tv_score = helper.getView(R.id.tv_score);
                    View view = helper.getView(R.id.divider);
                    // The divider is hidden only on the last item; a recycled view gets it back.
                    if (helper.getPosition() == adapter.getCount() - 1) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }
                    tv_name.setText(model.courseName);
                    // Only scores containing "分" are coloured: the unit is removed and the number
                    // parsed, so "75分" gives 75, which is at least 60, and uses score_good, while
                    // "59.5分" uses score_bad. Other score strings leave the text colour unchanged.
                    if (model.courseScore.contains("分")) {
                        if (Double.parseDouble(model.courseScore.replace("分", "")) >= 60) {
                            tv_score.setTextColor(getResources().getColor(R.color.score_good));
                        } else {
                            tv_score.setTextColor(getResources().getColor(R.color.score_bad));
                        }
                    }
                    tv_score.setText(model.courseScore);
                } catch (Exception e) {
                    MCLog.e("Error", "获取成绩失败！");
                }
            }
        };
    }
}
