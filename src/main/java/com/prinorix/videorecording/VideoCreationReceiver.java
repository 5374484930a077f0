/*
 * A ResultReceiver that turns result codes 0 to 3 into started, progress, finished and error
 * callbacks on a listener. While no listener is set, each result's code and bundle are pushed onto
 * two parallel stacks. Setting a listener replays them in arrival order by always removing index
 * 0, and setting null discards them.
 */
package com.prinorix.videorecording;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.util.Stack;

public class VideoCreationReceiver extends ResultReceiver {
    /**
     * Index i of this stack and of mCodeStack always belong to the same result, because both are
     * pushed, removed and cleared together.
     */
    private Stack<Bundle> mBundleStack;
    private Stack<Integer> mCodeStack;
    private OnVideoCreationListener mListener;

    public VideoCreationReceiver(Handler handler) {
        super(handler);
        mBundleStack = new Stack<>();
        mCodeStack = new Stack<>();
    }

    public void setListener(OnVideoCreationListener listener) {
        mListener = listener;
        // Replay goes through onReceiveResult, which now finds a listener, so buffered results are
        // dispatched and not pushed again.
        if(listener != null) {
            while (!mBundleStack.isEmpty()) {
                // Replayed oldest first, in the order they arrived: started, progress, finished.
                onReceiveResult(mCodeStack.remove(0), mBundleStack.remove(0));
            }
        } else {
            // Detaching drops anything buffered, so results that arrived before the detach are
            // never delivered.
            clear();
        }
    }

    public void clear() {
        mBundleStack.clear();
        mCodeStack.clear();
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if(mListener != null) {
            switch (resultCode) {
                // creation error
                case 2: {
                    mListener.onVideoCreationError();
                    break;
                }
                // creation finished
                case 3: {
                    String output = resultData.getString("key_output");
                    String thumbnail = resultData.getString("key_thumbnail");
                    mListener.onVideoCreationFinished(output, thumbnail);
                    break;
                }
                // creation progress
                case 1: {
                    // Progress defaults to 0 when the bundle has no progress entry.
                    int progress = resultData.getInt("key_progress", 0);
                    mListener.onVideoCreationProgress(progress);
                    break;
                }
                // creation started
                case 0: {
                    mListener.onVideoCreationStarted();
                    break;
                }
            }
        } else {
            // Results are buffered only while no listener is attached. With a listener, any code
            // other than 0 to 3 is ignored.
            mBundleStack.push(resultData);
            mCodeStack.push(resultCode);
        }
    }

    public interface OnVideoCreationListener {
        void onVideoCreationStarted();
        void onVideoCreationProgress(int progress);
        void onVideoCreationFinished(String outputFile, String thumbnailFile);
        void onVideoCreationError();
    }
}
