package com.zenvora.xiacipaizhao.qrcode.camera;

/**
 * 表示相机镜头位置：朝向前面或者后面
 */
enum CameraFacing {
    // 朝向背面
    BACK,

    // 朝前
    FRONT
}
