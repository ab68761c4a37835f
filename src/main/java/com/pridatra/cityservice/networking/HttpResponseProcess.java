/*
 * Turns each Retrofit response into one of three outcomes. A successful envelope passes only its
 * data payload to the listener. Every failure dismisses the progress HUD and posts a LiveDataBus
 * event instead of calling the listener.
 */
package com.pridatra.cityservice.networking;

import com.jeremyliao.livedatabus.LiveDataBus;
import com.pridatra.cityservice.networking.manager.BusConfig;
import com.pridatra.cityservice.utils.HUD;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HttpResponseProcess<T> implements Callback<T> {
    private httpResponseListener listener;

    public HttpResponseProcess(httpResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse( Call<T> call,  Response<T> response) {
        // A non-2xx HTTP status is reported the same way as a transport failure in onFailure.
        if (!response.isSuccessful()) {
            HUD.INSTANCE.dismissProgressHUD();
            LiveDataBus.get().with(BusConfig.BUS_KEY_NETWORK_ERROR).setValue(false);
            return;
        }
        HttpResponseModel responseModel = (HttpResponseModel) response.body();
        // The server's result string must end with "ok"; "ok" passes, and so does any longer value
        // ending in it. Otherwise the server message, or a fallback text when there is none, goes
        // to BUS_KEY_REQUEST_FAILED.
        if (responseModel == null || !responseModel.getResult().endsWith("ok")) {
            HUD.INSTANCE.dismissProgressHUD();
            LiveDataBus.get().with(BusConfig.BUS_KEY_REQUEST_FAILED).setValue(responseModel == null || responseModel.getMessage() == null ? "请求失败" : responseModel.getMessage());
            return;
        }
        // On this path the HUD is not dismissed here.
        listener.onSuccess(responseModel.getData());
    }

    @Override
    public void onFailure( Call call,  Throwable t) {
        HUD.INSTANCE.dismissProgressHUD();
        LiveDataBus.get().with(BusConfig.BUS_KEY_NETWORK_ERROR).setValue(false);
    }


    public interface httpResponseListener<T> {
        void onSuccess(T data);
    }
}
