package com.melvivio.crm.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

/**
 * A readable path for a picked URI (the gallery or the file explorer of UploadAttachments): the
 * path the URI names when there is one, else a copy of its content in the app's cache, or null
 * when that copy cannot be made.
 */
public class NewFilePath {

    public static String getReadablePathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = FilePath.dataColumn(context, uri);
        if (path != null) {
            return path;
        }
        try {
            return FileUtil.from(context, uri).getAbsolutePath();
        } catch (IOException e) {
            Log.e("NewFilePath", "Could not copy picked content to cache", e);
            return null;
        }
    }
}
