// Stand-in for the Bmob cloud SDK (cn.bmob.v3), written for this project: progress and result of a file upload.
package cn.bmob.v3.listener;

import java.util.List;

import cn.bmob.v3.datatype.BmobFile;

public interface UploadBatchListener {
    /** files and urls are in the order of the uploaded paths. */
    void onSuccess(List<BmobFile> files, List<String> urls);

    /** curIndex is 1-based; percents are 0..100. */
    void onProgress(int curIndex, int curPercent, int total, int totalPercent);

    void onError(int code, String msg);
}
