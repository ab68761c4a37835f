/*
 * A marker title view that inflates its own layout in the constructor and fills its single text
 * field through setTitle, which relies on the constructor having found that view.
 */
package com.pridatra.cityservice.map.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridatra.cityservice.R;

public class TitleWindow extends RelativeLayout {

    private TextView txt_title;

    public TitleWindow(Context context) {
        super(context);
        initLayout(context);
    }

    public void setTitle(String title){
        txt_title.setText(title);
    }

    private void initLayout(Context context){
        LayoutInflater.from(context).inflate(R.layout.popup_marker_title,this);
        txt_title=findViewById(R.id.txt_title);
    }
}
