/*
 * Screen for choosing and connecting a Bluetooth printer and for picking a print type that is kept
 * in app storage. initData creates the device list and registers the discovery receiver. initView
 * builds the list header and the type popup, installs the connection listener and checks
 * permissions. startScan runs only once permissions are held and Bluetooth is on; it lists paired
 * devices and starts discovery, and the receiver then appends unbonded devices as they are found.
 * Tapping a device connects through the shared print manager. When a device chosen here connects,
 * the test text is printed, the address and name are saved, and the screen closes. The device list
 * is shared with the adapter and grows only through addDevices, which drops duplicate addresses.
 */
package com.wellavan.dhcloud.common.print;

import bluetooth.PrintDevice;
import storage.AppContextHolder;
import app.util.PrintHelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.MessageDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class PrintSettingActivity  extends BaseActivity implements View.OnClickListener ,
        EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks{
    private BluetoothDevice mBluetoothDevice = null;
    /**
     * Holds the "address(name)" label of the device being connected or already connected. The item
     * click compares its prefix with the tapped address to choose between connecting and
     * reprinting. Failure and loss callbacks clear it.
     */
    private String mConnectedLabel = "";
    private LinearLayout mConnectedLayout;
    /**
     * Test text sent to the printer in GBK encoding, either after a chosen device connects or when
     * an already connected device is tapped again.
     */
    private String mString = "这里打印测试信息,蓝牙打印机连接成功!\n\n";
    /**
     * Connection outcome that onback returns to the caller under the "isSuccess" extra.
     */
    private boolean mIsSuc = false;
    /**
     * Set when the user taps a device to connect; onConnectSuc treats an empty value as a
     * connection not started on this screen, and onPrintSuc reloads it from storage.
     */
    private String mMacAddress;
    private String mDeviceName;
    private TextView mPrintType;
    private TextView mTv1;
    private TextView mTv2;
    private ImageView ivTriangle1;
    private MessageDialog mNDialog;
    private View contentView;
    private LinearLayout mType;
    private PopupWindow mPopupWindow2;
    /**
     * Raw list shared with mAdapter; the header takes list position 0, so list position p maps to
     * element p-1.
     */
    private ArrayList devices;
    private DeviceListAdapter mAdapter;
    private ListView listViewDevice;
    private View headerView;
    private ImageView ivProgress;
    private TextView tvConnect;
    @Override
    public int getLayoutId(){
        return R.layout.activity_print_setting;
    }
    @Override
    public void initData(){
        devices = new ArrayList<>();
        // The adapter holds this same list object, so addDevices only has to add to it and notify.
        mAdapter = new DeviceListAdapter(this,devices);
        //注册receiver
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(mReceiver, filter);
//        筛选
        IntentFilter filterDiscovery = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Both filters register the same receiver, so the single unregisterReceiver call in
        // onDestroy removes both.
        registerReceiver(mReceiver, filterDiscovery);

    }
//    初始化蓝牙打印机的链接状态
    public void initListener(){
        //蓝牙连接监听
        PrintHelper.setOnPrintConnectedListener(new PrintHelper.PrintConnectListener() {
            @Override
            public void onConnectSuc() {
                mIsSuc = true;
                dismissProgressDialog();
                // A printer already connected (or auto-connected) when the screen opens is not one
                // chosen here: no test page, and the screen stays open.
                if (TextUtils.isEmpty(mMacAddress)) {
                    return;
                }

                // Prints the test text, saves the address and name under the keys read back in
                // onPrintSuc, then closes through finish rather than onback, so no isSuccess extra
                // is returned.
                DHApplication.printManager.sendMessage(mString,"GBK");
//                保存打印机的地址和名字
                if(!TextUtils.isEmpty(mMacAddress)) {
                    AppContextHolder.setKeyValue("print_paired_address", mMacAddress);
                    AppContextHolder.setKeyValue("print_paired_name", mDeviceName != null ? mDeviceName : "");
                }
                finish();
            }
            @Override
            public void onConnectting() {
                mIsSuc = false;
            }

            @Override
            public void onConnectListen() {
                mIsSuc = false;
                Log.d("PrintSettingActivity", "等待连接...");

            }

            @Override
            public void onConnectFailed() {
                mIsSuc = false;
                dismissProgressDialog();
                // Clearing the label means a later tap on the same device reconnects instead of
                // reprinting; the dialog is shown only if not already visible, so repeated
                // failures do not stack it.
                mConnectedLabel = "";
                mConnectedLayout.setVisibility(View.GONE);
                refreshUI();
                if (!mNDialog.isShowing()) {
                    mNDialog.show();
                }


            }

            @Override
            public void onConnectLost() {
                mIsSuc = false;
                // Connection loss clears the label and hides the connected row but, unlike
                // failure, shows only a short toast.
                mConnectedLabel = "";
                mConnectedLayout.setVisibility(View.GONE);
                refreshUI();
                Toast.makeText(context,getString(R.string.print_connect_lost),Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onPrintSuc() {

                dismissProgressDialog();
                mConnectedLayout.setVisibility(View.VISIBLE);
                mIsSuc = true;

                // The header label is rebuilt from the saved device rather than from the fields;
                // if nothing was saved, the previous label stays.
                mMacAddress = AppContextHolder.getKeyValue("print_paired_address","");
                mDeviceName = AppContextHolder.getKeyValue("print_paired_name","");
//                判断之前是否已经绑定过打印机，有的话显示它的名字。
                if(!TextUtils.isEmpty(mMacAddress)){
                    mConnectedLabel = mMacAddress + "(" + mDeviceName + ")" ;
                }
//                在列表界面顶部显示已经连接上的打印机和名字。
                if(!TextUtils.isEmpty(mConnectedLabel) ){
                    tvConnect.setText(mConnectedLabel);
                }

                if (getIntent() != null) {
                    // When started with the "back" extra set to true, a successful print closes
                    // the screen through onback, returning isSuccess as true because mIsSuc was
                    // just set.
                    if (getIntent().getBooleanExtra("back",false)) {
                        onback();

                    }
                }


            }

            @Override
            public void onPrintError() {
                mIsSuc = false;
                dismissProgressDialog();
                mConnectedLayout.setVisibility(View.GONE);
                refreshUI();
                mConnectedLabel = "";
                if (!mNDialog.isShowing()) {
                    mNDialog.show();
                }

            }
        });

        // The dialog's only button restarts discovery and shows the spinner, so after a failure
        // the user can pick a device again.
        mNDialog = new MessageDialog(context, getString(R.string.common_print_fail_title),
                "打印失败，请检查是否连接到正确的蓝牙打印机。", MessageDialog.SINGLE_BUTTON, new MessageDialog.ButtonClickListener() {
            @Override
            public void onClick(View view) {
                DHApplication.printManager.startDiscovery();
                ivProgress.setVisibility(View.VISIBLE);
                mNDialog.dismiss();
            }
        });
    }
    //    初始化蓝牙打印机的界面
    @Override
    public void initView(){
//        返回。
        findViewById(R.id.iv_close).setOnClickListener(v -> onCloseClick(v));
//        列表
        listViewDevice =  (ListView) findViewById(R.id.device_list);
//        设置item点击事件
        listViewDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header added in initView, so it is ignored and devices are
                // read at position-1; for example, tapping the first device gives position 1 and
                // devices.get(0).
                if(position == 0){
                    return;
                }

                ivProgress.setVisibility(View.GONE);
                String macAddress = ((PrintDevice)devices.get(position-1)).address;
//                判断是否已经选择了该打印机且处于连接状态。
                if (!(mConnectedLabel != null && mConnectedLabel.startsWith(macAddress) && DHApplication.printManager.isBTopen() && DHApplication.printManager.getState() == 3)) {
//                    连接选中的设备
                    mBluetoothDevice = DHApplication.printManager.getDevByMac(macAddress);
                    // The connection result arrives later through the listener callbacks, so the
                    // label and progress dialog are set right after the request.
                    DHApplication.printManager.connect(mBluetoothDevice);
                    mConnectedLabel = macAddress  + "(" + ((PrintDevice)devices.get(position-1)).name + ")";
                    showProgressDialog("正在连接...");
                    // Stored so that onConnectSuc knows this connection was requested here and
                    // saves it.
                    mMacAddress =  macAddress;
                    mDeviceName = ((PrintDevice)devices.get(position-1)).name;

                }else {
//                    如果已连接，就直接打印测试信息。
                    if(!TextUtils.isEmpty(mString)){
                            DHApplication.printManager.sendMessage(mString, "GBK");

                    }
                }



            }
        });
//        头布局
        headerView = View.inflate(context,R.layout.item_device_list_header,null);
//        圆圈在搜索。
        ivProgress = headerView.findViewById(R.id.iv_progress);
//        显示连接的状态信息。
        tvConnect = headerView.findViewById(R.id.tv_connect);
//        有没有链接上蓝牙打印机的界面。
        mConnectedLayout = (LinearLayout) headerView.findViewById(R.id.ll_connectstate);
//        打印小票的提示语言。
        mPrintType = (TextView) headerView.findViewById(R.id.tv_print_type);
//        向下箭头
        ivTriangle1 = (ImageView) headerView.findViewById(R.id.iv_triangle1);
//        整体布局
        mType = (LinearLayout) headerView.findViewById(R.id.ll_type);
        mPrintType.setOnClickListener(this);
        // The header takes list position 0, which the item click listener skips.
        listViewDevice.addHeaderView(headerView);
        listViewDevice.setAdapter(mAdapter);

        contentView = LayoutInflater.from(this).inflate(R.layout.dialog_print_setting, null);
        // A background is set and outside touches are enabled so that tapping outside dismisses
        // the popup; its dismiss listener restores the down arrow.
        mPopupWindow2 = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        //设置弹框的背景
        mPopupWindow2.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow2.setOutsideTouchable(true);
        mPopupWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
//点击后向下的箭头。
                ivTriangle1.setImageResource(R.drawable.arrow_b);
            }
        });
//       点击后给textview显示。
        mTv1  = (TextView) contentView.findViewById(R.id.tv_1);
        mTv2 = (TextView) contentView.findViewById(R.id.tv_2);
        mTv1.setOnClickListener(this);
        mTv2.setOnClickListener(this);
        // The first option's text is the default until the stored type is read below.
        mPrintType.setText(mTv1.getText());
//读取保存的打印类型，并在下拉列表中显示选择。
        long printTpe = AppContextHolder.getKeyValue("selected_print_type", 0L);
        if (printTpe == 0) {
            mPrintType.setText(mTv1.getText());
            mTv2.setTextColor(Color.parseColor("#1a1a1a"));
            mTv1.setTextColor(Color.parseColor("#ff9008"));
        } else if (printTpe == 1) {
            mPrintType.setText(mTv2.getText());
            mTv1.setTextColor(Color.parseColor("#1a1a1a"));
            mTv2.setTextColor(Color.parseColor("#ff9008"));
        }
        // The listener is installed after the header views exist because its callbacks use them.
        // It also creates mNDialog. permissionJudge runs last and may start scanning at once.
        initListener();
        permissionJudge();
    }

    //    添加已配对的设备并开始搜索蓝牙设备
    private void startScan() {
        // Paired devices are listed first with kind 1, while the receiver adds discovered ones
        // with kind 0; addDevices skips addresses already present.
        Set<BluetoothDevice> paireDevices = DHApplication.printManager.getPairedDev();
        if (paireDevices != null && paireDevices.size() > 0) {
            for (BluetoothDevice b : paireDevices) {
                PrintDevice device = new PrintDevice();
                device.name = b.getName();
                device.address = b.getAddress();
                device.bondState = b.getBondState();
                device.kind = 1;
                addDevices(device);
            }
        }
        if(DHApplication.printManager.isDiscovering()){
            ivProgress.setVisibility(View.GONE);
        }
        // Discovery is started even if one is running; the spinner stays visible until the
        // receiver gets the discovery-finished broadcast.
        DHApplication.printManager.startDiscovery();
        ivProgress.setVisibility(View.VISIBLE);
    }
    @Override
    public void onBackPressed() {
        onback();
    }
    //关闭打印蓝牙界面。
    private void onCloseClick(View v) {
       onback();
    }
    private void checkBluetoothAndScan() {
        // A disabled location service only triggers a warning; the Bluetooth check and scan still
        // run.
        if (!PrintHelper.isLocServiceEnable(this)) {
            Toast.makeText(this, getString(R.string.print_notify_open_locservice), Toast.LENGTH_SHORT).show();
        }

        PrintHelper.printInfo(this, "\n");
        if (DHApplication.printManager.isBTopen()) {
            startScan();
        } else {
            // Asks the system to turn on Bluetooth; request code 1000 is matched in
            // onActivityResult, which scans only if the user agreed.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1000);
        }
    }
    /**
     * EasyPermissions calls this again once request 2184 is fully granted, so the granted path
     * also ends in checkBluetoothAndScan.
     */
    @AfterPermissionGranted(2184)
    private void permissionJudge(){
        String[] Permission;
        // API 31 and later add the Bluetooth scan, connect and advertise runtime permissions to
        // the location pair used on earlier versions.
        if (Build.VERSION.SDK_INT >= 31) {
            Permission = new String[]{
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        } else {
            Permission = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        }
        if (EasyPermissions.hasPermissions(this, Permission)) {
            checkBluetoothAndScan();
        } else {
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this,
                    2184,
                    Permission)
                    .setRationale(R.string.permission_rationale)
                    .setTheme(R.style.PermissionDialogStyle).build());
        }
    }
    // 广播接收发现设备的信息
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 当发现一个设备
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // 获取到设备信息
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonded devices are skipped here because startScan already lists paired ones;
                // only unknown addresses are passed on.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    boolean exist = false;
                    for (int i = 0; i < devices.size(); i++) {
                        if (((PrintDevice)devices.get(i)).address.equals(device.getAddress())) {
                            exist = true;
                        }
                    }
                    //进行去重
                    if (!exist) {
                        PrintDevice d = new PrintDevice();
                        d.name = device.getName();
                        d.address = device.getAddress();
                        d.bondState = device.getBondState();
                        d.kind = 0;
                        addDevices(d);
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Discovery finishing only hides the spinner; found devices stay in the list.
                ivProgress.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Appends a device unless its address is already listed, then notifies the adapter; a null
     * list makes the call do nothing.
     */
    public void addDevices(PrintDevice device){
        for(int i=0;devices!=null&&i<devices.size();i++) {
            if(((PrintDevice)devices.get(i)).address.equals(device.address)){
                return;
            }
        }
        if(devices != null){
            devices.add(device);
            mAdapter.setData(devices);
            mAdapter.notifyDataSetChanged();
            refreshUI();
        }
    }
    public void refreshUI() {
        // The redraw is posted to the calling thread's looper, so the whole window is invalidated
        // after the current callback returns.
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                PrintSettingActivity.this.getWindow().getDecorView().invalidate();
            }
        });

    }
    public void onback() {
        Intent intent = new Intent();
        intent.putExtra("isSuccess",mIsSuc);
        // The result code is always RESULT_CANCELED; callers read the outcome from the isSuccess
        // extra instead.
        setResult(Activity.RESULT_CANCELED,intent);
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scanning starts only when the Bluetooth enable request, code 1000, comes back with
        // RESULT_OK.
        if(requestCode == 1000 && resultCode == RESULT_OK){
            Toast.makeText(this,"蓝牙已打开",Toast.LENGTH_SHORT).show();
            startScan();
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static listener stops print callbacks from reaching the views of this
        // finished screen.
        unregisterReceiver(mReceiver);
        PrintHelper.setOnPrintConnectedListener(null);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
            // onPermissionsDenied and the annotated permissionJudge.
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

    }
    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // A permanently denied permission closes the screen; otherwise the permissions are
        // requested again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            Toast.makeText(this,getString(R.string.permission_failed_tip),Toast.LENGTH_SHORT).show();
            finish();
        }else {
            permissionJudge();
        }
    }
    @Override
    public void onRationaleAccepted(int i) {

    }
    @Override
    public void onRationaleDenied(int i) {
        // Declining the rationale closes the screen, since scanning cannot run without the
        // permissions.
        Toast.makeText(this,getString(R.string.permission_failed_tip),Toast.LENGTH_SHORT).show();
        finish();
    }
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_print_type:
                if (!mPopupWindow2.isShowing()) {

                    // The popup width matches the type row so that the dropdown lines up beneath
                    // it.
                    mPopupWindow2.setWidth(mType.getWidth());
                    mPopupWindow2.setOutsideTouchable(true);
                    mPopupWindow2.showAsDropDown(mType);
                    // The arrow points up while the popup is open; the dismiss listener sets it
                    // back to down.
                    ivTriangle1.setImageResource(R.drawable.arrow_t);
                    mPopupWindow2.setFocusable(true);
                }
                break;

            case R.id.tv_2:
                mPrintType.setText(mTv2.getText());
                mTv1.setTextColor(Color.parseColor("#1a1a1a"));
                mTv2.setTextColor(Color.parseColor("#ff9008"));
                if (mPopupWindow2.isShowing()) {
                    mPopupWindow2.dismiss();
                }
//                保存选中的打印类型
                AppContextHolder.setKeyValue("selected_print_type",  1L);
                break;

            case R.id.tv_1:
                mPrintType.setText(mTv1.getText());
                mTv2.setTextColor(Color.parseColor("#1a1a1a"));
                mTv1.setTextColor(Color.parseColor("#ff9008"));
                if (mPopupWindow2.isShowing()) {
                    mPopupWindow2.dismiss();
                }
                // Saved as 0, which initView maps back to the first option.
                AppContextHolder.setKeyValue("selected_print_type",  0L);
                break;
            default:
                break;
        }
    }
}
