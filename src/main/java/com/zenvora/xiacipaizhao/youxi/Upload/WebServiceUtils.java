/*
 * Builds a SOAP 1.1 request whose body element is named after the method in the fixed namespace,
 * with each map entry as a string property. Only the HTTP call runs on the background thread. Its
 * result is fixed before posting, so the callback sees a finished value. Any exception, including
 * a reply body that is not a SoapObject and so fails the cast, is logged and becomes null.
 */
package com.zenvora.xiacipaizhao.youxi.Upload;

import android.os.Handler;
import android.os.Looper;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Calls the shop's SOAP service off the main thread, one call at a time in the order asked; the
 * reply body, or null when the call failed, goes to the callback on the main thread.
 */
public class WebServiceUtils {
    private static final String NAMESPACE = "http://service.example/";
    /**
     * With one worker, a slow call delays every call queued after it.
     */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface WebServiceCallBack {
        void callBack(SoapObject result);
    }

    public static void callWebService(String url, String methodName, HashMap<String, String> properties, final WebServiceCallBack webServiceCallBack) {
        final HttpTransportSE httpTransportSE = new HttpTransportSE(url);
        SoapObject soapObject = new SoapObject(NAMESPACE, methodName);
        // HashMap order is not fixed, so properties may appear in the request in any order.
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            soapObject.addProperty(entry.getKey(), entry.getValue());
        }
        final SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.setOutputSoapObject(soapObject);
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                SoapObject resultSoapObject = null;
                try {
                    httpTransportSE.call(null, soapEnvelope);
                    resultSoapObject = (SoapObject) soapEnvelope.bodyIn;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A final copy is needed for the inner Runnable to capture.
                final SoapObject result = resultSoapObject;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webServiceCallBack.callBack(result);
                    }
                });
            }
        });
    }
}
