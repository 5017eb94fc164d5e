// Stand-in for com.yaphetzhao.bitmapstomp4.IYapVideoProvider (BitmapsToMp4 library, not served by any registry).
package com.yaphetzhao.bitmapstomp4;

/** Frame source for YapVideoEncoder: size() frames are pulled with next(); progress(p) reaches 1 when the file is done. */
public interface IYapVideoProvider<T> {
    int size();

    T next();

    void progress(float progress);
}
