/*
 * Single-method callback with no arguments and no result.
 */
package rtsf.root.com.rtmaster.listen;

public interface MenuClickCallBack {
    void callBack();
}
