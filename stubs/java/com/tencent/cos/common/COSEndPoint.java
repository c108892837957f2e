/*
 * Stand-in for Tencent COS's region end point: only the region the game uses.
 */
package com.tencent.cos.common;

public enum COSEndPoint {
    COS_GZ
}
