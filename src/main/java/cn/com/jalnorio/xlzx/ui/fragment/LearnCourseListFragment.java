/*
 * Shows one course category as a paged list whose paging, empty state and result handling come
 * from MCBaseV4ListFragment. newInstance puts the category in the arguments, onCreate reads it
 * back, and requestData sends it with the base class's current page to XLCourseService, passing
 * the fragment itself as the result handler. initAdapter binds each XLCourseListModel to a
 * study_list_item row, and tapping the row's study icon opens ShowSACActivity for that course.
 */
package cn.com.jalnorio.xlzx.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.model.XLCourseListModel;
import cn.com.jalnorio.xlzx.service.XLCourseService;

import com.zaldevo.base.adaper.BaseAdapterHelper;
import com.zaldevo.base.adaper.QuickAdapter;
import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.base.log.MCLog;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.ui.base.MCBaseV4ListFragment;
import com.zaldevo.imooc.ui.showmooc.ShowSACActivity;

public class LearnCourseListFragment extends MCBaseV4ListFragment {

    private String type;
    private static final String TYPE = "type";

    /**
     * Keeping the category in the arguments bundle rather than in a constructor lets it be read
     * again when the system recreates the fragment.
     */
    public static LearnCourseListFragment newInstance(String type) {
        LearnCourseListFragment fragment = new LearnCourseListFragment();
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
        // Without arguments the category stays null and is sent as null in the request.
        if(getArguments() != null) {
            type = getArguments().getString(TYPE);
        }
    }

    @Override
    public void requestData() {
        XLCourseService.getInstance().getCourseList(type, mCurrentPage, this, getActivity());
    }

    @Override
    public void doAfterItemClick(Object obj) {

    }

    @Override
    public void initAdapter() {
        // The adapter goes into the inherited field that the base list displays.
        adapter = new QuickAdapter(getActivity(), R.layout.study_list_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, Object objModel) {
                try {
                    final XLCourseListModel model = (XLCourseListModel) objModel;
                    MCImageView iv_course = helper.getView(R.id.course_img);
                    TextView tv_name = helper.getView(R.id.study_course_name);
                    TextView tv_xuefen = helper.getView(R.id.study_credit);
                    ImageView iv_line = helper.getView(R.id.iv_line);
                    ImageView iv_study = helper.getView(R.id.study_img);
                    linkToShowmoocActivity(iv_study, model);

                    // Only the final row hides its divider, e.g. position 9 when there are 10
                    // items.
                    if(helper.getPosition() == adapter.getCount() - 1) {
                        iv_line.setVisibility(View.GONE);
                    }
                    iv_course.setImageUrl(model.getPhoto());
                    tv_name.setText(model.getCourseName());
                    tv_xuefen.setText(model.getCredit());
                } catch (Exception e) {
                    MCLog.e("Error", "添加课程失败");
                }
            }
        };
    }

    /**
     * The listener copies the id, photo and name into an MCCourseModel and passes it to
     * ShowSACActivity as the serializable extra "course".
     */
    private void linkToShowmoocActivity(ImageView view, final XLCourseListModel listModel) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MCCourseModel model = new MCCourseModel();
                model.setId(listModel.getCourseId());
                model.setImageUrl(listModel.getPhoto());
                model.setName(listModel.getCourseName());
                Intent intent = new Intent(getActivity(), ShowSACActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("course",model);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
}
