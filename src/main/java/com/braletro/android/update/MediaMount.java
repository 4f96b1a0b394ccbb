package com.braletro.android.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.orhanobut.logger.Logger;
import com.braletro.android.utils.StorageUtil;

public class MediaMount extends BroadcastReceiver {

    private Context mContext;
    private MountedCall mountedCall;

    public MediaMount(Context context) {
        this.mContext = context;
        registerEvent();
    }

    public void setMountedCall(MountedCall call) {
        this.mountedCall = call;
    }

    private String path;

    public String getPath() {
        return path;
    }

    public interface MountedCall {
        void onMounted(String path);
    }

    private void registerEvent() {
        IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        mediaFilter.addDataScheme("file");
        mContext.registerReceiver(this, mediaFilter);
    }

    private void unregisterEvent() {
        mContext.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String usbpath = intent.getData().getPath();
        if (intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)
                || intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
            // removal needs no handling
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
            String realpath = StorageUtil.checkUsb(usbpath, "LOST.DIR");
            Logger.d("usb path:" + realpath);
            this.path = realpath;
            if (mountedCall != null) {
                mountedCall.onMounted(realpath);
            }
        }
    }
}
