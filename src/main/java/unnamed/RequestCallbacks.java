/*
 * Defines a two-method callback contract: success with a result, and failure with an error code
 * plus info. DelegatingCallback forwards each call to its delegate when one is set and drops it
 * otherwise; the JSON and string callbacks only fix its type arguments. EmptyCallback discards
 * payloads and hands on only the event or the code. classifyError maps network exceptions onto
 * negative error codes.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public abstract class RequestCallbacks<T_success, T_failure> {

    public static class ResultCallback extends DelegatingCallback<JsonObject, JsonObject> {
    }

    /**
     * Reports a success to onResult; a failure goes nowhere.
     */
    public static class Adapter extends ResultCallback {
        @Override
        public void onSuccess(JsonObject data) {
            onResult(data);
        }

        public void onResult(Object result) {
        }
    }

    public static class ParamListCallback extends DelegatingCallback<JsonArray, JsonArray> {
    }

    public static abstract class StringCallback extends DelegatingCallback<String, String> {
    }

    abstract static class DelegatingCallback<T_success, T_failure> extends RequestCallbacks<T_success, T_failure> {
        private RequestCallbacks<T_success, T_failure> delegate = null;

        /**
         * Private, so only classes nested in RequestCallbacks can extend it; the delegate starts
         * null.
         */
        private DelegatingCallback() {
            this.delegate = null;
        }

        @Override
        public void onSuccess(T_success data) {
            if (delegate != null) {
                delegate.onSuccess(data);
            }
        }

        @Override
        public void onFailure(final int errorCode, final T_failure data) {
            if (delegate != null) {
                delegate.onFailure(errorCode, data);
            }
        }
    }

    /**
     * The final overrides discard the payloads, so subclasses override the no-op hooks to learn
     * only that a request finished and its error code.
     */
    public static class EmptyCallback extends RequestCallbacks<Object, Object> {
        @Override
        public final void onSuccess(Object data) {
            onSuccessSimple();
        }

        @Override
        public final void onFailure(final int errorCode, final Object errorInfo) {
            onFailureCode(errorCode);
        }

        protected void onSuccessSimple() {

        }

        protected void onFailureCode(int errorCode) {
        }
    }


    /**
     * For example, an UnknownHostException gives -2 and a plain IOException gives -9; null also
     * gives -9, because instanceof is false for null.
     */
    public static int classifyError(Exception e) {
        // -1: 超时; -2: 连接失败; -9: 其他错误
        int result;
        if (e instanceof SocketTimeoutException) {
            result = -1;
        } else if (e instanceof ConnectException
                || e instanceof UnknownHostException
                || e instanceof SocketException) {
            result = -2;
        } else {
            result = -9;
        }
        return result;
    }

    public abstract void onSuccess(T_success data);

    public abstract void onFailure(final int errorCode, final T_failure errorInfo);
}
