// Stand-in for React Native's JavaScriptModule: the JS side that native code calls.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
