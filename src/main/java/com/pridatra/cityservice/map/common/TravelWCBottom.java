/*
 * A bottom panel for a WCModel: setData fills the name, a fixed status line and one row per place
 * type with a positive count, setDistance fills the distance, and two buttons start navigation or
 * hand off to a detail listener. Navigation parses the model's location into a coordinate, lets
 * the user pick one of the installed map apps and forwards the choice to NavigationListener. Rows
 * added by setData stay in layout_state until this view stops being visible, so rows from an
 * earlier setData remain while it is shown.
 */
package com.pridatra.cityservice.map.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.model.LatLng;
import com.blankj.utilcode.util.AppUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.pridatra.cityservice.R;
import com.pridatra.cityservice.bean.WCModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelWCBottom extends RelativeLayout {

    private Context context;
    private LinearLayout layout_state;
    private TextView txt_name;
    private TextView txt_distance;
    private TextView txt_air;
    private Button btn_navi;
    private Button btn_detail;
    private WCModel wcModel;
    private NavigationListener naviListener;
    private ShowDetailListener detailListener;

    /**
     * changedView can be this view or an ancestor, so hiding a parent also reaches this method.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any visibility other than VISIBLE, INVISIBLE or GONE alike, clears the per-type rows, so
        // the next setData starts from an empty container.
        if (visibility!=VISIBLE){
            layout_state.removeAllViews();
        }
    }


    public TravelWCBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public void setNaviListener(NavigationListener naviListener) {
        this.naviListener = naviListener;
    }

    public void setDetailListener(ShowDetailListener detailListener) {
        this.detailListener = detailListener;
    }

    private void initLayout(final Context context) {
        this.context=context;
        LayoutInflater.from(context).inflate(R.layout.popup_wc_bottom,this);
        layout_state=findViewById(R.id.layout_state);
        txt_name=findViewById(R.id.txt_name);
        txt_distance=findViewById(R.id.txt_distance);
        txt_air=findViewById(R.id.txt_air);
        btn_navi=findViewById(R.id.btn_navi);
        btn_detail=findViewById(R.id.btn_detail);
        btn_navi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The installed map apps are checked again on each tap; an empty result shows a
                // toast and stops here.
                if (getNaviList().length==0){
                    Toast.makeText(context, "未安装任何地图应用，无法导航", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // getLocation() is turned into text and reparsed as JSON with numeric lat and
                    // lng keys; bad text or a missing key throws JSONException, which is only
                    // printed, so no list appears.
                    JSONObject jsonObject=new JSONObject(wcModel.getLocation().toString());
                    // latLng is final so the anonymous select listener can capture it.
                    final LatLng latLng=new LatLng(jsonObject.getDouble("lat"),jsonObject.getDouble("lng"));
                    new XPopup.Builder(getContext())
                            .asBottomList("请选择导航地图", getNaviList(), new OnSelectListener() {
                                @Override
                                public void onSelect(int position, String text) {
                                    if (naviListener==null)return;
                                    // The label keyword, not the position, picks the callback,
                                    // since positions depend on which apps are installed.
                                    if (text.contains("高德")){
                                        naviListener.toAmapNavi(latLng,wcModel.getName());
                                    }else if (text.contains("百度")){
                                        naviListener.toBaiduNavi(latLng,wcModel.getName());
                                    }else if (text.contains("腾讯")){
                                        naviListener.toTencentNavi(latLng,wcModel.getName());
                                    }
                                }
                            })
                            .show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        btn_detail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // setDetailListener has to have been called before this button can be tapped,
                // because the listener is called without a null check.
                detailListener.showDetail();
            }
        });
    }

    /**
     * Rows are added in a fixed order, man, woman, general, then the wc_canji type, one per type
     * whose count is above zero, showing count minus used count as free and the count after a
     * slash; for example a count of 4 with 1 in use shows 空余3 and /4.
     */
    public void setData(WCModel model){
        this.wcModel=model;
        txt_name.setText(model.getName());
        // This status text is fixed rather than taken from the model.
        txt_air.setText("空气质量良好");
        if (model.getManCount()>0){
            WCItem item=new WCItem(context);
            item.setImageView(R.mipmap.wc_man);
            item.setTxt_free("空余"+(model.getManCount()-model.getManUseCount()));
            item.setTxt_count("/"+model.getManCount());
            layout_state.addView(item);
        }
        if (model.getWomanCount()>0){
            WCItem item=new WCItem(context);
            item.setImageView(R.mipmap.wc_woman);
            item.setTxt_free("空余"+(model.getWomanCount()-model.getWomanUseCount()));
            item.setTxt_count("/"+model.getWomanCount());
            layout_state.addView(item);
        }
        if (model.getGeneralCount()>0){
            WCItem item=new WCItem(context);
            item.setImageView(R.mipmap.wc_all);
            item.setTxt_free("空余"+(model.getGeneralCount()-model.getGeneralUseCount()));
            item.setTxt_count("/"+model.getGeneralCount());
            layout_state.addView(item);
        }
        if (model.getDeformedManCount()>0){
            WCItem item=new WCItem(context);
            item.setImageView(R.mipmap.wc_canji);
            item.setTxt_free("空余"+(model.getDeformedManCount()-model.getDeformedManUseCount()));
            item.setTxt_count("/"+model.getDeformedManCount());
            layout_state.addView(item);
        }
    }

    public void setDistance(int distance){
        txt_distance.setText("距离"+distance+"米");
    }

    /**
     * Same fixed-order check of installed map apps as the other panels; an empty array blocks
     * navigation.
     */
    private String[] getNaviList(){
        List<String> list=new ArrayList<>();
        if (AppUtils.isAppInstalled("com.autonavi.minimap")){
            list.add("高德地图");
        }
        if (AppUtils.isAppInstalled("com.baidu.BaiduMap")){
            list.add("百度地图");
        }
        if (AppUtils.isAppInstalled("com.tencent.map")){
            list.add("腾讯地图");
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Implemented by the host to react to the detail button.
     */
    public interface ShowDetailListener{
        void showDetail();
    }
}
