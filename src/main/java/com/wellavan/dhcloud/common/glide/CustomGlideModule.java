package com.wellavan.dhcloud.common.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

//自定义Glide模块
@GlideModule
public class CustomGlideModule extends AppGlideModule {
}
