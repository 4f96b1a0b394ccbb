package com.braletro.android.update;

import android.content.Context;

public class UsbUpdate {

    private Context mContext;

    private final String UPDATE_OTA = "braletro_update";    //升级的包的标识
    private final String PANEL_CFG = "braletro_display_cfg.txt";    //屏幕时序的标识
    private final String PANEL_CFG2 = "display_param.cfg";    //屏幕时序的标识2
    private final String UPDATE_SHELL = "braletro_shell.txt";        //shell脚本的标识
    private final String UPDATE_AUTOSTART = "braletro_autostart.txt";        //重启任务脚本的标识

    private final String UPDATE_BOOTANI = "bootanimation.zip";        //开机动画的标识
    private final String UPDATE_BOOTANI_OFF = "bootanimation.off";        //去掉开机动画的标识

    public UsbUpdate(Context context) {
        mContext = context;
        MediaMount media = new MediaMount(context);
        media.setMountedCall(mcall);
    }

    MediaMount.MountedCall mcall = new MediaMount.MountedCall() {
        @Override
        public void onMounted(String path) {
        }
    };

}
