/*
 * Lists discover entries through the base list fragment's QuickAdapter, fetching them once the
 * activity is created and again on each requestData. The fragment itself is passed to
 * XLDiscoveryService as the result callback. Tapping a row opens the notice list for type "0" or a
 * web page for type "1".
 */
package cn.com.jalnorio.xlzx.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.model.XLDiscoverModel;
import cn.com.jalnorio.xlzx.service.XLDiscoveryService;
import cn.com.jalnorio.xlzx.ui.activity.XLNoticeListActivity;

import com.zaldevo.base.adaper.BaseAdapterHelper;
import com.zaldevo.base.adaper.QuickAdapter;
import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.imooc.logic.utils.OpenOtherUrlActivity;
import com.zaldevo.imooc.logic.utils.StringUtils;
import com.zaldevo.imooc.ui.base.MCBaseV4ListFragment;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFragment extends MCBaseV4ListFragment implements AdapterView.OnItemClickListener{

    /**
     * Set on every row bind to the adapter's own list and read by position in onItemClick, so it
     * holds the rows shown, and a refresh that clears the adapter clears it too.
     */
    private List<XLDiscoverModel> modelList = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts once the activity exists, since getActivity() is passed to the
        // service.
        XLDiscoveryService.getInstance().obtainDiscoverInfo(this,getActivity());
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
    public void requestData() {
        // The adapter is cleared before fetching, so old rows disappear while the new request
        // runs.
        adapter.clear();
        XLDiscoveryService.getInstance().obtainDiscoverInfo(this,getActivity());
    }

    @Override
    public void doAfterItemClick(Object obj) {

    }

    @Override
    public void initAdapter() {
        adapter = new QuickAdapter<XLDiscoverModel>(getActivity(), R.layout.discover_list_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, XLDiscoverModel item) {
                MCImageView ivLeftIcon = helper.getView(R.id.iv_left_icon);
                TextView title = helper.getView(R.id.dis_title);
                // Unlike the relative-path case, a full URL is loaded as is. Any other value shows
                // the default notice image.
                if (StringUtils.isNetUrl(item.getIconUrl())) {
                    ivLeftIcon.setImageUrl(item.getIconUrl());
                } else {
                    ivLeftIcon.setDefaultImageResId(R.drawable.notice_img);
                }
                title.setText(item.getTitle());
                modelList = getAdapterList();
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The base class handling runs first. Types other than "0" and "1" open nothing, and
        // getType must be non-null because equals is called on it.
        super.onItemClick(parent, view, position, id);
        if (modelList.get(position).getType().equals("0")) {
            Intent intent = new Intent(getActivity(), XLNoticeListActivity.class);
            intent.putExtra("title", modelList.get(position).getTitle());
            startActivity(intent);
        } else if (modelList.get(position).getType().equals("1")) {
            Intent intent = new Intent(getActivity(), OpenOtherUrlActivity.class);
            intent.putExtra("title", modelList.get(position).getTitle());
            intent.putExtra("link", modelList.get(position).getWebViewUrl());
            startActivity(intent);
        }
    }
}
