// Stand-in for the Bmob cloud SDK (cn.bmob.v3), written for this project: an uploaded file, i.e. a copy in
// <files dir>/bmob-files named by its file:// URL (see cn.bmob.v3.Bmob.uploadBatch).
package cn.bmob.v3.datatype;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import cn.bmob.v3.listener.DeleteListener;

public class BmobFile {
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** Deletes the uploaded copy; 153 when the URL names no uploaded file. */
    public void delete(Context context, final DeleteListener listener) {
        File dir = new File(context.getFilesDir(), "bmob-files");
        String path = url == null ? null : Uri.parse(url).getPath();
        File file = path == null ? null : new File(path);
        final boolean deleted = file != null && dir.equals(file.getParentFile()) && file.delete();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (deleted) listener.onSuccess();
            else listener.onFailure(153, "file not found: " + url);
        });
    }
}
