/*
 * Gives every screen one toast helper and subscribes the screen, for its lifetime, to two
 * LiveDataBus keys. A post on the request-failed key is shown as the toast text, and a post on the
 * network-error key shows a fixed retry message whatever its payload. openActivity turns the given
 * strings into numbered extras.
 */
package com.pridatra.pdbase.base;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.jeremyliao.livedatabus.LiveDataBus;
import com.pridatra.cityservice.networking.manager.BusConfig;

/**
 * Base of every screen: toasts, starting screens with "para1", "para2", … extras, the toolbar's up
 * arrow, and the failed-request messages that HttpResponseProcess posts.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Observing with this screen as lifecycle owner means posts reach it only while it is
        // started, and the observer is dropped when the screen is destroyed.
        LiveDataBus.get().with(BusConfig.BUS_KEY_REQUEST_FAILED).observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object message) {
                // The payload is cast to String, so posts on this key must carry the message text.
                showToast((String) message);
            }
        });
        LiveDataBus.get().with(BusConfig.BUS_KEY_NETWORK_ERROR).observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                showToast("网络错误，请稍后重试");
            }
        });
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void openActivity(Class<?> activity, String... paras) {
        Intent intent = new Intent(this, activity);
        // Extras are numbered from 1, so openActivity(X.class, "a", "b") puts para1 = "a" and
        // para2 = "b"; with no strings, the intent carries no extras.
        for (int i = 0; i < paras.length; i++) {
            intent.putExtra("para" + (i + 1), paras[i]);
        }
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home item closes this screen and consumes the event; any other item goes
        // to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
