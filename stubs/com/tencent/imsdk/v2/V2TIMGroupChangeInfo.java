// Part of the IM replacement (see V2TIMManager): a change of a group's info.
package com.tencent.imsdk.v2;

public class V2TIMGroupChangeInfo {
}
