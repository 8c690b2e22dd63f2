/*
 * Wraps the service object from ServiceConfig.getServiceDo() for test scripts, fetching it anew on
 * every call. JSON arguments are serialized to strings before being handed over, and string
 * replies are parsed back into JSONObject. Environment setup, library loading and debug switches
 * pass straight through, and the service's integer status is returned unchanged.
 */
package com.test.upostestlib;

import com.test.aidl_do.ServiceConfig;

import org.json.JSONObject;

public class UposTestLib {
    private static final String TAG = "test_tag_UposTestLib";

    public UposTestLib() {
    }

    public int setRetOutputs(int ucModuleId, int ucApiId, JSONObject prtInfo) {
        String data = prtInfo.toString();
        // org.json escapes forward slashes, so a value "a/b" serializes as "a\/b"; this turns it
        // back into "a/b" before the service sees it.
        data = data.replace("\\/", "/"); // 处理/字符转义
        return ServiceConfig.getServiceDo().setRetOutputs(ucModuleId, ucApiId, data);
    }

    public JSONObject getInputs(int modelId, int apiId) {
        JSONObject jsonObject = null;
        String data = ServiceConfig.getServiceDo().getInputs(modelId, apiId);
        try {
            // A missing or malformed reply is caught and logged, so callers get null instead of an
            // exception.
            jsonObject = new JSONObject(data);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return jsonObject;
    }


    public int initEnv() {
        return ServiceConfig.getServiceDo().initEnv();
    }


    public void setNativeSoEnv(int flag) {
        ServiceConfig.getServiceDo().setNativeSoEnv(flag);
    }

    public void setDebug(int flag) {
        ServiceConfig.getServiceDo().setDebug(flag);
    }

    /**
     * 加载SO文件
     *
     * @param soName
     * @return
     */
    public int loadSo(String soName) {
        return ServiceConfig.getServiceDo().loadSo(soName);
    }

    /**
     * 卸载SO文件
     *
     * @param soName
     * @return
     */
    public int unloadSo(String soName) {
        return ServiceConfig.getServiceDo().unloadSo(soName);
    }

    public int setExpectData(int ucModuleId, int ucApiId, JSONObject outJson, JSONObject inputJson) {
        String outData = outJson.toString();
        String inData = inputJson.toString();
        outData = outData.replace("\\/", "/"); // 处理/字符转义
        inData = inData.replace("\\/", "/");
        return ServiceConfig.getServiceDo()
                .setExpectData(ucModuleId, ucApiId, outData, inData);
    }

    public boolean checkData() throws Exception {
        boolean isTrue = false;
        JSONObject jsonObject = null;
        String data = ServiceConfig.getServiceDo().checkData();

        try {
            // If the reply cannot be parsed the method returns false; once parsed it returns true
            // only for result "pass" and otherwise throws with the reply's message, while a
            // missing "result" or "message" key throws JSONException from getString.
            jsonObject = new JSONObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(null == jsonObject){
            isTrue = false;
        }else{
            String tmp = jsonObject.getString("result");
            if(tmp.equals("pass")){
                isTrue = true;
            }else{
                throw new Exception(jsonObject.getString("message"));
            }
        }
        return isTrue;
    }
}
