package com.applovin.sdk;

/**
 * Stand-in for the AppLovin MAX SDK configuration handed to the initialization listener.
 */
public class AppLovinSdkConfiguration {
}
