package com.braletro.android.update;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.orhanobut.logger.Logger;
import com.braletro.android.utils.ShellUtil;
import com.braletro.android.utils.StringUtil;
import com.braletro.android.utils.ThreadPoolUtil;
import com.braletro.android.utils.ZipUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * 封装了两个主要功能：
 * 1.系统升级，从给定的路径下发现需要的升级文件，进行静默升级。
 * 2.自动化任务执行，通过给定的目录，发现需要的脚本进行执行。
 */
public class SystemPatchUtil {
    Context mcontext;

    public SystemPatchUtil(Context context) {
        this.mcontext = context;
    }

    private void CopyResource(String raw, String pathfile) throws IOException {

        InputStream ins = this.getClass().getResourceAsStream(raw);
        BufferedInputStream inBuff = new BufferedInputStream(ins);

        FileOutputStream output = new FileOutputStream(new File(pathfile));
        BufferedOutputStream outBuff = new BufferedOutputStream(output);
        byte[] buffer = new byte[1024 * 5];
        int len = 0;
        while ((len = inBuff.read(buffer)) != -1) {
            outBuff.write(buffer, 0, len);
        }
        outBuff.flush();
        inBuff.close();
        outBuff.close();
        output.close();
        ins.close();
    }

    public List<String> JsonCfgFileParse(String cfgfile, String key) {

        String jsonstr = new String();
        String line = null;

        File file = new File(cfgfile);
        if (!file.exists()) {
            return null;
        }

        try (BufferedReader br = new BufferedReader(new FileReader(file))) {

            while ((line = br.readLine()) != null) {
                jsonstr = jsonstr + line;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        JSONArray jsa = JSON.parseArray(jsonstr);
        if (jsa == null) {    //空文件
            return null;
        }
        List<String> shell = new ArrayList<String>();
        for (int i = 0; i < jsa.size(); i++) {
            JSONObject temp = jsa.getJSONObject(i);
            String cmd = temp.getString(key);
            if (cmd.contains("/mnt/usb_storage")) { //如果包含此标示符，则将其替换为实际路径。
                String usbpath = file.getParent();
                cmd = cmd.replace("/mnt/usb_storage", usbpath);
            }
            shell.add(i, cmd);
        }
        return shell;
    }

    public void patchAssets(String path) {
        String model = Build.MODEL;
        long buildtime = Build.TIME / 1000;
        String[] names = path.split("[.]");
        String[] times = names[0].split("_");
        long patchtime = StringUtil.toNum(times[times.length - 1]);

        if (!path.contains(model))
            return;

        if (buildtime >= patchtime)
            return;

        Toast toast = Toast.makeText(mcontext, "准备升级系统，请勿断电！", Toast.LENGTH_LONG);
        toast.show();
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                ShellUtil.execCommand("rm -r /sdcard/download", false);
                ShellUtil.execCommand("mkdir /sdcard/download", false);
                try {
                    CopyResource(path, "/sdcard/download/update.zip");
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    ZipUtil.UnZip("/sdcard/download/update.zip", "/sdcard/download");
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                String cfgfile = "/sdcard/download/update.txt";
                List<String> shell = JsonCfgFileParse(cfgfile, "shell");
                ShellUtil.execCommand(shell, true);

            }
        });
    }

    public void patch(String file) { //file是以修改日期进行版本管理的，文件名为保存烧写版本日期
        long buildtime = Build.TIME / 1000;
        String[] names = file.split("_");
        long patchtime = StringUtil.toNum(names[names.length - 1]);

        Logger.d(patchtime + " " + file);
        Logger.d(buildtime >= patchtime);

        if (buildtime >= patchtime) {
            return;
        }

        Toast toast = Toast.makeText(mcontext, "准备升级系统，请勿断电！", Toast.LENGTH_LONG);
        toast.show();
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                ShellUtil.execCommand("rm -r /sdcard/download", false);
                ShellUtil.execCommand("mkdir /sdcard/download", false);
                try {
                    Files.copy(Paths.get(file), Paths.get("/sdcard/download/update.zip"));
                    ZipUtil.UnZip("/sdcard/download/update.zip", "/sdcard/download");
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                String cfgfile = "/sdcard/download/update.txt";
                List<String> shell = JsonCfgFileParse(cfgfile, "shell");
                ShellUtil.execCommand(shell, true);

            }
        });
    }

    public void excute(final String file) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                List<String> shell = JsonCfgFileParse(file, "shell");
                ShellUtil.execCommand(shell, true);

                new Handler(Looper.getMainLooper()).post(new Runnable() {    //因在子线程执行，所以交给主线程提示。
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(mcontext, "脚本执行完成！", Toast.LENGTH_LONG);
                        toast.show();
                    }
                });
            }
        });
    }
}
