// Stand-in for the outside library top.zibin.luban: the callbacks of a Luban compression, all on the
// main thread.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
