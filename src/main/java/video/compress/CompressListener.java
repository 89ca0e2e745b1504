/*
 * Callbacks a VideoCompressor invokes on its handler's thread.
 */
package video.compress;

public interface CompressListener {

    void onStart();

    void onProgress(int progress);

    void onFail();

	public void onSuccess();

    void onCancel();
}
