package com.wellavan.dhcloud.common.glide;

//自定义Glide模块
public class CustomGlideModule extends v1.a_2 {
}
