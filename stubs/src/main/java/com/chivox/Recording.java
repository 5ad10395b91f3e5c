/*
 * Stand-in for the Chivox speech-scoring recorder (com.chivox), which no registry serves (its
 * engine is native): there is no engine here. It keeps the recorder's states, starts recording
 * once initialised, and on stop answers a result saying no score was made, with no recording.
 */
package com.chivox;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Recording {

    public interface InitializeInterface {
        void InitializeFunction();
    }

    public interface CallBackInterface {
        void callBackFunction(String strResult, String strPath);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mSimulationTest;
    private boolean mRecord;
    private boolean mInitialized;
    private String mRefText;
    private CallBackInterface mCallBack;

    public Recording(Activity activity) {
    }

    public void setSimulationTest(boolean simulationTest) {
        mSimulationTest = simulationTest;
    }

    public boolean isSimulationTest() {
        return mSimulationTest;
    }

    public void setRecord(boolean record) {
        mRecord = record;
    }

    public boolean isRecord() {
        return mRecord;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public void initRecorder(String refText, Handler handler) {
        mRefText = refText;
        mInitialized = true;
    }

    /** Called back (on the main thread) once the recorder is initialised. */
    public void setInitializeInterface(final InitializeInterface initializeInterface) {
        if (mInitialized) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    initializeInterface.InitializeFunction();
                }
            });
        }
    }

    public void recorderStart() {
        mRecord = true;
    }

    /** Stops recording; the result reaches the CallBackInterface set now or right after. */
    public void recorderStop() {
        mRecord = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallBack != null) {
                    Map<String, Object> result = new HashMap<>();
                    result.put("refText", mRefText);
                    result.put("error", "no speech scoring engine");
                    mCallBack.callBackFunction(new JSONObject(result).toString(), "");
                }
            }
        });
    }

    public void setCallBackInterface(CallBackInterface callBack) {
        mCallBack = callBack;
    }

    public void recorderDestroy() {
        mInitialized = false;
        mRecord = false;
    }
}
