/*
 * Shows a list of image paths or URLs full screen in a swipeable Banner. The list and the start
 * index come from the ImagePreviewParams in the "preview_data" extra. Each page is a zoomable
 * PhotoView loaded by Glide, and tapping any page closes the activity.
 */
package com.wellavan.dhcloud.module.h5;

import model.ImagePreviewParams;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.glide.GlideHelper;
import com.wellavan.dhcloud.common.view.Banner;

import java.io.Serializable;

public class ImagePreviewActivity extends BaseActivity {

   private Banner banner;
   private ImagePreviewParams previewData;

   @Override
   public int getLayoutId() {
      return R.layout.h5_activity_image_preview;
   }

   @Override
   public void initData() {
      Intent intent = getIntent();
      Serializable previewData0 = intent.getSerializableExtra("preview_data");
      // Stays null if the extra is missing, and setupBanner then leaves the banner empty.
      previewData = (ImagePreviewParams) previewData0;
   }

   @Override
   public void initView() {
      banner = findViewById(R.id.banner);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Needs banner and previewData, so it runs only after super.onCreate and relies on initView
      // and initData having already run.
      setupBanner();
   }

   private void setupBanner() {
      if(previewData == null) return;

      banner.setItem(previewData.getImageList());
      // Auto-scroll is turned off so that the page stays where the user swipes it.
      banner.setAutoScroll(false);
      banner.setCurrent(previewData.getIndex());
      banner.setBannerViewProvider(new Banner.BannerViewProvider() {
         @Override
         public View getView(ViewGroup parent,String url, int position) {
            // Each page is built as a new PhotoView for pinch zoom. fitCenter scales the whole
            // image to fit without cropping.
            PhotoView view = new PhotoView(parent.getContext());
            ViewPager.LayoutParams layoutParams= new ViewPager.LayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(layoutParams);
            GlideHelper.with(ImagePreviewActivity.this).load(url).fitCenter().into(view);
            return view;
         }
      });
      banner.setItemClickListener(new Banner.BannerItemClickListener() {
         @Override
         public void onPageChange(int position, int total) {
         }

         @Override
         public void onClick(int position) {
            // A tap on any page ends the preview.
            finish();
         }
      });
   }
}
