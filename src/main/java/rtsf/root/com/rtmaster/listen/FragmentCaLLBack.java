/*
 * Single-method callback that passes one int code to its listener.
 */
package rtsf.root.com.rtmaster.listen;

public interface FragmentCaLLBack {
    void onDestroyCall(int code);
}
