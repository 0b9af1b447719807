/*
 * Bridges a Flutter MethodChannel named "poc" to a single PocDevice. onMethodCall switches on each
 * call name, pulls the arguments by key, passes them to the matching PocDevice method and sends
 * the return value back through result.success. The "init" call creates the PocDevice and must
 * come first; any other call before it reaches a null pocDevice and throws NullPointerException. A
 * call name that matches no case returns without answering result.
 */
package com.dortevex.poc;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

public class PocPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    private MethodChannel channel;

    /**
     * Replaced on every "init", so a repeated init drops the earlier serial number and code.
     */
    private PocDevice pocDevice;

    //onAttachedToEngine 函数是在 Flutter Engine 与插件关联时被调用。
    //参数为 FlutterPluginBinding，通常使用这个类的 getBinaryMessenger 方法获得
    //BinaryMessenger，并通过这个 BinaryMessenger 创建一个 MethodChannel，Channel 定义好之后，设置一个回调接口 channel.setMethodCallHandler(this);
    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // Calls reach this handler only if the Dart side opens a channel with the same name,
        // "poc".
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "poc");
        channel.setMethodCallHandler(this);
    }

    //处理 Flutter 端通过 MethodChannel 发送过来的请求，需要处理的事情、执行的流程、如何结束流程都可以在 onMethodCall 方法中定义
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "init":
                this.pocDevice = new PocDevice();
                this.pocDevice.init(call.argument("serial_no"));
                // Overwrites PocDevice's default qrcode with the caller's "code" value.
                this.pocDevice.qrcode = call.argument("code");
                result.success(true);
                break;
            case "verify":
                List<Integer> bytes = call.argument("scan_bytes");
                result.success(pocDevice.verify(bytes));
                break;
            case "handShakeRequest":
                result.success(pocDevice.handShakeRequest());
                break;
            // Both names return the same self-test frame.
            case "checkSelf":
            case "selfTest":
                result.success(pocDevice.selfTestRequest());
                break;
            case "checkResponse":
                List<Integer> data = call.argument("data");
                result.success(pocDevice.checkResponse(data));
                break;
            case "setDateRequest":
                result.success(pocDevice.setDateRequest());
                break;
            case "setDateResponse":
                result.success(pocDevice.setDateResponse(call.argument("data")));
                break;
            case "parseBg":
                result.success(pocDevice.calcBg(call.argument("data")));
                break;
            case "parseBgResponse":
                result.success(pocDevice.parseBgResponse(call.argument("data")));
                break;
            case "historyRequest":
                // "bgID" and "number" are unboxed to int, so a missing key yields null and throws
                // NullPointerException.
                result.success(pocDevice.loadBgRequest(call.argument("bgID"), call.argument("number")));
                break;
            case "historyResponse":
                result.success(pocDevice.historyBgList(call.argument("data")));
                break;
            case "initRequest":
                result.success(pocDevice.initRequest());
                break;
            case "initResponse":
                result.success(pocDevice.initResponse(call.argument("data")));
                break;
            case "lowPowerRequest":
                result.success(pocDevice.lowPowerRequest());
                break;
            case "lowPowerResponse":
                result.success(pocDevice.lowPowerResponse(call.argument("data")));
                break;
            case "resetRequest":
                result.success(pocDevice.resetRequest());
                break;
            case "resetResponse":
                result.success(pocDevice.resetResponse(call.argument("data")));
                break;
            case "calcCurrent":
                // The arguments must arrive as Double, Integer and a "yyyy-MM-dd HH:mm:ss" string;
                // any other type throws ClassCastException when the argument is passed.
                result.success(pocDevice.calcCurrent(call.argument("ib"), call.argument("iw"), call.argument("t"), call.argument("id"), call.argument("time")));
                break;
            case "calcHistory":
                // Here ib, iw and t arrive as lists of Double, which calcHistory converts to float
                // arrays.
                result.success(pocDevice.calcHistory(call.argument("ib"), call.argument("iw"), call.argument("t"), call.argument("id"), call.argument("time")));
                break;
        }
    }

    // 与 FlutterEngine 解绑时将 MethodChannel 的 callback handler 设置为 null。
    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Only the handler is cleared; pocDevice keeps its state until a new init replaces it.
        channel.setMethodCallHandler(null);
    }
}
