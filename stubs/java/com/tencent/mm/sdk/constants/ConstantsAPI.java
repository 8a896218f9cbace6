// Stand-in for the WeChat SDK's constants: the type of a payment request and its response.
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
    int COMMAND_PAY_BY_WX = 5;
}
