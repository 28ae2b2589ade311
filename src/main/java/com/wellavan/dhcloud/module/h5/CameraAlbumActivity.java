/*
 * Lets the user pick photos from the device gallery for an H5 caller and reports the pick back
 * through an EventBus ChooseImageResult. onCreate first runs the storage-permission check, which
 * loads every phone photo into the grid once access is held. The grid adapter posts selection
 * changes to UiHandler, which updates the count badge and the preview and confirm buttons. Confirm
 * writes one upload record per selected photo and posts the names and paths. Back, a refused
 * permission or the dialog's cancel button posts a one-flag result instead. Both the grid and the
 * handlers read the shared photoPaths list, which loadAllPhotos replaces.
 */
package com.wellavan.dhcloud.module.h5;

import app.imagepicker.ImageGridAdapter;
import app.db.UploadFile;
import app.db.UploadFileDao;
import app.bridge.result.ChooseImageResult;
import app.photo.PhotoInfo;
import model.ImagePreviewParams;
import app.util.AppUtils;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.MessageDialog;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class CameraAlbumActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks, View.OnClickListener {
    /**
     * Holds the full photo list and the selection, which is tracked as a list of id strings.
     */
    private ImageGridAdapter photoAdapter;

    private TextView confirmText;
    private GridView photoGrid;
    private LinearLayout confirmLayout;
    /**
     * Full gallery list as PhotoInfo items. Item clicks index into it by grid position, and the
     * selected ids are resolved to paths against it.
     */
    private ArrayList photoPaths = new ArrayList();
    private TextView previewButton;
    private TextView countBadge;
    /**
     * Maximum number of photos that may be selected, read from the "count" extra, and 0 when the
     * extra is absent.
     */
    private int maxCount;
    /**
     * Value of the "pwidth" extra, passed through untouched into the confirm result.
     */
    private int previewWidth;
    private Animation badgeAnimation;

    /**
     * Uses maxCount and uiHandler, so initData must already have run. If it had not, the adapter
     * would get a limit of 0 and a null handler.
     */
    public void initView() {
        this.badgeAnimation = AnimationUtils.loadAnimation(this, R.anim.photo_select_anim);
        ((ImageView)this.findViewById(R.id.album_back)).setOnClickListener(this);
        this.previewButton = (TextView)this.findViewById(R.id.btn_preview);
        this.previewButton.setOnClickListener(this);
        this.confirmLayout = (LinearLayout)this.findViewById(R.id.btn_confirm);
        this.confirmLayout.setOnClickListener(this);
        this.confirmText = (TextView)this.findViewById(R.id.btn_confirm_text);
        this.countBadge = (TextView)this.findViewById(R.id.countTV);
        this.photoGrid = (GridView)this.findViewById(R.id.photo_gallery_grid_view);
        this.photoAdapter = new ImageGridAdapter(this, this.maxCount, this.uiHandler);
        this.photoAdapter.setDataList(this.photoPaths);
        this.photoGrid.setAdapter(this.photoAdapter);
        this.photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Previews the whole gallery, not just the selection, and opens it at the tapped
            // position. This works because the adapter's data list and photoPaths are the same
            // list.
            public void onItemClick(AdapterView adapterView, View view, int position, long id) {
                ImagePreviewParams previewData = new ImagePreviewParams();
                ArrayList images = new ArrayList();
                for(int i = 0; i < photoPaths.size(); i++) {
                    images.add(((PhotoInfo) photoPaths.get(i)).getPath());
                }

                previewData.setImageList(images);
                previewData.setCurrent("");
                previewData.setIndex(position);
                Intent intent = new Intent(CameraAlbumActivity.this, ImagePreviewActivity.class);
                intent.putExtra("preview_data", previewData);
                CameraAlbumActivity.this.startActivity(intent);
                CameraAlbumActivity.this.overridePendingTransition(R.anim.activity_camera_in, R.anim.activity_camera_out);
            }
        });
    }

    public void initData() {
        this.maxCount = this.getIntent().getIntExtra("count", 0);
        this.previewWidth = this.getIntent().getIntExtra("pwidth", 0);
        // Starts empty, so the grid shows nothing until loadAllPhotos succeeds after the
        // permission check.
        this.photoPaths = new ArrayList();
        this.uiHandler = new CameraAlbumActivity.UiHandler(this);
    }

    public int getLayoutId() {
        return R.layout.h5_activity_camera_album;
    }

    /**
     * All three buttons finish with a posted result, except preview, which only opens
     * ImagePreviewActivity on the chosen photos.
     */
    public void onClick(View v) {
        ChooseImageResult re;
        ImagePreviewParams previewData;
        Intent intent;
        ArrayList previewPath;
        switch(v.getId()) {
        case R.id.album_back:
            re = new ChooseImageResult(true);
            EventBus.getDefault().post(re);
            this.finish();
            break;
        case R.id.btn_confirm:
            // saveUploadRecords and selectedPaths both walk the selection in order, so element i
            // of the name list and element i of the path list describe the same photo.
            re = new ChooseImageResult(this.saveUploadRecords(this.photoAdapter.getSelectedList()), selectedPaths(this.photoAdapter.getSelectedList()), this.previewWidth);
            EventBus.getDefault().post(re);
            this.finish();
            break;
        case R.id.btn_preview:
            ArrayList path = this.photoAdapter.getSelectedList();
            // Turns the selected ids into file paths. The preview then starts at the first
            // selected photo.
            previewPath = AppUtils.getPhotoPathsByIDs(this.photoPaths, path);
            previewData = new ImagePreviewParams();
            previewData.setImageList(previewPath);
            previewData.setIndex(0);
            previewData.setCurrent("");
            intent = new Intent(this, ImagePreviewActivity.class);
            intent.putExtra("preview_data", previewData);
            this.startActivity(intent);
            this.overridePendingTransition(R.anim.activity_camera_in, R.anim.activity_camera_out);
        default:
            break;
        }

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.permissionJudge();
    }

    /**
     * Builds one file name per selected id: the joined photo id with the ALBUM tag, plus the
     * extension of that photo's path. It stores each name, path and an eight-digit yyyyMMdd stamp
     * through UploadFileDao, then returns the names in selection order. An empty selection writes
     * nothing and returns an empty list.
     */
    private ArrayList saveUploadRecords(ArrayList selectedList) {
        ArrayList result = new ArrayList();
        if(selectedList.size() > 0) {
            ArrayList pathList = selectedPaths(selectedList);

            for(int i = 0; i < selectedList.size(); ++i) {
                UploadFile file = new UploadFile();
                String photoId = AppUtils.joinPhotoName((String)selectedList.get(i), "ALBUM", "");
                // The extension keeps its dot, so "/x/a.jpg" gives ".jpg". A path with no dot
                // gives an empty extension.
                String photoLast = ((String)pathList.get(i)).lastIndexOf(".") < 0 ? "" : ((String)pathList.get(i)).substring(((String)pathList.get(i)).lastIndexOf("."));
                result.add(photoId + photoLast);
                file.setPhotoId(photoId);
                file.setFilePath((String)pathList.get(i));
                file.setFileName(photoId + photoLast);
                // The stamp uses the device's default locale and the current time, and is
                // formatted again for each record.
                file.setTimestamp(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(System.currentTimeMillis())));
                UploadFileDao.insertOrUpdateUploadFile(file);
            }
        }

        return result;
    }

    /** Paths of the selected ids in the order they were picked, so each pairs with its own name. */
    private ArrayList selectedPaths(ArrayList selectedList) {
        ArrayList paths = new ArrayList();
        for (int i = 0; i < selectedList.size(); i++) {
            paths.add(AppUtils.getPhotoPathByID(this.photoPaths, (String) selectedList.get(i)));
        }
        return paths;
    }

    /**
     * EasyPermissions turns the raw result into the onPermissionsGranted and onPermissionsDenied
     * callbacks below.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public void onPermissionsGranted(int requestCode, List<String> list) {
    }

    public void onRationaleAccepted(int requestCode) {
    }

    public void onRationaleDenied(int requestCode) {
        Toast.makeText(this, this.getString(R.string.allow_storage_permission), Toast.LENGTH_SHORT).show();
        ChooseImageResult re = new ChooseImageResult(true);
        EventBus.getDefault().post(re);
        this.finish();
    }

    /**
     * Only a permanent denial ends the picker. Any other denial asks again through
     * permissionJudge, so the user stays in the request loop until they grant or permanently deny.
     */
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if(EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            Toast.makeText(this, this.getString(R.string.allow_storage_permission), Toast.LENGTH_SHORT).show();
            ChooseImageResult re = new ChooseImageResult(true);
            EventBus.getDefault().post(re);
            this.finish();
        } else {
            this.permissionJudge();
        }

    }

    /**
     * Picks the check by API level. Below 30 it needs WRITE_EXTERNAL_STORAGE. From 33 up it needs
     * READ_MEDIA_IMAGES. From 30 to 32 it needs all-files access, checked with
     * Environment.isExternalStorageManager. For example, on API 31 without that access the dialog
     * appears, and with it the photos load at once.
     */
    @AfterPermissionGranted(1)
    private void permissionJudge() {
        if(Build.VERSION.SDK_INT < 30 || Build.VERSION.SDK_INT >= 33) {
            if(!(Build.VERSION.SDK_INT < 33 && EasyPermissions.hasPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}) || Build.VERSION.SDK_INT >= 33 && EasyPermissions.hasPermissions(this, new String[]{"android.permission.READ_MEDIA_IMAGES"}))) {
                EasyPermissions.requestPermissions((new PermissionRequest.Builder(this, 1, new String[]{Build.VERSION.SDK_INT >= 33?"android.permission.READ_MEDIA_IMAGES":"android.permission.WRITE_EXTERNAL_STORAGE"})).setRationale(R.string.allow_storage_permission).setTheme(R.style.PermissionAlertDialogTheme).build());
            } else {
                this.loadAllPhotos();
            }
        } else if(!Environment.isExternalStorageManager()) {
            // The left button opens the all-files access settings. The right one posts the
            // one-flag result and closes the picker.
            MessageDialog dialog = new MessageDialog(this, this.getString(R.string.storage_permission_title), this.getString(R.string.storage_permission_content), MessageDialog.DOUBLE_BUTTON, v -> {
                this.onPermissionDialogClick(v);
            });
            dialog.show();
        } else {
            this.loadAllPhotos();
        }

    }

    private void onPermissionDialogClick(View v) {
        switch(v.getId()) {
        case R.id.msg_dialog_btn1:
            // The settings screen is started with request code 1, and onActivityResult uses that
            // code to check again when the user comes back.
            this.startActivityForResult(new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"), 1);
            break;
        case R.id.msg_dialog_btn2:
            EventBus.getDefault().post(new ChooseImageResult(true));
            this.finish();
        }

    }

    /**
     * Whatever the user did in settings, the access check runs again. It loads photos if access is
     * now held, and otherwise shows the dialog once more.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1) {
            this.permissionJudge();
        }
    }

    /**
     * Replaces photoPaths with the loaded list and gives the adapter the same list, so item clicks
     * and id lookups see the photos now shown.
     */
    private void loadAllPhotos() {
        ArrayList apList = AppUtils.getAllPhonePhotoList(this);
        this.photoPaths = apList;
        this.photoAdapter.setDataList(apList);
        this.photoAdapter.notifyDataSetChanged();
    }

    private UiHandler uiHandler;

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep a finished
     * activity alive. A message that arrives after the activity is collected is dropped.
     */
    private static class UiHandler extends Handler {
        private WeakReference activityRef;

        public void dispatchMessage(Message msg) {
            final CameraAlbumActivity activity = (CameraAlbumActivity)this.activityRef.get();
            if(activity != null) {
                switch(msg.what) {
                // Shows the badge with the count from arg1, replays the pulse animation and
                // enables preview and confirm.
                case 32769:
                    int num = msg.arg1;
                    activity.countBadge.setVisibility(View.VISIBLE);
                    activity.previewButton.setEnabled(true);
                    activity.confirmText.setEnabled(true);
                    activity.confirmLayout.setEnabled(true);
                    activity.countBadge.setText(num + "");
                    activity.countBadge.startAnimation(activity.badgeAnimation);
                    break;
                // Hides the badge and disables preview and confirm, so nothing can be confirmed or
                // previewed until something is selected again.
                case 32770:
                    activity.countBadge.setVisibility(View.GONE);
                    activity.previewButton.setEnabled(false);
                    activity.confirmText.setEnabled(false);
                    activity.confirmLayout.setEnabled(false);
                }
            }

        }

        private UiHandler(CameraAlbumActivity activity) {
            this.activityRef = new WeakReference(activity);
        }
    }
}
