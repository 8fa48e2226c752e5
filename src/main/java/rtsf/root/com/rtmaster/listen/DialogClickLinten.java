/*
 * Callback pair: before receives the OpenDialog, and callBack takes no arguments.
 */
package rtsf.root.com.rtmaster.listen;

import rtsf.root.com.rtmaster.util.OpenDialog;

public interface DialogClickLinten {
    void before(OpenDialog openDialog);

    void callBack();
}
