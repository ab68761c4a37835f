/*
 * One row for the status area of TravelWCBottom: an icon with free and total text, inflated from
 * its own layout by either constructor. The setters write straight into the views found there, and
 * TravelWCBottom creates these rows in code through the one-argument constructor.
 */
package com.pridatra.cityservice.map.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridatra.cityservice.R;

public class WCItem extends RelativeLayout {

    private Context context;
    private ImageView imageView;
    private TextView txt_free;
    private TextView txt_count;

    public WCItem(Context context) {
        super(context);
        initLayout(context);
    }

    public WCItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public void setImageView(int res){
        imageView.setImageResource(res);
    }

    public void setTxt_free(String txt){
        txt_free.setText(txt);
    }

    public void setTxt_count(String txt){
        txt_count.setText(txt);
    }

    /**
     * Both constructors call this, so the setters can be used right after construction.
     */
    private void initLayout(Context context) {
        this.context=context;
        LayoutInflater.from(context).inflate(R.layout.item_wc,this);
        imageView=findViewById(R.id.icon_wc);
        txt_free=findViewById(R.id.txt_free);
        txt_count=findViewById(R.id.txt_count);
    }
}
