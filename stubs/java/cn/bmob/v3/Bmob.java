// Stand-in for the Bmob cloud SDK (cn.bmob.v3), written for this project: file upload. An "uploaded" file is a copy
// in <files dir>/bmob-files on this device; its URL is the file:// URI of the copy.
package cn.bmob.v3;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.UploadBatchListener;

public class Bmob {

    public static void uploadBatch(Context context, final String[] paths, final UploadBatchListener listener) {
        File dir = new File(context.getFilesDir(), "bmob-files");
        dir.mkdirs();
        final List<BmobFile> files = new ArrayList<>();
        final List<String> urls = new ArrayList<>();
        for (int i = 0; i < paths.length; i++) {
            File source = new File(paths[i]);
            File copy = new File(dir, UUID.randomUUID().toString().replace("-", "") + "_" + source.getName());
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } catch (final IOException e) {
                BmobObject.post(() -> listener.onError(9015, "upload failed: " + e.getMessage()));
                return;
            }
            BmobFile file = new BmobFile();
            file.setUrl(Uri.fromFile(copy).toString());
            files.add(file);
            urls.add(file.getUrl());
            final int done = i + 1;
            // Progress comes once per file after its copy finishes, with curPercent fixed at 100,
            // unlike the Bmob SDK, which reports each file's percentage while it uploads; 2 of 3
            // files gives totalPercent 66.
            BmobObject.post(() -> listener.onProgress(done, 100, paths.length, done * 100 / paths.length));
        }
        BmobObject.post(() -> listener.onSuccess(files, urls));
    }
}
