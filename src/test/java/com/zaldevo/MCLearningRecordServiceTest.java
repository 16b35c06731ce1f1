/*
 * Checks MCLearningRecordService against a local platform server. Offline learning rows are
 * written straight into the OfflineDao database, and a local log file is written in the app's
 * files folder. updateStudyTime then has to upload the rows with time left and the log lines, zero
 * the uploaded times and delete the log. A click record is saved next, and the course's records
 * are read back. A second test points the log upload at a missing path and expects the log file
 * kept while study times are still uploaded.
 */
package com.zaldevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.com.zaldevo.mooc.AppTestRunner;

import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.service_.MCLearningRecordService;
import com.zaldevo.imooc.logic.utils.Const;
import com.zaldevo.imooc.logic.whatydb.dao.base.OfflineDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** Job 4: offline learning records and the local log uploaded, then the course's records read back. */
@RunWith(AppTestRunner.class)
public class MCLearningRecordServiceTest {
    /**
     * No files are seeded; these tests use only the server's record and log stores.
     */
    private final Platform platform = new Platform();
    private final Application app = RuntimeEnvironment.getApplication();

    public MCLearningRecordServiceTest() throws Exception {
    }

    @After
    public void stop() {
        platform.server.stop();
    }

    private void offline(String id, String studyTime, int type) {
        // The DAO is queried first for its side effect of creating the database; openDatabase with
        // flags 0 opens read-write and will not create a missing file.
        new OfflineDao().queryAll();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(OfflineDao.DB_NAME).getPath(), null, 0);
        ContentValues v = new ContentValues();
        v.put("id", id);
        v.put("courseId", "c1");
        v.put("studyTime", studyTime);
        v.put("totalTime", "600");
        v.put("type", type);
        db.insert(OfflineDao.TABLE, null, v);
        db.close();
    }

    @Test
    public void offlineRecordsAndLogUploaded() throws Exception {
        offline("s1", "120", 0);   // video
        offline("s2", "30", 1);    // courseware
        // A row with study time "0" has nothing to upload, so only s1 and s2 should reach the
        // server.
        offline("s3", "0", 0);     // nothing left to upload
        File log = new File(app.getFilesDir(), "mooc.txt");
        // Entries are split on "@@"; the leading "v1" is not among the uploaded lines, leaving two
        // log entries.
        Files.write(log.toPath(), "v1@@打开课程@@播放 s1".getBytes("UTF-8"));

        new MCLearningRecordService().updateStudyTime(app);
        // The service is done when both records have arrived and the log file is gone after its
        // upload.
        Platform.await(() -> platform.server.platform().records().size() == 2 && !log.exists());
        Platform.await(() -> "0".equals(new OfflineDao().queryAll().get(0).getStudyTime())
                && "0".equals(new OfflineDao().queryAll().get(1).getStudyTime()));
        assertEquals(List.of("打开课程", "播放 s1"), platform.server.platform().logs());
        // The two records may arrive in either order, so the one whose kind is "timer" is picked
        // out.
        Map<String, String> timer = platform.server.platform().records().get(0).get("kind").equals("timer")
                ? platform.server.platform().records().get(0) : platform.server.platform().records().get(1);
        assertEquals("120", timer.get("time"));

        // The click record is the third record on the server.
        new MCLearningRecordService().saveClickRecord("c1", "s5", null, app);
        Platform.await(() -> platform.server.platform().records().size() == 3);
        final Object[] got = new Object[2];
        new MCLearningRecordService().getCourseLearnRecord("c1", (r, l) -> { got[0] = r.getResultCode(); got[1] = l; }, app);
        Platform.await(() -> got[0] != null);
        assertEquals(MCResultCode.MC_RESULT_CODE_SUCCESS, got[0]);
        List<MCSectionModel> sections = (List<MCSectionModel>) got[1];
        // Reading back course c1 gives two sections, s2 first with its 30 units of study time and
        // s5 second.
        assertEquals(2, sections.size());
        assertEquals("s2", sections.get(0).getId());
        assertEquals("30", sections.get(0).getStudyTime());
        assertEquals("s5", sections.get(1).getId());
    }

    @Test
    public void logKeptWhenTheUploadFails() throws Exception {
        File log = new File(app.getFilesDir(), "mooc.txt");
        Files.write(log.toPath(), "v1@@打开课程".getBytes("UTF-8"));
        // Const.LOG_URL is a static field, so the missing log path holds for every later use in
        // this JVM.
        Const.LOG_URL = platform.server.baseUrl() + "/no-such-log";
        offline("s1", "60", 0);
        new MCLearningRecordService().updateStudyTime(app);
        Platform.await(() -> ShadowLog.getLogsForTag("MCLearningRecordService").stream()
                .anyMatch(l -> l.msg.equals("日志上传失败！")));
        // A failed log upload leaves the file in place and adds nothing to the server's logs.
        assertTrue(log.exists());
        assertTrue(platform.server.platform().logs().isEmpty());
        // the learning time goes up all the same
        Platform.await(() -> "0".equals(new OfflineDao().queryAll().get(0).getStudyTime()));
    }
}
