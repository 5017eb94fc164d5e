/*
 * Lets clients browse the zip folder under the storage path that FileUtil.getSdcardpath returns
 * for the given context.
 */
package com.dalrilor.bibinotes.handler;

import android.content.Context;

import com.dalrilor.bibinotes.common.FileUtil;
import com.yanzhenjie.andserver.framework.website.FileBrowser;

public class mFileBrowser extends FileBrowser {

    public mFileBrowser(Context context) {
        super(FileUtil.getSdcardpath(context) + "/zip");
    }
}
