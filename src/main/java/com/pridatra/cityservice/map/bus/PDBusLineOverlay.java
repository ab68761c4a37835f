/*
 * Customizes how an AMap bus-line overlay draws. The base overlay calls these hooks to get the
 * line colour, the line width and the marker images for stations, start and end. All three marker
 * hooks return the same bitmap, so the start and end look like any other station.
 */
package com.pridatra.cityservice.map.bus;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.overlay.BusLineOverlay;
import com.amap.api.services.busline.BusLineItem;
import com.pridatra.cityservice.R;

/*
 *  此处重写 高德给定公交线路的显示
 */
public class PDBusLineOverlay extends BusLineOverlay {
    /**
     * Kept so the bitmap hooks can read app resources.
     */
    private Context context;
    private BusLineItem busLineItem;

    public PDBusLineOverlay(Context context, AMap amap, BusLineItem busLineItem) {
        super(context, amap, busLineItem);
        this.context = context;
        this.busLineItem = busLineItem;
    }


    @Override
    protected int getBusColor() {
        // Fixed line colour, parsed from a hex string on every call.
        return Color.parseColor("#68bdfb");
    }

    @Override
    protected BitmapDescriptor getBusBitmapDescriptor() {
        // Decodes the marker resource afresh on each call; the start and end hooks below do the
        // same with the same image.
        return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.marker_busline));
    }

    @Override
    protected BitmapDescriptor getStartBitmapDescriptor() {
        return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.marker_busline));
    }

    @Override
    protected BitmapDescriptor getEndBitmapDescriptor() {
        return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.marker_busline));
    }

    @Override
    protected float getBuslineWidth() {
        return 15f;
    }
}
