/*
 * Single no-argument callback; UpdateInfoListFragment reloads both of its tabs in it.
 */
package rtsf.root.com.rtmaster.listen;

public interface XListViewFresh {
    void fresh();
}
