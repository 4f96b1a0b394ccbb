package com.braletro.android.update;

import android.content.Context;

import bid.vcoo.plat.I2Cdm;

import com.braletro.android.utils.ShellUtil;
import com.braletro.android.utils.StorageUtil;

import java.util.Arrays;

public class UsbUpdate {

    private Context mContext;

    private final String UPDATE_OTA = "braletro_update";    //升级的包的标识
    private final String PANEL_CFG = "braletro_display_cfg.txt";    //屏幕时序的标识
    private final String PANEL_CFG2 = "display_param.cfg";    //屏幕时序的标识2
    private final String UPDATE_SHELL = "braletro_shell.txt";        //shell脚本的标识
    private final String UPDATE_AUTOSTART = "braletro_autostart.txt";        //重启任务脚本的标识

    private final String UPDATE_BOOTANI = "bootanimation.zip";        //开机动画的标识
    private final String UPDATE_BOOTANI_OFF = "bootanimation.off";        //去掉开机动画的标识
    private final String BOOTANI_PATH = "/system/media/bootanimation.zip";
    private final String REMOUNT_SYSTEM = "mount -o remount,rw /system";

    public UsbUpdate(Context context) {
        mContext = context;
        MediaMount media = new MediaMount(context);
        media.setMountedCall(mcall);
    }

    MediaMount.MountedCall mcall = new MediaMount.MountedCall() {
        @Override
        public void onMounted(String path) {
            if (path == null) {    //没有找到U盘
                return;
            }
            SystemPatchUtil updator = new SystemPatchUtil(mContext);
            String file = StorageUtil.checkPathCase(path, UPDATE_OTA);
            if (file != null) {
                updator.patch(file);
            }
            file = StorageUtil.checkPath(path, PANEL_CFG);
            if (file == null) {
                file = StorageUtil.checkPath(path, PANEL_CFG2);
            }
            if (file != null) {
                I2Cdm.set_cfg_file(file);
            }
            for (String script : new String[]{UPDATE_SHELL, UPDATE_AUTOSTART}) {
                file = StorageUtil.checkPath(path, script);
                if (file != null) {
                    updator.excute(file);
                }
            }
            file = StorageUtil.checkPath(path, UPDATE_BOOTANI);
            if (file != null) {
                ShellUtil.execCommand(Arrays.asList(REMOUNT_SYSTEM, "cp " + file + " " + BOOTANI_PATH), true);
            }
            if (StorageUtil.checkPath(path, UPDATE_BOOTANI_OFF) != null) {
                ShellUtil.execCommand(Arrays.asList(REMOUNT_SYSTEM, "rm " + BOOTANI_PATH), true);
            }
        }
    };

}
