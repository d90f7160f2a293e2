// Stand-in for React Native's Promise: settles the JS promise of a @ReactMethod call.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(String message);

    void reject(Throwable throwable);
}
