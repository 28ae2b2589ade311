/*
 * Registers two web-bridge handlers that turn HTML print templates sent by page script into
 * Bluetooth printer output. createBluetoothPrint stores the paper width and parses the payload's
 * html on a single-thread executor into HtmlTable templates. bluetoothPrint checks Bluetooth
 * permission, then prints at once when the print manager reports state 3, or after a connection
 * listener reports success. Printing first waits on the same executor, so a queued parse ends
 * before the templates are read. Each template is then rendered either as a stream of receipt
 * text, bitmaps and barcodes, or as a tagged item list for a label printer.
 */
package com.wellavan.dhcloud.jsbridge;

import app.util.AppUtils;
import app.util.DebugLog;
import app.util.PermissionUtils;
import app.util.PrintHelper;

import android.app.Activity;
import android.graphics.Bitmap;

import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.print.ReceiptPrinter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import table.HtmlTable;

/**
 * Static state shared by the two handlers: createBluetoothPrint stores the paper width and parsed
 * templates, and bluetoothPrint prints whatever is stored once a pending parse has finished.
 */
public class PrintBridge {
    /**
     * Written by the createBluetoothPrint handler on the calling thread, then passed to getPrint;
     * the value "110" also adds padding after bold receipt lines.
     */
    private static String paperWidth;
    /**
     * First entry of printTemplates, or null when the last parse produced nothing or failed; used
     * only when printTemplates is null or empty.
     */
    public static HtmlTable printTemplate;
    public static ArrayList printTemplates;
    /**
     * One worker thread runs tasks in submission order, so a task submitted later finishes only
     * after every earlier parse has finished.
     */
    private static final ExecutorService PRINT_EXECUTOR = Executors.newSingleThreadExecutor();

    static String getPaperWidth() {
        return paperWidth;
    }
    static void setPaperWidth(String paperWidth) {
        PrintBridge.paperWidth = paperWidth;
    }



    /**
     * 向打印机发送打印指令
     */
    static void print(boolean isLabelPrint,String labelWidth,String labelHeight,int labelDpi,String wmsBillId, String action) {
        // Blocks the caller until an empty task queued behind any pending parse completes; an
        // interrupt or execution failure is only logged, and printing goes on with whatever
        // templates are stored.
        try {
            // wait for a template parse that is still pending
            PRINT_EXECUTOR.submit(() -> { }).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dispatchPrint(isLabelPrint,labelWidth,labelHeight,labelDpi,wmsBillId, action);

    }

    /**
     * 描述:向打印机发送打印指令。
     */
    private static void dispatchPrint(boolean isLabelPrint,String labelWidth,String labelHeight,int labelDpi,String wmsBillId, String action) {
        // printTemplates wins when non-empty, otherwise the single printTemplate; with neither,
        // the method returns without printing or reporting anything.
        ArrayList list = new ArrayList<>();
        if(printTemplates!=null && !printTemplates.isEmpty()){
            list.addAll(printTemplates);
        }else if(printTemplate != null){
            list.add(printTemplate);
        }

        if(list.isEmpty()){
            return;
        }

        // Receipt mode: every template's items go straight to the printer, one call per item.
        if(!isLabelPrint){
            for(int i=0;i<list.size();i++){
                // getPrint yields Bitmaps and objects whose text may start with a marker word that
                // picks how the item is sent.
                List<Object> node = ((HtmlTable)list.get(i)).getPrint(isLabelPrint,paperWidth);
                
                for(Object obj: node){
                    if(obj instanceof Bitmap){
                        // Each Bitmap is converted with threshold 85 by convertToBMW before
                        // Print_BMP sends it.
                        int threshold = 85;
                        final Bitmap temp = ReceiptPrinter.convertToBMW((Bitmap)obj, threshold);
                        ReceiptPrinter.Print_BMP(temp);
                        continue;
                    }else if(obj.toString().trim().startsWith("bold")){
                    	//加粗的字段
                    	int i1 = obj.toString().indexOf("bold");
                    	// indexOf finds the marker after any leading whitespace that trim skipped,
                    	// and +4 drops the four letters, e.g. "  boldTotal" gives i1=2 and sends
                    	// "Total".
                    	DHApplication.printManager.sendMessage(obj.toString().substring(i1+4), "GBK","1","",false,"");
                    	// With paper width "110", each bold line is followed by an extra blank
                    	// line.
                    	if("110".equals(paperWidth)){
                    		DHApplication.printManager.sendMessage("  \n", "GBK");
                    	}
                        continue;
                    }else if(obj.toString().trim().startsWith("条形码")){
                        // substring(4) on the trimmed text skips the three-character marker plus
                        // the next character, e.g. "条形码:123" prints barcode "123".
                        ReceiptPrinter.Print_barcode(obj.toString().trim().substring(4));
                        continue;
                    }
                    DHApplication.printManager.sendMessage(obj.toString(),"GBK");
                }
            }
            // Sent once after all templates, not once per template.
            DHApplication.printManager.sendMessage("  \n"+"  \n"+"  \n"+"  \n", "GBK");
            
        }else{
            // Label mode: each template becomes one list where Bitmaps stay as they are and text
            // gets a TEXT:, BARCODE: or QRCODE: prefix.
            for(int i=0;i<list.size();i++){
                HtmlTable mTbObject = (HtmlTable)list.get(i);
                ArrayList<Object> labelArrayList = new ArrayList<>();
                List<Object> node = mTbObject.getPrint(isLabelPrint,paperWidth);
                for(Object obj: node){
                    if(obj instanceof Bitmap){
                        labelArrayList.add(obj);
                    }else{
                        String st_obj = obj.toString();
                        if(st_obj.trim().startsWith("bold")){
                            int i1 = obj.toString().indexOf("bold");
                            labelArrayList.add("TEXT:"+obj.toString().substring(i1+4));
                        }else if(st_obj.trim().startsWith("条形码")){
                            int i1 = obj.toString().indexOf("条形码");
                            // As with QR codes below, +4 skips the three-character marker and one
                            // more character, and newlines are removed from the code value.
                            labelArrayList.add("BARCODE:"+obj.toString().substring(i1+4).replaceAll("\\n",""));
                        }else if(st_obj.trim().startsWith("二维码")){
                            int i1 = obj.toString().indexOf("二维码");
                            labelArrayList.add("QRCODE:"+obj.toString().substring(i1+4).replaceAll("\\n",""));
                        }else{
                            // Text with no marker is tagged TEXT: unchanged, leading whitespace
                            // included.
                            labelArrayList.add("TEXT:"+st_obj);
                        }
                    }
                }
                // The third argument is true only for the last template, e.g. with three templates
                // only i=2 passes true.
                DHApplication.printManager.printLabelWithQRCode(labelArrayList,"GBK",i==(list.size()-1),"", labelWidth,labelHeight,labelDpi);
            }
        }
    }

    /**
     * Both handlers close over activity, which is used for the permission check and for opening
     * print settings when a connection fails.
     */
    public static void registerBridge(final Activity activity, BridgeWebView wv) {
        /** 生成模版数组 */
        wv.registerHandler("createBluetoothPrint", new BridgeHandler() {

            @Override
            public void handler(String data, CallBack function) {
                try {
                    // A parse failure here goes to the catch, which reports through function; the
                    // success path never calls function.
                    JSONObject jsonObject = new JSONObject(data);
                    
                    // 纸张宽度
                    final String width = jsonObject.optString("paperWidth", "");
                    // Stored at once on the calling thread, even when the payload has no html key,
                    // so a later print uses this width with the older templates.
                    paperWidth = width;
                    String labelWidth = jsonObject.optString("labelPrintWidth", "50");//标签打印纸的宽
                    String labelHeight = jsonObject.optString("labelPrintHeight", "60");//标签打印纸的高
                    int labelDpi = AppUtils.parseToInt(jsonObject.optString("labelPrintDpi", ""),203);//默认分辨率是203dpi的打印机
                    //是否是标签类型打印
                    final boolean isLabelPrint = "1".equals(jsonObject.optString("isLabelPrint", ""));
                    // Without an html key, the templates from an earlier call stay in place.
                    if (jsonObject.has("html")) {
                        final String html = jsonObject.optString("html", "");
                        // Parsing runs on a background thread, so the handler returns before the
                        // templates are ready. Parse errors there clear the templates and never
                        // reach function.
                        PRINT_EXECUTOR.execute(() -> {
                            try {
                                // A null or empty result clears printTemplate, and dispatchPrint
                                // then prints nothing.
                                printTemplates = HtmlTable.getTableObjectsByString(html, width, isLabelPrint);
                                if (printTemplates != null && !printTemplates.isEmpty()) {
                                    printTemplate = (HtmlTable) printTemplates.get(0);
                                } else {
                                    printTemplate = null;
                                }
                            } catch (Exception e) {
                                printTemplates = null;
                                printTemplate = null;
                                e.printStackTrace();
                                DebugLog.debugErrorMsg("打印模板数据错误");
                            }

                        });
                    }
                }catch(Exception e){
                    // Errors are reported only when function is non-null; a failure while building
                    // res is ignored, and the callback still fires.
                    if(function!=null) {
                        JSONObject res = new JSONObject();
                        try {
                            res.put("errMsg", "createBluetoothPrint:fail," + e.getMessage());
                        } catch (JSONException e1) {
                        }
                        function.onCallBack(res.toString());
                        DebugLog.debugErrorMsg("打印模板数据错误");
                    }
                }
            }

        });

        /** 开始蓝牙打印 */
        wv.registerHandler("bluetoothPrint", new BridgeHandler() {

            @Override
            public void handler(String data, CallBack function) {
                // When the check returns false, nothing else happens here and function is not
                // called.
                if (PermissionUtils.judgeBluetoothPermission(activity)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String wmsBillId = jsonObject.optString("billId", "");// 单据ID
                        String action = jsonObject.optString("functionId", "");// 功能id

                        String labelWidth = jsonObject.optString("labelPrintWidth", "50");//标签打印纸的宽
                        String labelHeight = jsonObject.optString("labelPrintHeight", "60");//标签打印纸的高
                        int labelDpi = AppUtils.parseToInt(jsonObject.optString("labelPrintDpi", ""),203);//默认分辨率是203dpi的打印机
                        //是否是标签类型打印
                        final boolean isLabelPrint = "1".equals(jsonObject.optString("isLabelPrint", ""));

                        // 已连接(状态3)时直接打印，否则注册连接状态监听后连接打印机
                        if (DHApplication.printManager != null && DHApplication.printManager.isBTopen()
                                && DHApplication.printManager.getState() == 3) {
                            // Runs on the handler's calling thread, which blocks until a pending
                            // parse finishes.
                            print(isLabelPrint,labelWidth,labelHeight,labelDpi,wmsBillId, action);
                        } else {
                            // Printing is deferred to onConnectSuc with the values captured from
                            // this call; print errors and lost or failed connections open print
                            // settings, and the other events do nothing.
                            PrintHelper.setOnPrintConnectedListener(new PrintHelper.PrintConnectListener() {
                                @Override
                                public void onPrintSuc() {

                                }

                                @Override
                                public void onConnectSuc() {
                                    print(isLabelPrint,labelWidth,labelHeight,labelDpi,wmsBillId, action);
                                }

                                @Override
                                public void onConnectting() {

                                }

                                @Override
                                public void onConnectListen() {

                                }

                                @Override
                                public void onPrintError() {
                                    PrintHelper.toPrintSetting(activity);
                                }

                                @Override
                                public void onConnectLost() {
                                    PrintHelper.toPrintSetting(activity);
                                }

                                @Override
                                public void onConnectFailed() {
                                    PrintHelper.toPrintSetting(activity);
                                }

                            });
                            // 连接打印
                            PrintHelper.printInfo(activity, "\n");
                        }
                    } catch (Exception e) {
                        // JSON errors are reported with the bluetoothPrint:fail prefix; a
                        // successful print never calls function.
                        if(function!=null) {
                            JSONObject res = new JSONObject();
                            try {
                                res.put("errMsg", "bluetoothPrint:fail," + e.getMessage());
                            } catch (JSONException e1) {
                            }
                            function.onCallBack(res.toString());
                        }
                    }
                }
            }
        });
    }

  

}
