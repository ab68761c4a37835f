/*
 * A bottom panel for a travel spot that reuses the food panel layout and relabels its button as a
 * route button. setData keeps the whole FoodModel, so after the user picks a map app from a bottom
 * list of installed ones, the matching NavigationListener method gets the spot's latitude,
 * longitude and name. If no supported map app is installed, a toast replaces the list, and if no
 * listener is set, a choice does nothing.
 */
package com.pridatra.cityservice.map.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.model.LatLng;
import com.blankj.utilcode.util.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.pridatra.cityservice.R;
import com.pridatra.cityservice.bean.FoodModel;

import java.util.ArrayList;
import java.util.List;

public class TravelBottom extends RelativeLayout {

    private Context context;
    private ImageView imageView;
    private TextView txt_title;
    private TextView txt_distance;
    private Button btn_detail;
    private FoodModel foodModel;
    private NavigationListener naviListener;

    public TravelBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public void setNaviListener(NavigationListener naviListener) {
        this.naviListener = naviListener;
    }

    /**
     * true hides the image with GONE, so it also gives up its space in the layout; false shows it
     * again.
     */
    public void setNoImage(boolean isHidden){
        imageView.setVisibility(isHidden ? GONE :VISIBLE);
    }

    private void initLayout(final Context context) {
        this.context=context;
        LayoutInflater.from(context).inflate(R.layout.popup_food_bottom,this);
        imageView=findViewById(R.id.img);
        txt_title=findViewById(R.id.txt_shop);
        txt_distance=findViewById(R.id.txt_distance);
        btn_detail=findViewById(R.id.btn_detail);
        btn_detail.setText("路线");
        btn_detail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Installed apps are checked again on every tap, so the list follows apps added or
                // removed while the panel stays open.
                if (getNaviList().length==0){
                    Toast.makeText(context, "未安装任何地图应用，无法导航", Toast.LENGTH_SHORT).show();
                    return;
                }
                new XPopup.Builder(getContext())
                        .asBottomList("请选择导航地图", getNaviList(), new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                if (naviListener==null)return;
                                // Choices are matched by a keyword inside the label rather than by
                                // position, because positions shift with which apps getNaviList
                                // found installed.
                                if (text.contains("高德")){
                                    // foodModel is read at selection time, so setData has to have
                                    // run before the route button is used.
                                    naviListener.toAmapNavi(new LatLng(foodModel.getLatitude(),foodModel.getLongitude()),foodModel.getName());
                                }else if (text.contains("百度")){
                                    naviListener.toBaiduNavi(new LatLng(foodModel.getLatitude(),foodModel.getLongitude()),foodModel.getName());
                                }else if (text.contains("腾讯")){
                                    naviListener.toTencentNavi(new LatLng(foodModel.getLatitude(),foodModel.getLongitude()),foodModel.getName());
                                }
                            }
                        })
                        .show();
            }
        });
    }

    public void setData(FoodModel model){
        this.foodModel=model;
        // The default icon is shown while the image loads.
        Glide.with(context).load(model.getImgUrl()).apply(RequestOptions.placeholderOf(R.mipmap.icon_default)).into(imageView);
        txt_title.setText(model.getName());
    }

    public void setDistance(int distance){
        txt_distance.setText("距离"+distance+"米");
    }

    /**
     * Builds the labels in a fixed order, adding each one only when its package id is installed;
     * returns an empty array when none is.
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
}
