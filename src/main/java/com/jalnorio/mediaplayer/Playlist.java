/*
 * Builds the player's view of a JSON manifest: total duration, an optional version and md5, and
 * one StreamInfo per entry of the levels object, each with its list of segments. Missing width,
 * height or size become -1. A positive sum of segment sizes replaces the level's size, and the
 * levels end up sorted widest first. A malformed or incomplete manifest surfaces as an unchecked
 * JSONException.
 */
package com.jalnorio.mediaplayer;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Playlist {
    double duration = -1;
    int version;
    
    String md5;
    StreamInfo[] levels;
    
    Playlist(JSONObject data) {
        try {
            // 读取视频的时间长度（秒）
            duration = data.getDouble("duration");
            
            // 版本号
            if(data.has("version")) {
                this.version = data.getInt("version");
            }
            
            if(data.has("md5")) {
            	this.md5 = data.getString("md5");
            }

            // 读取清晰度列表
            JSONObject levelDict = data.getJSONObject("levels");
            Vector<StreamInfo> levelBuilder = new Vector<StreamInfo>();
            
            // 逐个处理
            Iterator<String> sourceItr = levelDict.keys();
            // Keys arrive in the JSONObject's own order. The sort below fixes the final order, and
            // Arrays.sort keeps this key order among levels of equal width.
            while(sourceItr.hasNext()) {
                String sourceKey = sourceItr.next();
                JSONObject sourceObj = levelDict.getJSONObject(sourceKey);
                
                StreamInfo level = new StreamInfo();
                level.quality = sourceKey;
                
                // 读取视频分辨率
                if(sourceObj.has("width")) {
                	level.width = sourceObj.getInt("width");
                } else {
                	level.width = -1;
                }
                
                if(sourceObj.has("height")) {
                	level.height = sourceObj.getInt("height");
                } else {
                	level.height = -1;
                }
                
                // 读取视频的大小
                if(sourceObj.has("size")) {
                	// The bitrate field holds the level's byte size here. It is overwritten after
                	// the segment loop when the segment sizes add up to more than zero.
                	level.bitrate = sourceObj.getLong("size");
                } else {
                	level.bitrate = -1;
                }
                
                if(sourceObj.has("mp4")) {
                	level.url = sourceObj.getString("mp4");
                }

                JSONArray segmentsArray;
                // The segment list is required, so a level without it throws and aborts the whole
                // manifest.
                segmentsArray = sourceObj.getJSONArray("list");
                
                // 逐个视频片段
                level.segments = new QualityLevel[segmentsArray.length()];
                long totalSize = 0;
                for(int i = 0; i < segmentsArray.length(); i++) {
                    JSONObject segmentObj = segmentsArray.getJSONObject(i);
                    
                    level.segments[i] = new QualityLevel();
                    level.segments[i].url = segmentObj.getString("filename");
                    level.segments[i].startTime = segmentObj.getDouble("start");
                    level.segments[i].endTime = segmentObj.getDouble("end");
                    
                    if (segmentObj.has("size")) {
                    	level.segments[i].size = segmentObj.getLong("size");
                    	// Only segments that state a size count toward the total; sizes 1000 and
                    	// 2500 give 3500.
                    	totalSize = totalSize + level.segments[i].size;
                    }
                }
                
                // 计算总大小
                if (totalSize > 0) {
                	level.bitrate = totalSize;
                }
                
                levelBuilder.add(level);
            }
            
            this.levels = levelBuilder.toArray(new StreamInfo[levelBuilder.size()]);
            
            // Sort levels by resolution in descending order
            Arrays.sort(this.levels, new Comparator<StreamInfo>() {
                @Override
                public int compare(StreamInfo a, StreamInfo b) {
                    return b.width - a.width;
                }
            });
        } catch (JSONException e) {
        	// The cast in sneakyThrow only affects the compiler, so the original JSONException
        	// reaches the caller unwrapped.
        	throw Playlist.<RuntimeException>sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
