package cn.thinkingdata.core.network;

/**
 * Stand-in for the analytics library's HTTP callback (the library can't be had): a 2xx response
 * goes to onSuccess; any other status, or a failed connection, to onFailure.
 */
public interface TEHttpCallback {
    void onSuccess(TDNetResponse response);

    void onFailure(int code, String errorMessage);
}
