/*
 * Single-method callback that hands a result string to its listener.
 */
package rtsf.root.com.rtmaster.listen;

public interface AsyncTaskResult {
    void httpServiceResult(String result);
}
