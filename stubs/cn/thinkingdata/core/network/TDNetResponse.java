package cn.thinkingdata.core.network;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics library's HTTP response (the library can't be had). Header names are
 * matched without regard to case, as on Android.
 */
public class TDNetResponse {
    public int statusCode;
    public String msg;
    public String responseData;
    public Map<String, List<String>> responseHeaders;
}
