// Stand-in for the OpenIM SDK's login state; the SDK is not served by any registry.
package com.alibaba.mobileim.login;

public enum YWLoginState {
    idle, logining, success, fail
}
