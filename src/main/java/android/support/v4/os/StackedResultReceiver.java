/*
 * Hands each result to a listener through onHandleResult or, while no listener is set, keeps it on
 * a stack with its result code stored inside the bundle. setListener then drains the stack.
 * Pending bundles survive parceling: writeToParcel writes their count and then each bundle, and
 * the parcel constructor pushes them back in the same order.
 */
package android.support.v4.os;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Stack;

@SuppressWarnings("SimplifiableIfStatement")
public abstract class StackedResultReceiver<T> extends ResultReceiver {
    private static final String PARAM_RESULT_CODE = "android.support.v4.os.param_result_code";

    /**
     * Pending results, oldest at the bottom; each bundle carries its result code under
     * PARAM_RESULT_CODE.
     */
    private final Stack<Bundle> mBundles;
    private T listener;

    /**
     * Create a new receiver whose results are delivered on the thread that created it.
     * Results received while no listener is set are kept until one is set.
     */
    public StackedResultReceiver() {
        super(new Handler());
        mBundles = new Stack<>();
    }

    protected StackedResultReceiver(@NonNull Parcel parcel) {
        super(parcel);
        mBundles = new Stack<>();
        int count = parcel.readInt();
        while(count > 0){
            mBundles.push(parcel.readBundle(getClass().getClassLoader()));
            count--;
        }
    }

    public T getListener() {
        return listener;
    }

    public void setListener(T listener) {
        this.listener = listener;
        if(this.listener != null && ! mBundles.empty()){
            do {
                // Drains newest first: with results A then B pending, B is handled before A. peek
                // reads the code from the same bundle that pop then removes and passes on.
                onHandleResult(this.listener, mBundles.peek().getInt(PARAM_RESULT_CODE), mBundles.pop());
            } while (! mBundles.empty());
        }
    }

    @Override
    protected void onReceiveResult(int resultCode, @Nullable Bundle resultData) {
        super.onReceiveResult(resultCode,resultData);
        if (listener == null) {
            // A fresh bundle replaces a missing one or the shared Bundle.EMPTY, so the code can be
            // stored without altering that shared instance; a caller's own bundle gets the key
            // added in place.
            if(resultData == null || resultData == Bundle.EMPTY) {
                resultData = new Bundle();
            }
            resultData.putInt(PARAM_RESULT_CODE, resultCode);
            mBundles.push(resultData);
        } else {
            onHandleResult(listener, resultCode, resultData);
        }
    }

    protected abstract void onHandleResult(@NonNull T listener,int resultCode, Bundle resultData);

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(mBundles.size());
        for (Bundle bundle : mBundles) {
            out.writeBundle(bundle);
        }
    }
}
