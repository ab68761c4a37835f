/*
 * A bottom panel for a bus station and one bus line. setStation and setBusLine store the selected
 * station and line and fill the texts; the route button lets the user pick an installed map app
 * and passes the stored station to the matching NaviListener method, while tapping the line area
 * passes the stored line to toBusLine. Both taps do nothing when no listener is set, and the route
 * button shows a toast instead of the list when no map app is installed.
 */
package com.pridatra.cityservice.map.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.pridatra.cityservice.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TripBottom extends RelativeLayout {

    private Context context;
    private TextView txt_stopName;
    private TextView txt_lineName;
    private TextView txt_time;
    private TextView txt_distance;
    private TextView txt_from_to;
    private Button btn_detail;
    private RelativeLayout layout_line;
    /**
     * Set by setStation and passed unchanged to the navigation callbacks; null until then.
     */
    private BusStationItem selStation;
    private BusLineItem selLine;
    private NaviListener naviListener;

    public TripBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public void setNaviListener(NaviListener naviListener) {
        this.naviListener = naviListener;
    }

    private void initLayout(final Context context) {
        this.context=context;
        LayoutInflater.from(context).inflate(R.layout.popup_trip_bottom,this);
        txt_stopName=findViewById(R.id.txt_stopName);
        txt_lineName=findViewById(R.id.txt_lineName);
        txt_time=findViewById(R.id.txt_time);
        txt_distance=findViewById(R.id.txt_distance);
        txt_from_to=findViewById(R.id.txt_from_to);
        btn_detail=findViewById(R.id.btn_detail);
        layout_line=findViewById(R.id.layout_line);

        btn_detail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Installed apps are checked again on each tap, so the list follows what is
                // installed at that moment.
                if (getNaviList().length==0){
                    Toast.makeText(context, "未安装任何地图应用，无法导航", Toast.LENGTH_SHORT).show();
                    return;
                }
                new XPopup.Builder(getContext())
                        .asBottomList("请选择导航地图", getNaviList(), new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                if (naviListener==null)return;
                                // Matching uses a keyword in the label because positions change
                                // with the installed apps.
                                if (text.contains("高德")){
                                    naviListener.toAmapNavi(selStation);
                                }else if (text.contains("百度")){
                                    naviListener.toBaiduNavi(selStation);
                                }else if (text.contains("腾讯")){
                                    naviListener.toTencentNavi(selStation);
                                }
                            }
                        })
                        .show();
            }
        });

        // Tapping the line area hands selLine to toBusLine; it is null if setBusLine has not run.
        layout_line.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (naviListener!=null){
                    naviListener.toBusLine(selLine);
                }
            }
        });
    }

    public void setStation(BusStationItem station){
        selStation =station;
        txt_stopName.setText(station.getBusStationName());
    }

    /**
     * The line name is cut at its first '(', so a name like 12(A--B) shows as 12, and a name
     * without '(' is shown whole. First and last times are written as HH:mm only when both are
     * non-null; otherwise txt_time keeps its earlier text.
     */
    public void setBusLine(BusLineItem item){
        selLine=item;
        SimpleDateFormat format=new SimpleDateFormat("HH:mm");
        int index=item.getBusLineName().indexOf("(");
        // strip the "(from--to)" suffix when present
        txt_lineName.setText(index>=0 ? item.getBusLineName().substring(0,index) : item.getBusLineName());
        if (item.getFirstBusTime()!=null&&item.getLastBusTime()!=null){
            txt_time.setText("首班 "+TimeUtils.date2String(item.getFirstBusTime(),format)+"   末班 "+TimeUtils.date2String(item.getLastBusTime(),format));
        }
        txt_from_to.setText("始发:"+item.getOriginatingStation()+"   开往:"+item.getTerminalStation());
    }

    /**
     * Below 1000 the value is shown in metres; from 1000 up it is integer-divided into whole
     * kilometres, so 999 shows 999米 while 1999 shows 1公里.
     */
    public void setDistance(int distance){
        if (distance<1000){
            txt_distance.setText("距离您"+distance+"米");
        }else{
            txt_distance.setText("距离您"+distance/1000+"公里");
        }
    }

    /**
     * Map app labels in a fixed order, one per installed package id; empty when none is installed.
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
     * Unlike NavigationListener, these callbacks get the station or line object itself rather than
     * a coordinate and name.
     */
    public interface NaviListener{
        void toAmapNavi(BusStationItem station);
        void toBaiduNavi(BusStationItem station);
        void toTencentNavi(BusStationItem station);
        void toBusLine(BusLineItem item);
    }
}
