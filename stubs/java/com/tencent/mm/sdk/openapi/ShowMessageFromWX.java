/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves. It
 * answers as an installed WeChat would and keeps the requests that it was sent.
 */
package com.tencent.mm.sdk.openapi;

/** A request from WeChat to the app. */
public final class ShowMessageFromWX {
    public static class Req extends BaseReq {
    }
}
