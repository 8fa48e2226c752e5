/*
 * Adds before(MenuClick) to the no-argument callBack it inherits.
 */
package rtsf.root.com.rtmaster.listen;

import rtsf.root.com.rtmaster.util.MenuClick;

public interface MenuClickLinten extends MenuClickCallBack {
    void before(MenuClick menuClick);
}
