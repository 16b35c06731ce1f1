/*
 * Wraps a server reply as a result object. resultWithData(String) parses a JSON reply into a
 * numeric error code, a mapped result code, a description, an optional timestamp and an optional
 * extra timestamp, while resultWithData(MCResultCode, String) builds one straight from a code and
 * text. The numeric code drives isExposedToUser and isReNickName, so both depend on the parsing
 * rules below. Parsing fills fields step by step, and a JSON error part way through ends it,
 * returning whatever was already set.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_;

import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCDate;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.model.MCCommonResult;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.model.MCExtraResult;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MCServiceResult extends MCCommonResult implements Serializable
{
    /**
     * Set only when the reply's ext object carries a timestamp key, otherwise it stays null.
     */
    private MCExtraResult extraResult;

    /**
     * Stays null when the reply has no readable timestamp, because that failure is swallowed.
     */
    private MCDate        timestamp;

    /**
     * Raw code taken from the reply; it is 0 both for the literal empty object and for text that
     * is not JSON, since the setter is then never reached.
     */
    private int           errorcode;

    
    private Object tag;

    public int getErrorcode()
    {
        return errorcode;
    }

    public MCExtraResult getExtraResult()
    {
        return extraResult;
    }

    public MCDate getTimestamp()
    {
        return timestamp;
    }

    /**
     * Builds a result from a code and a text only; the error code, timestamps and extra result
     * keep their field defaults.
     */
    public static MCServiceResult resultWithData(MCResultCode resultCode, String resultDesc)
    {
        MCServiceResult result = new MCServiceResult();
        result.setResultCode(resultCode);
        result.setResultDesc(resultDesc);
        return result;
    }

    /**
     * True for error codes from 2000 to 4000 with both ends included, so 2000 and 4000 give true
     * while 1999 and 4001 give false.
     */
    @Override
    public boolean isExposedToUser()
    {
        if (getErrorcode() >= 2000 && getErrorcode() <= 4000)
        {
            return true;
        }
        return false;
    }

    public boolean isReNickName()
    {
        return getErrorcode() == 4009;
    }

    /**
     * The code is sought in order: errorCode, then on any exception loginStatus and one fixed
     * loginTip text. For example, {"errorCode":1005} gives code 1005 and result EMPTY, while
     * {"foo":1} has neither field, keeps code 1 and maps to SUCCESS.
     */
    public static MCServiceResult resultWithData(String responseObject)
    {
        MCServiceResult result = new MCServiceResult();
        int code = 0;
        try
        {
            JSONObject obj = new JSONObject(responseObject);
            // Compares the raw text, so only exactly "{}" takes this branch; text that is not JSON
            // has already thrown in the parse above.
            if ("{}".equals(responseObject)) {
                // an empty object counts as failure
            }else {

                // Any other object starts as success; later lookups replace this only when they
                // find a value.
                code = 1;
                try {
                    // The text "unknow" is mapped to failure before getInt is tried, since getInt
                    // would throw on a non-numeric string.
                    if ("unknow".equals(obj.getString("errorCode"))) {
                        code = 0;
                    } else {
                        code = obj.getInt("errorCode");
                    }
                } catch (Exception e) {
                    // Reached when errorCode is missing or unreadable; a loginStatus number
                    // replaces the code, and the fixed loginTip text then forces success whatever
                    // loginStatus held.
                    try {
                        if (!obj.isNull("loginStatus")) {
                            code = obj.getInt("loginStatus");
                        }
                        if (!obj.isNull("loginTip")) {
                            String loginTip = obj.getString("loginTip");
                            if (loginTip != null && "本用户名有多个站点".equals(loginTip)) {
                                code = 1;
                            }
                        }
                    } catch (Exception e1) {
                        // A loginStatus or loginTip that cannot be read turns the whole reply into
                        // failure.
                        code = 0;
                    }
                }
            }
            result.setErrorcode(code);
            // Codes 1 and 1000 both mean success; any code not listed here leaves the result code
            // unset by this method.
            if (code == 1)
            {
                result.setResultCode(MCResultCode.MC_RESULT_CODE_SUCCESS);
            }
            else if (code == 1005)
            {
                result.setResultCode(MCResultCode.MC_RESULT_CODE_EMPTY);
            }
            else if (code == 0)
            {
                result.setResultCode(MCResultCode.MC_RESULT_CODE_FAILURE);
            }
            else if (code == 1000)
            {
                result.setResultCode(MCResultCode.MC_RESULT_CODE_SUCCESS);
            }
            try
            {
                result.setResultDesc(obj.getString("errorDesc"));
            }
            catch (Exception e)
            {
                // The description falls back through errorMsg, errorMessage and loginTip, then a
                // fixed login-error text; an exception inside this chain leaves an empty
                // description.
                try {
                    if (!obj.isNull("errorMsg")) {
                        result.setResultDesc(obj.getString("errorMsg"));
                    }else if (!obj.isNull("errorMessage")) {
                        result.setResultDesc(obj.getString("errorMessage"));
                    }else if (!obj.isNull("loginTip")) {
                        result.setResultDesc(obj.getString("loginTip"));
                    }else {
                        result.setResultDesc("登陆错误");
                    }
                } catch (Exception e1) {
                    result.setResultDesc("");
                }
            }
            try
            {
                result.setTimestamp(MCDate.dateWithMilliseconds(obj.getLong("timestamp")));
            }
            catch (Exception e)
            {
            }
            if (obj.has("ext"))
            {
                JSONObject extJson = null;
                // ext is read as text and parsed again; a failure here jumps to the outer catch
                // after code, description and timestamp are already set.
                extJson = new JSONObject(obj.getString("ext"));

                if (extJson != null && extJson.has("timestamp"))
                {
                    long timestamp = 0;
                    try
                    {
                        timestamp = extJson.getLong("timestamp");
                    }
                    catch (Exception e)
                    {
                        // An unreadable ext timestamp falls back to the current time minus 2000
                        // ms, so the extra result is still attached.
                        timestamp = System.currentTimeMillis() - 2000;
                    }
                    MCExtraResult eResult = new MCExtraResult();
                    eResult.setTimestamp(timestamp);
                    result.setExtraResult(eResult);
                }
            }
        }
        catch (JSONException e)
        {
            // Only JSON errors end parsing here, and the partly filled result is still returned.
            e.printStackTrace();
        }
        return result;
    }

    public void setErrorcode(int errorcode)
    {
        this.errorcode = errorcode;
    }

    public void setExtraResult(MCExtraResult extraResult)
    {
        this.extraResult = extraResult;
    }

    public void setTimestamp(MCDate timestamp)
    {
        this.timestamp = timestamp;
    }

    /**
     * These are shared instances, so a setter called on one of them changes it for every caller.
     */
    public static MCServiceResult RESULT_SUCCESS = MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_SUCCESS,
            "成功！");
    public static MCServiceResult RESULT_FAIL    = MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_FAILURE,
            "失败！");

    public void show()
    {
    }

    public void show(String resultDesc)
    {
    }
    
    @Override
    public Object getTag()
    {
        return tag;
    }

    @Override
    public void setTag(Object tag)
    {
        this.tag = tag;
    }
    

}
