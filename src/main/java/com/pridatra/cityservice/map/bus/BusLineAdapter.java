/*
 * Binds the stations of one bus line to list rows. Each row shows the station's name, the
 * connector lines above and below it, and an event text looked up by line name and station name.
 * setLineItem must be called before rows bind, because convert reads the line name from it.
 */
package com.pridatra.cityservice.map.bus;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pridatra.cityservice.R;
import com.pridatra.cityservice.utils.MapDataUtils;

import java.util.List;

public class BusLineAdapter extends BaseQuickAdapter<BusStationItem, BaseViewHolder> {
    private BusLineItem lineItem;

    public BusLineAdapter(List<BusStationItem> data) {
        super(R.layout.item_layout_busline, data);
    }

    public void setLineItem(BusLineItem lineItem) {
        this.lineItem = lineItem;
    }

    @Override
    protected void convert(BaseViewHolder holder, BusStationItem item) {
        String stationName = item.getBusStationName();
        // A station whose name contains this place name is both shown and looked up under one
        // fixed name.
        if (stationName.contains("永定洲"))
            stationName = "永定洲公交站";
        // The top line's visibility depends on whether the row is first, and the bottom line's on
        // whether it is last. With 5 stations, position 0 is first and position 4 (size 5 minus 1)
        // is last.
        holder.setText(R.id.toolbar_title, stationName)
                .setGone(R.id.line_top, holder.getAdapterPosition() != 0)
                .setGone(R.id.line_bottom, holder.getAdapterPosition() != mData.size() - 1)
                .setText(R.id.txt_event, MapDataUtils.INSTANCE.getEventWithStationName(mContext, lineItem.getBusLineName(), stationName));
    }
}
