// Stand-in for the LiveDataBus library (not served here): one MutableLiveData per key; observers get only values set after they register.
package com.jeremyliao.livedatabus;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

public final class LiveDataBus {
    private static final LiveDataBus INSTANCE = new LiveDataBus();
    private final Map<String, Bus> buses = new HashMap<>();

    public static LiveDataBus get() {
        return INSTANCE;
    }

    public synchronized MutableLiveData<Object> with(String key) {
        Bus bus = buses.get(key);
        if (bus == null) buses.put(key, bus = new Bus());
        return bus;
    }

    private static final class Bus extends MutableLiveData<Object> {
        private int version; // touched on the main thread only: postValue ends in setValue there

        @Override
        public void setValue(Object value) {
            version++;
            super.setValue(value);
        }

        @Override
        public void observe(LifecycleOwner owner, final Observer<Object> observer) {
            final int start = version;
            super.observe(owner, value -> {
                if (version > start) observer.onChanged(value);
            });
        }
    }
}
