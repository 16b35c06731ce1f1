/*
 * Runs MCDownloadManager against a local platform server in three cases. An upgrade package
 * download shows a notification, ends by starting the installer on a content URI and clears the
 * notification. A missing package ends with a toast, removing both the notification and the cancel
 * receiver. A course file download shows a progress dialog, opens the file by its type and leaves
 * a learning record for the section on the server.
 */
package com.zaldevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;

import cn.com.zaldevo.mooc.AppTestRunner;
import cn.com.zaldevo.mooc.R;

import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.upgrade.MCDownloadManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** Job 5: an upgrade package downloaded with its progress in a notification and handed to the installer. */
@RunWith(AppTestRunner.class)
public class MCDownloadViewTest {
    /**
     * The package body is 300,000 'x' characters; the PDF is a short header.
     */
    private final Platform platform = new Platform("app/mooc-2.0.apk", "x".repeat(300_000), "doc/notes.pdf", "%PDF-1.4");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow lists the notifications posted through the system service, by id and in total.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    public MCDownloadViewTest() throws Exception {
    }

    @After
    public void stop() {
        platform.server.stop();
    }

    @Test
    public void upgradeDownloadedAndInstalled() throws Exception {
        new MCDownloadManager(app).downloadApk(platform.server.baseUrl() + "/app/mooc-2.0.apk",
                MCBaseDefine.MCUpgradeType.MC_UPGRADE_TYPE_NEED_UPGRADE, null);
        // The notification with id 1 is expected as soon as downloadApk returns, before the
        // download finishes.
        Notification shown = notifications.getNotification(1);
        assertNotNull(shown.contentView);
        // The tap intent has to be an immutable PendingIntent.
        assertTrue(shadowOf(shown.contentIntent).isImmutable());

        Platform.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer receives a FileProvider URI under the app's authority that ends in the
        // download folder and the file name, along with read permission on it.
        assertTrue(install.getDataString(), install.getDataString().startsWith("content://cn.com.zaldevo.mooc.fileprovider/")
                && install.getDataString().endsWith("/download/mooc-2.0.apk"));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(0, notifications.size());
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingPackageEndsTheNotification() throws Exception {
        new MCDownloadManager(app).downloadApk(platform.server.baseUrl() + "/app/none.apk",
                MCBaseDefine.MCUpgradeType.MC_UPGRADE_TYPE_NEED_UPGRADE, null);
        // While the download runs, a receiver for "cancel_update" is registered; after the failure
        // it has to be unregistered.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction("cancel_update")));
        Platform.await(() -> "下载资源不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, notifications.size());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(w -> w.intentFilter.hasAction("cancel_update")));
    }

    @Test
    public void courseFileShownInADialogThenOpened() throws Exception {
        // A real activity hosts the download, since the progress is shown in a dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MCSectionModel section = new MCSectionModel();
        section.setId("s7");
        section.setCourseId("c1");
        new MCDownloadManager(activity).downloadFile(platform.server.baseUrl() + "/doc/notes.pdf", section);
        SeekBar bar = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_progress);
        assertNotNull(bar);
        Platform.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("application/pdf", open.getType());
        // Opening the file records a learning record for the section; the await waits until
        // exactly one has arrived.
        Platform.await(() -> platform.server.platform().records().size() == 1);
        assertEquals("s7", platform.server.platform().records().get(0).get("itemId"));
    }
}
