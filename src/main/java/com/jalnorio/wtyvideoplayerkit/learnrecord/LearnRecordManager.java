/*
 * Links playback sections to stored learning records. It converts a section into a record and
 * stores or updates it through LearnRecordUtils, reads a section's records back, and fetches a
 * section's records from a server. The two query methods share the static list data. They return
 * it at once; later the HTTP callback either replaces it with the server's list or refills it from
 * the local database, then hands it to the caller's RecordCallBack. The query URL comes from
 * RequestUrl first, then from a saved preference. commitLearnRecord only formats the local records
 * as JSON and shows them in a toast.
 */
package com.jalnorio.wtyvideoplayerkit.learnrecord;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import com.jalnorio.wtyvideoplayerkit.download.model.MCSectionModel;
import com.jalnorio.wtyvideoplayerkit.learnrecord.model.MCLearnRecordModel;
import com.jalnorio.wtyvideoplayerkit.learnrecord.model.QueryLearnRecordModel;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.AliJalnorioVideoView;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioVideoView;
import com.jalnorio.wtyvideoplayerkit.quantity.RequestUrl;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.wtyvideoplayerkit.utils.DataFactory;
import com.jalnorio.wtyvideoplayerkit.utils.HttpUtil;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.wtyvideoplayerkit.utils.StringUtils;
import com.jalnorio.webkit.baselib.utils.ToastUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LearnRecordManager
{

    /**
     * Both query methods and the database fallback share this list. queryLearnRecordFromDB clears
     * and refills the same list object in place, while a successful server response swaps in a new
     * list.
     */
    private static List<QueryLearnRecordModel.DataBean> data = new ArrayList<>();

    /**
     * Builds the record from the section with 0 as its record id and hands it to LearnRecordUtils
     * for storage.
     */
    public static void addLearnRecord(Context context, MCSectionModel sectionModel)
    {
        MCLearnRecordModel model = sectionModel2LRModel(context, sectionModel);
        LearnRecordUtils.getInstance(context).addLearnRecord(model);
    }

    /**
     * Converts the section exactly as addLearnRecord does and passes the result to the update
     * method of LearnRecordUtils instead.
     */
    public static void updataLearnRecord(Context context, MCSectionModel sectionModel)
    {
        MCLearnRecordModel model = sectionModel2LRModel(context, sectionModel);
        LearnRecordUtils.getInstance(context).updataLearnRecord(model);
    }

    /**
     * Returns the last record in the list for the current login, course and item; with three
     * records it returns index 2. An empty list yields a new MCLearnRecordModel rather than null.
     */
    public static MCLearnRecordModel getEndRecordById(Context context, MCSectionModel sectionModel)
    {
        List<MCLearnRecordModel> mcLearnRecordModels = LearnRecordUtils.getInstance(context).getAllLearnRecordByItemId(VideoConfig.loginId, sectionModel.getCourseId(), sectionModel.getId());
        if (mcLearnRecordModels.size() == 0)
        {
            return new MCLearnRecordModel();
        }
        else
        {
            return mcLearnRecordModels.get(mcLearnRecordModels.size() - 1);
        }
    }

    /**
     * Returns the list as LearnRecordUtils gives it; queryLearnRecordFromDB uses it as the offline
     * source.
     */
    public static List<MCLearnRecordModel> getRecordListById(Context context, MCSectionModel sectionModel)
    {
        List<MCLearnRecordModel> mcLearnRecordModels = LearnRecordUtils.getInstance(context).getAllLearnRecordByItemId(VideoConfig.loginId, sectionModel.getCourseId(), sectionModel.getId());
        return mcLearnRecordModels;
    }

    public static MCLearnRecordModel sectionModel2LRModel(Context context, MCSectionModel sectionModel)
    {
        // Passes the current login id, the section's course and item ids, 0, and the section's
        // start, end and total times.
        MCLearnRecordModel mcLearnRecordModel = new MCLearnRecordModel(VideoConfig.loginId, sectionModel.getCourseId(), sectionModel.getId(), 0, sectionModel.getStartTime(), sectionModel.getEndTime(), sectionModel.getTotalTime());
        return mcLearnRecordModel;
    }

    /**
     * Collects the item's stored records, turns each into start and end times, and shows the
     * resulting JSON in a centred long toast; nothing is sent over the network here.
     */
    public static void commitLearnRecord(Context context, MCSectionModel sectionModel)
    {
        // This lookup passes an empty login id rather than VideoConfig.loginId.
        List<MCLearnRecordModel> records = LearnRecordUtils.getInstance(context).getAllLearnRecordByItemId("", sectionModel.getCourseId(), sectionModel.getId());
        JSONObject[] jsonObjects = new JSONObject[records.size()];
        for (int i = 0; i < records.size(); i++)
        {
            try
            {
                // If a record throws while being converted, its slot stays null and later prints
                // as null in the array string.
                jsonObjects[i] = generateJsonForProject(records.get(i));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        JSONObject jsonObject = new JSONObject();
        try
        {
            // Arrays.toString joins the objects into one string such as [{...}, {...}], so
            // studyRecords holds a string value, not a nested JSON array.
            jsonObject.put("studyRecords", Arrays.toString(jsonObjects));
            jsonObject.put("itemID", sectionModel.getId());
            // Total time goes through the same stringForTime formatting used for each record's
            // start and end times.
            jsonObject.put("totalTime", LearnRecordUtils.stringForTime(sectionModel.getTotalTime()));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        ToastUtils.setGravity(Gravity.CENTER, 0, 0);
        ToastUtils.showLong(jsonObject.toString());
    }

    /**
     * Each record becomes an object holding only the formatted endTime and startTime; its other
     * fields are left out.
     */
    public static JSONObject generateJsonForProject(MCLearnRecordModel record) throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("endTime", LearnRecordUtils.stringForTime(record.getEndTime()));
        jsonObject.put("startTime", LearnRecordUtils.stringForTime(record.getStartTime()));
        return jsonObject;
    }

    /**
     * 查询学习记录，每次获取新的数据
     */
    public static List<QueryLearnRecordModel.DataBean> queryLearnRecord(final Context context, final MCSectionModel sectionModel, final JalnorioVideoView.RecordCallBack callBack)
    {
        // A configured URL beginning with http always overrides whatever queryRecordUrl held
        // before.
        if (!TextUtils.isEmpty(RequestUrl.QUERY_VIDEO_LEARNRECORD_URL) && RequestUrl.QUERY_VIDEO_LEARNRECORD_URL.startsWith("http"))
        {
            VideoConfig.queryRecordUrl = RequestUrl.QUERY_VIDEO_LEARNRECORD_URL;
        }

        // The saved queryRecordUrl_ preference is read only when no URL is set yet. If that is
        // empty too, the current shared list is returned, and no request is sent and no callback
        // runs.
        if (TextUtils.isEmpty(VideoConfig.queryRecordUrl) && !RequestUrl.QUERY_VIDEO_LEARNRECORD_URL.startsWith("http"))
        {
            if (SharedPreferencesUtil.getStringData(context, "queryRecordUrl_", "").equals(""))
            {
                return data;
            }
            else
            {
                VideoConfig.queryRecordUrl = SharedPreferencesUtil.getStringData(context, "queryRecordUrl_", "");
            }
        }

        // Without a course id the method returns null, sends no request and never calls the
        // callback.
        if (TextUtils.isEmpty(sectionModel.getCourseId()))
        {
            return null;
        }
        else
        {
            Map<String, String> params = new HashMap<>();
            // The server query is filtered by item id, course id and the formatted total duration.
            params.put("page.searchItem.itemId", sectionModel.getId());
            params.put("page.searchItem.courseId", sectionModel.getCourseId());
            // Total time is kept in seconds; TimeFormatUtils.formatTime takes milliseconds.
            params.put("page.searchItem.videoTotalTime", String.valueOf(TimeFormatUtils.formatTime(sectionModel.getTotalTime() * 1000)));
            StringCallback stringCallback = new StringCallback()
            {
                @Override
                public void onError(Call call, Exception e, int i)
                {
                    // On a network failure the list is rebuilt from local records before the
                    // callback receives it.
                    queryLearnRecordFromDB(context, sectionModel);

                    if (callBack != null)
                    {
                        callBack.getRecord(data);
                    }

                }

                @Override
                public void onResponse(String o, int i)
                {
                    // An empty body skips every update, so the callback receives the list as it
                    // stood before the request.
                    if (!TextUtils.isEmpty(o))
                    {
                        QueryLearnRecordModel queryLearnRecordModel = (QueryLearnRecordModel) DataFactory.getInstanceByJson(QueryLearnRecordModel.class, o);
                        if (queryLearnRecordModel != null)
                        {
                            // Server data is accepted only when errorCode is "1" and at least one
                            // record came back; a success with no records also falls back to the
                            // local database.
                            if (queryLearnRecordModel.getErrorCode().equals("1") && queryLearnRecordModel.getData().size() > 0)
                            {
                                data = queryLearnRecordModel.getData();
                            }
                            else
                            {
                                queryLearnRecordFromDB(context, sectionModel);
                            }
                        }
                        else
                        {
                            queryLearnRecordFromDB(context, sectionModel);
                        }
                    }
                    if (callBack != null)
                    {
                        callBack.getRecord(data);
                    }
                }
            };

            if (!TextUtils.isEmpty(VideoConfig.queryRecordUrl))
            {
                HttpUtil.OkPost(VideoConfig.queryRecordUrl, params, stringCallback);
            }
            else
            {
                HttpUtil.OkPost(VideoConfig.queryRecordUrl, params, stringCallback);

            }
            // Returned before the asynchronous request completes, so this is the previous result;
            // fresh data arrives only through callBack.
            return data;
        }
    }

    /**
     * 阿里查询学习记录，每次获取新的数据
     */
    public static List<QueryLearnRecordModel.DataBean> queryLearnRecordAli(final Context context, final MCSectionModel sectionModel, final AliJalnorioVideoView.RecordCallBack callBack)
    {

        // Mirrors queryLearnRecord step for step; only the callback type,
        // AliJalnorioVideoView.RecordCallBack, differs, so a change to one method belongs in both.
        if (!TextUtils.isEmpty(RequestUrl.QUERY_VIDEO_LEARNRECORD_URL) && RequestUrl.QUERY_VIDEO_LEARNRECORD_URL.startsWith("http"))
        {
            VideoConfig.queryRecordUrl = RequestUrl.QUERY_VIDEO_LEARNRECORD_URL;
        }

        // As in queryLearnRecord, a configured http URL is copied first; the saved preference is
        // used only when no URL is set.
        if (TextUtils.isEmpty(VideoConfig.queryRecordUrl) && !RequestUrl.QUERY_VIDEO_LEARNRECORD_URL.startsWith("http"))
        {
            if (SharedPreferencesUtil.getStringData(context, "queryRecordUrl_", "").equals(""))
            {
                return data;
            }
            else
            {
                VideoConfig.queryRecordUrl = SharedPreferencesUtil.getStringData(context, "queryRecordUrl_", "");
            }
        }

        if (TextUtils.isEmpty(sectionModel.getCourseId()))
        {
            return null;
        }
        else
        {
            Map<String, String> params = new HashMap<>();
            params.put("page.searchItem.itemId", sectionModel.getId());
            params.put("page.searchItem.courseId", sectionModel.getCourseId());
            params.put("page.searchItem.videoTotalTime", String.valueOf(TimeFormatUtils.formatTime(sectionModel.getTotalTime() * 1000)));
            StringCallback stringCallback = new StringCallback()
            {
                @Override
                public void onError(Call call, Exception e, int i)
                {
                    queryLearnRecordFromDB(context, sectionModel);

                    if (callBack != null)
                    {
                        callBack.getRecord(data);
                    }

                }

                @Override
                public void onResponse(String o, int i)
                {
                    if (!TextUtils.isEmpty(o))
                    {
                        QueryLearnRecordModel queryLearnRecordModel = (QueryLearnRecordModel) DataFactory.getInstanceByJson(QueryLearnRecordModel.class, o);
                        if (queryLearnRecordModel != null)
                        {
                            // Same acceptance rule as the non-Ali query: errorCode "1" with a
                            // non-empty list, otherwise the local records.
                            if (queryLearnRecordModel.getErrorCode().equals("1") && queryLearnRecordModel.getData().size() > 0)
                            {
                                data = queryLearnRecordModel.getData();
                            }
                            else
                            {
                                queryLearnRecordFromDB(context, sectionModel);
                            }
                        }
                        else
                        {
                            queryLearnRecordFromDB(context, sectionModel);
                        }
                    }
                    if (callBack != null)
                    {
                        callBack.getRecord(data);
                    }
                }
            };
            if (!TextUtils.isEmpty(VideoConfig.queryRecordUrl))
            {
                HttpUtil.OkPost(VideoConfig.queryRecordUrl, params, stringCallback);
            }
            else
            {
                HttpUtil.OkPost(VideoConfig.queryRecordUrl, params, stringCallback);
            }
            // As in queryLearnRecord, this is the list from before the request; the callback
            // delivers the updated one.
            return data;
        }
    }

    /**
     * Fallback used by both query callbacks. It rebuilds the shared list with one entry per
     * locally stored record for the section, each holding start and end times formatted by
     * StringUtils.secondForTime and the type "done".
     */
    private static void queryLearnRecordFromDB(Context context, MCSectionModel sectionModel)
    {
        // Clearing in place also empties any list a caller still holds from an earlier query
        // return.
        data.clear();
        List<MCLearnRecordModel> localRecordList = LearnRecordManager.getRecordListById(context,
                sectionModel);

        for (MCLearnRecordModel model : localRecordList)
        {
            QueryLearnRecordModel.DataBean dataBean = new QueryLearnRecordModel.DataBean();
            dataBean.setStartTime(StringUtils.secondForTime(model.getStartTime()));
            dataBean.setEndTime(StringUtils.secondForTime(model.getEndTime()));
            dataBean.setType("done");
            data.add(dataBean);
        }
    }


}
