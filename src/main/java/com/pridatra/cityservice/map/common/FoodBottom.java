/*
 * A bottom panel for a food shop on the map: it inflates its layout, shows the shop image, name
 * and distance, and opens the shop in an external app through a deep link. setData stores the shop
 * id that the detail button later puts into the link URI, so it needs to run before that button is
 * tapped; setDistance works on its own.
 */
package com.pridatra.cityservice.map.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.AppUtils;
import com.bumptech.glide.Glide;
import com.pridatra.cityservice.R;
import com.pridatra.cityservice.bean.FoodModel;

public class FoodBottom extends RelativeLayout {

    private Context context;
    private ImageView imageView;
    private TextView txt_title;
    private TextView txt_distance;
    /**
     * Shop id from the last setData call; if setData never ran, string concatenation puts "null"
     * into the link.
     */
    private String id;

    public FoodBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    private void initLayout(Context context) {
        this.context=context;
        LayoutInflater.from(context).inflate(R.layout.popup_food_bottom,this);
        imageView=findViewById(R.id.img);
        txt_title=findViewById(R.id.txt_shop);
        txt_distance=findViewById(R.id.txt_distance);

        findViewById(R.id.btn_detail).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is only started when the app with this package id is installed;
                // otherwise a short toast is shown instead.
                if (AppUtils.isAppInstalled("com.dianping.v1")){
                    Intent intent=new Intent();
                    intent.setData(Uri.parse("dianping://shopinfo?id="+id));
                    // NEW_TASK lets startActivity work from whatever Context the view was built
                    // with, not only from an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }else {
                    Toast.makeText(context, "请安装大众点评APP", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void setData(FoodModel model){
        this.id=model.getId();
        // The image loads through Glide against the context kept by initLayout.
        Glide.with(context).load(model.getImgUrl()).into(imageView);
        txt_title.setText(model.getName());
    }

    public void setDistance(int distance){
        txt_distance.setText("距离"+distance+"米");
    }
}
