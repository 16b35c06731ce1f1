/*
 * Reports a learner's activity to the server and replays work saved while offline. It covers click
 * records, study-time records, fetching a course's record, and uploading the local log file
 * mooc.txt. Each request method follows the same path: build an MCBaseRequest with a URL from
 * RequestUrl or Const, pass the parameter map through PreprocessParams, attach a listener, and
 * post it with MCNetwork. For the three course methods, the listener hands the reply to
 * analyzeDataWithResult together with a model class and the caller's MCAnalyzeBackBlock.
 * updateStudyTime ties the pieces together: when the network is up, it uploads the log, then
 * resends each stored offline study time through saveTimeRecord.
 */
package com.zaldevo.imooc.logic.service_;

import android.content.Context;

import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;
import com.zaldevo.base.log.MCLog;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.network.MCBaseRequest;
import com.zaldevo.base.network.MCNetwork;
import com.zaldevo.base.network.MCNetworkBackListener;
import com.zaldevo.base.weblog.JalnorioLog;
import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.logic.model.MCLearnOfflineRecord;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.save.MCSaveData;
import com.zaldevo.imooc.logic.utils.Const;
import com.zaldevo.imooc.logic.utils.RequestUrl;
import com.zaldevo.imooc.logic.whatydb.dao.base.OfflineDao;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 学习记录相关service
 * 
 */
public class MCLearningRecordService extends MCBaseService	implements MCLearningRecordServiceInterface{

	/**
	 * 记录点击事件以统计
	 * @param sectionId
	 * @param context
	 */
	public void saveClickRecord(String courseId,String  sectionId ,final MCAnalyzeBackBlock resultBack ,Context context){
		MCBaseRequest request = new MCBaseRequest();
		request.requestUrl  = RequestUrl.getInstance().SAVE_LEARNING_RECORD;
		Map<String, String> params = new HashMap<String, String>();
		// A click is recorded as recordType "0", with sectionId sent as itemId.
		params.put("recordType", ""+0);
		params.put("courseId", courseId);
		params.put("itemId", sectionId);
		request.requestParams = PreprocessParams(params,context);
		request.listener = new MCNetworkBackListener() {
			@Override
			public void onNetworkBackListener(MCCommonResult result,
					String responeData) {
				// The reply is parsed as MCCourseModel and the result goes to the caller's block.
				analyzeDataWithResult(result, responeData, MCCourseModel.class, resultBack);
			}
		};
		MCNetwork.post(request,context);
	}
	
	/**
	 * 记录学习时间
	 * @param sectionId
	 * @param context
	 */
	public void saveTimeRecord(String courseId, String  sectionId, String time ,String totalTime ,MCBaseDefine.MCMediaType type,
			final MCAnalyzeBackBlock resultBack ,Context context){
		MCBaseRequest request = new MCBaseRequest();
		Map<String, String> params = new HashMap<String, String>();
		// The courseware type posts to the SFP endpoint with entity.* keys, including totalTime.
		// Any other type, null included, posts to the timer endpoint with only the course id and
		// the time as "msg", so sectionId and totalTime are not sent there.
		if (type==MCBaseDefine.MCMediaType.MC_COURSEWARE_TYPE) {
			request.requestUrl  = RequestUrl.getInstance().SAVE_SFP_LEARNING_RECODE;
			params.put("entity.courseId", courseId);
			params.put("entity.scormTime", time);
			params.put("entity.totalTime", totalTime);
			params.put("entity.itemId", sectionId);
			params.put("entity.percent", "0.8 ");
		}else {
			request.requestUrl = RequestUrl.getInstance().SAVE_LEARNING_FOR_TIMER;
			params.put("course_id", courseId);
			params.put("msg", time);
		}
		request.requestParams = PreprocessParams(params,context);
		request.listener = new MCNetworkBackListener() {
			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				analyzeDataWithResult(result, responeData, MCCourseModel.class, resultBack);
				System.out.println("SFP==   "+responeData);
			}
		};
		MCNetwork.post(request,context);
	}
	
	public void getCourseLearnRecord(String courseId , final MCAnalyzeBackBlock resultBack ,Context context){
		MCBaseRequest request = new MCBaseRequest();
		request.requestUrl  = RequestUrl.getInstance().GET_LEARNING_RECORD;
		// A stored user id is a precondition, because toString is called on the returned value
		// directly.
		String uid= MCSaveData.getUserInfo(Contants.USERID, context).toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("params.courseId", courseId);
		params.put("params.loginId",uid);
		params.put("params.siteCode", Const.SITECODE);
		request.requestParams = PreprocessParams(params,context);
			request.listener = new MCNetworkBackListener() {
				@Override
				public void onNetworkBackListener(MCCommonResult result,
						String responeData) {
					// Unlike the save methods, this reply is parsed as MCSectionModel.
					analyzeDataWithResult(result, responeData, MCSectionModel.class, resultBack);
				}
			};
			MCNetwork.post(request,context);
	}
	
	
	/**
	 * 上传日志
	 */
	public void recordJalnorioLog(final Context context){
		MCBaseRequest request=new MCBaseRequest();
		Map<String, String> params = new HashMap<String, String>();
		request.requestUrl=Const.LOG_URL;
		long start = System.currentTimeMillis();
		try
		{
			// The whole private file mooc.txt is read and cut at "@@". Piece 0, the text before
			// the first separator, is never sent. For example, "a@@b@@c" yields info=b and info=c
			// as file parameters.
			String logValue = JalnorioLog.is2Str(context.openFileInput("mooc.txt"));
			String[] split = logValue.split("@@");
			
			request.fileParams=new ArrayList<BasicNameValuePair>();
			for (int i = 0; i < split.length; i++) {
				try
				{
					if (split.length <1) {
						break;
					}else {
						if (i != 0) {
							request.fileParams.add(new BasicNameValuePair("info",split[i]));
						}
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}
		// When there is nothing to upload, no request is posted at all.
		if (request.fileParams==null||request.fileParams.size()==0) {
			return;
		}
		MCLog.d(MCLearningRecordService.class.getSimpleName(), "解析日志耗时："+(System.currentTimeMillis()-start));
		// Only the preprocessed empty map goes in requestParams; the log pieces travel as file
		// parameters.
		request.requestParams=PreprocessParams(params,context);
		request.listener= new MCNetworkBackListener() {
			
			@Override
			public void onNetworkBackListener(MCCommonResult result,
					String responeData) {
				// The log is deleted only after a successful upload, so a failed upload keeps it
				// for the next call.
				if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
					File file = new File(context.getFilesDir().getAbsolutePath() + "/mooc.txt");
					if(file.exists()){
						file.delete();
					}
					MCLog.d(MCLearningRecordService.class.getSimpleName(), "日志上传成功并已删除！");
				}else {
					MCLog.d(MCLearningRecordService.class.getSimpleName(), "日志上传失败！");
				}
			}
		};
		MCNetwork.post(request, context);
	}
	//上传离线记录中的学习时长
	public void updateStudyTime(final Context context){
			// Without a network connection the method returns before reading offline records, so
			// log upload and time replay happen together or not at all.
			if (MCNetwork.checkedNetwork(context)) {
				recordJalnorioLog(context);
			}else {
				return;
			}
			final OfflineDao dao = new OfflineDao();
			List<MCLearnOfflineRecord> list = dao.queryAll();
			for (int i = 0; i < list.size(); i++) {
				final MCLearnOfflineRecord model  = list.get(i);
				// Records whose study time is exactly the string "0" are skipped.
				if (!model.getStudyTime().equals("0")) {
					String courseId = model.getCourseId();
					final String itemId = model.getId();
					final String studyTime = model.getStudyTime();
					int type2 = model.getType();
					String totalTime = model.getTotalTime();
					MCBaseDefine.MCMediaType type = null;
					// Type 0 maps to video and every other value maps to courseware, which picks
					// the endpoint in saveTimeRecord.
					if (type2==0) {
						type=MCBaseDefine.MCMediaType.MC_VIDEO_TYPE;
					}else {
						type=MCBaseDefine.MCMediaType.MC_COURSEWARE_TYPE;
					}
					this.saveTimeRecord(courseId,itemId, studyTime, totalTime, type, new MCAnalyzeBackBlock() {

						@Override
						public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
							if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
								// On success the same studyTime that was sent is written back for
								// this itemId; both are final so the callback can capture them.
								dao.updateStudyTime(studyTime, itemId);
								MCLog.d("第一次启动测试", "更新成功");
							}else {
								MCLog.d("第一次启动测试", "更新失败");	
							}
						}
					}, context);
				}
			}
	}
}
