/*
 * Opens a PDF given by URL in an external viewer app, downloading it into the download folder of
 * external storage. openPDF starts a worker thread. The thread builds a local file name from the
 * URL, downloads only when no file of that name exists, then posts the local path to a Handler.
 * The Handler starts an ACTION_VIEW intent for the file, or shows a dialog when no app accepts
 * PDFs. Loading dialogs go through the activity, which must be a BaseFragmentActivity.
 */
package com.dravevex.guardian.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.view.dialog.CommonDialog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * PDF阅读器
 */
public class PDFViewer {

    private Activity mActivity;
    /**
     * The download URL, and also the source of the local file name; when it is null, openPDF does
     * nothing.
     */
    private String mFilePath = null;

    public PDFViewer(Activity activity, String filePath) {
        this.mActivity = activity;
        this.mFilePath = filePath;
    }

    /**
     * 启动PDF阅读器
     *
     */
    public void openPDF() {
        new Thread(new LoadPDFFile()).start();
    }

    /**
     * 根据URL确定文件名称
     *
     * @return
     */
    private String getFileName() {
        // A path without any slash yields an empty name, so the download targets the folder
        // itself.
        String fileName = "";
        if (mFilePath != null && mFilePath.contains("/")) {
            String[] arr = mFilePath.split("/");
            for (int i = 4; i < arr.length; i++) {
                fileName += arr[i];
                if (i < (arr.length - 1)) {
                    fileName += "_";
                }
            }
            // With four or fewer segments the loop adds nothing, so the last segment is used
            // alone.
            if (fileName.isEmpty() && arr.length > 0) {
                fileName = arr[arr.length - 1];
            }
        }
        return fileName;
    }

    /**
     * 加载PDF文件
     */
    private class LoadPDFFile implements Runnable {
        @Override
        public void run() {
            if (mFilePath != null) {
                String filePath = Environment.getExternalStorageDirectory() + "/download/";

                // 获取文件名称
                String fileName = getFileName();
                filePath += fileName;

                // 如果已经下载过此PDF则不需要下载
                File pdfFile = new File(filePath);
                // An existing file of that name is reused as is, so no request is made and no
                // loading dialog is shown.
                if (!pdfFile.exists()) {

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((BaseFragmentActivity) mActivity).showLoadingDialog();
                        }
                    });
                    // 下载PDF
                    URL url;
                    HttpURLConnection connection = null;
                    try {
                        url = new URL(mFilePath);
                        connection = (HttpURLConnection) url
                                .openConnection();
                        connection.setRequestMethod("GET");
                        connection.setDoInput(true);
                        connection.setUseCaches(false);
                        // A connect or read taking longer than 6000 ms throws an IOException and
                        // lands in the catch below.
                        connection.setConnectTimeout(6000);
                        connection.setReadTimeout(6000);
                        connection.setRequestProperty("User-agent",
                                ApiConstant.BASE_UA_APP_NAME + "/" + App.getApp().getVersion() + " " + CommonUtils.getDeviceUserAgent());
                        connection.connect();
                        int responseCode = connection.getResponseCode();
                        if (responseCode ==  HttpURLConnection.HTTP_OK) {
                            InputStream input = connection.getInputStream();
                            // Reads one byte per call and holds the whole body in memory before
                            // writing to disk; read returns -1 at end of stream, which ends the
                            // loop.
                            byte[] buffer = new byte[1];
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // 字节缓冲流
                            BufferedOutputStream bos = new BufferedOutputStream(
                                    baos);
                            try {
                                while (input.read(buffer) > 0) {
                                    // 把数据写到缓存中
                                    bos.write(buffer);
                                }
                            } finally {
                                input.close();
                            }
                            // Closing flushes the buffered bytes into baos; without it toByteArray
                            // could miss the tail.
                            bos.close();

                            // 将文件保存到手机中
                            FileOutputStream fos = new FileOutputStream(
                                    pdfFile);
                            try {
                                fos.write(baos.toByteArray());
                            } finally {
                                fos.close();
                            }
                        } else {
                            // A non-200 reply writes no file, so the handler later finds nothing
                            // to open.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mActivity, "无法加载PDF文件",
                                            Toast.LENGTH_SHORT).show();

                                    ((BaseFragmentActivity) mActivity).hideLoadingDialog();
                                }
                            });
                        }
                    } catch (IOException e) {
                        // Errors only hide the dialog; the path is still posted below.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((BaseFragmentActivity) mActivity).hideLoadingDialog();
                            }
                        });
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }

                // 将下载PDF文件的路径传送到Handler
                Message m = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("filePath", filePath);
                m.setData(bundle);
                openPDFHandler.sendMessage(m);
            }
        }
    }

    /**
     * 显示请求的PDF文件
     */
    private Handler openPDFHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String filePath = msg.getData().getString("filePath");
            File pdfFile = new File(filePath);
            if (pdfFile.exists()) {
                // 启动PDF阅读器
                Uri path = Uri.fromFile(pdfFile);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(path, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Runs even when the file already existed and no dialog was shown.
                mActivity.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						((BaseFragmentActivity) mActivity).hideLoadingDialog();
					}
                });
                try {
                    mActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {

                    // Reached when no installed app handles application/pdf; the dialog's only
                    // button dismisses it.
                    final CommonDialog commonDialog = new CommonDialog(mActivity);
                    commonDialog.setTitle(mActivity.getString(R.string.register_third_step_dialog_title));
                    commonDialog.setMessage("您的手机未检测到阅览PDF文件的应用程序，请前往应用市场下载并安装PDF应用程序后再试！");
                    commonDialog.setRightBtnLabel(mActivity.getString(R.string.register_third_step_dialog_confirm));
                    commonDialog.setRightBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closes the dialog and nothing else, so no other action follows the
                            // tap.
                            commonDialog.dismiss();
                        }
                    });
                    commonDialog.show();
                }
            }
        }
    };
}
