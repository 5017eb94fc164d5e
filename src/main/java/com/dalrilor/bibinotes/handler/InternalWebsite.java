/*
 * Serves the zip folder under the storage path that FileUtil.getSdcardpath returns when given a
 * null context.
 */
package com.dalrilor.bibinotes.handler;

import com.dalrilor.bibinotes.common.FileUtil;
import com.yanzhenjie.andserver.framework.website.StorageWebsite;

public class InternalWebsite extends StorageWebsite {

    public InternalWebsite() {
        super(FileUtil.getSdcardpath(null) + "/zip");
    }

}
