/*
 * Robolectric tests of the download service through its bound IDownloadService, against a local
 * FileServer that serves fixed bytes. Each test builds a fresh CountingService, which records
 * every change in the downloading, waiting and total counts. Downloads finish on other threads, so
 * tests poll the service's cache with await until a URL reaches the wanted state. The tests cover
 * every download overload and listener scope, md5 checking, the waiting queue with one slot, stop
 * and resume through a Range request, cancel and cache removal, the notification, destroy handling
 * and its log, and records that outlive a service instance.
 */
package com.brivivia.framework.download;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brivivia.example.ExampleDownloadService;
import com.brivivia.example.FileServer;
import com.brivivia.framework.debug.LogUtil;
import com.brivivia.framework.download.core.DownloadFile;
import com.brivivia.framework.download.core.IProgressListener;
import com.brivivia.framework.download.core.manager.ParamsWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    public static class CountingService extends ExampleDownloadService {
        /**
         * Static, because Robolectric creates the service instance; copy-on-write, so the test can
         * read the list while the service writes to it. setUp clears it.
         */
        static final List<String> counts = new CopyOnWriteArrayList<>();

        @Override
        public void onDownloadingCountChange(int downloadingCount, int waittingCount, int totalCount) {
            counts.add(downloadingCount + "," + waittingCount + "," + totalCount);
        }
    }

    static class Events implements IProgressListener {
        final List<String> seen = new CopyOnWriteArrayList<>();

        @Override
        public void onProgress(DownloadFile file) {
            // Progress entries read as "name N%" and state entries as "name state S", where S is
            // the numeric state.
            seen.add(file.getFileName() + " " + file.getProgress() + "%");
        }

        @Override
        public void onStateChange(DownloadFile file) {
            seen.add(file.getFileName() + " state " + file.getState());
        }
    }

    /**
     * 200 * 1024 = 204800 bytes, large enough for a download to be caught while it is still
     * running.
     */
    private static final byte[] BIG = new byte[200 * 1024];

    private final FileServer server;
    private ServiceController<CountingService> controller;
    private IDownloadService service;
    private String folder;

    public DownloadServiceTest() throws Exception {
        // A fixed seed gives the same bytes on every run, so the static array's content is the
        // same for every test instance.
        new Random(1).nextBytes(BIG);
        server = new FileServer();
        server.files.put("big.bin", BIG);
        for (int i = 1; i <= 6; i++) {
            // The small files f1 to f6 contain the text "file 1" to "file 6".
            server.files.put("f" + i, ("file " + i).getBytes());
        }
    }

    @Before
    public void setUp() {
        LogUtil.setDebug(true);
        CountingService.counts.clear();
        controller = Robolectric.buildService(CountingService.class).create();
        // The binder returned by onBind is cast and called directly on the test thread.
        service = (IDownloadService) controller.get().onBind(new Intent());
        folder = new File(controller.get().getFilesDir(), "downloads").getPath();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String url(String name) {
        return server.url(name);
    }

    /**
     * Polls every 20 ms up to 1000 times, about 20 s in all; a null record means the URL is not
     * yet known to the cache.
     */
    private DownloadFile await(String name, int state) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            DownloadFile file = service.getDownloadFileFromCache(url(name));
            if (file != null && file.getState() == state) {
                return file;
            }
            Thread.sleep(20);
        }
        throw new AssertionError(name + " never reached state " + state);
    }

    @Test
    public void downloadsWithEveryOverloadToEveryListener() throws Exception {
        Events own = new Events();
        Events added = new Events();
        Events global = new Events();
        service.addListener(added);
        service.setGolbalListener(global);
        // download returns true when the request is accepted.
        assertTrue(service.download(url("f1"), folder, own));
        service.download(url("f2"), folder, 0, null);
        service.download(url("f3"), folder, "three", 1, null);
        service.download(url("f4"), folder, "four", 6, 0, null);
        for (String name : Arrays.asList("f1", "f2", "f3", "f4")) {
            DownloadFile file = await(name, DownloadFile.STATE_FINISHED);
            // The saved file must equal the served bytes exactly.
            assertArrayEquals(server.files.get(name), Files.readAllBytes(file.getFile().toPath()));
        }
        // From here on, the added listener must hear nothing, as the f5 check below shows.
        service.removeListener(added);
        // md5 in any case; a wrong one fails the download and deletes the file
        service.download(url("f5"), folder, "five", "7171E03DECFB23627071128D9D197D33", 0, 0, null);
        // Both calls pass the same digest in different letter case. It matches f5's bytes, so f5
        // finishes while f6, whose bytes differ, fails and its file is deleted. The null name
        // still yields a file named "f6".
        service.download(new ParamsWrapper(url("f6"), folder, null, "7171e03decfb23627071128d9d197d33", 0, 0), null);
        await("f5", DownloadFile.STATE_FINISHED);
        assertFalse(await("f6", DownloadFile.STATE_FAILED).getFile().exists());
        assertEquals("three", service.getDownloadFileFromCache(url("f3")).getFileName());
        // A listener passed with one download hears only that file: own sees f1 but never f2.
        assertTrue(own.seen.containsAll(Arrays.asList("f1 state 0", "f1 state 1", "f1 100%", "f1 state 3")));
        assertFalse(own.seen.contains("f2 state 3"));
        assertTrue(added.seen.contains("four state 3"));
        assertFalse(added.seen.contains("five state 3"));
        // The global listener hears every download, including those started after the added
        // listener was removed.
        assertTrue(global.seen.containsAll(Arrays.asList("f1 100%", "four state 3", "five state 3", "f6 state 4")));
    }

    @Test
    public void theRestWaitAndStartInOrderAsOneEnds() throws Exception {
        // Slowing the server keeps big.bin running while the other requests queue behind it.
        server.pauseMs = 5;
        service.setMaxDownloadingNum(1);
        assertTrue(service.download(url("big.bin"), folder, null));
        assertTrue(service.addToWaittingQueue(new ParamsWrapper(url("f1"), folder, null, null, 0, 0), null));
        // A URL already waiting is refused, and so is an empty URL.
        assertFalse(service.download(url("f1"), folder, null));
        assertFalse(service.download("", folder, null));
        service.download(url("f2"), folder, null);
        // Taking f2 out of the queue leaves its record in the cache with the stopped state.
        service.removeFromWaittingQueue(url("f2"));
        assertTrue(service.isDownloading(url("big.bin")));
        assertTrue(service.isInWaittingQueue(url("f1")));
        assertFalse(service.isInWaittingQueue(url("f2")));
        assertEquals(1, service.getDownloadingSize());
        assertEquals("big.bin", service.getDownloadingFiles().get(0).getFileName());
        assertEquals("f1", service.getWaittingFiles().get(0).getFileName());
        assertEquals(DownloadFile.STATE_STOPPED, service.getDownloadFileFromCache(url("f2")).getState());
        await("f1", DownloadFile.STATE_FINISHED);
        assertEquals(DownloadFile.STATE_FINISHED, service.getDownloadFileFromCache(url("big.bin")).getState());
        assertEquals(0, service.getWaittingSize());
        // Waits up to about 1 s for all seven count callbacks.
        for (int i = 0; i < 100 && CountingService.counts.size() < 7; i++) {
            Thread.sleep(10);
        }
        // Trace: an initial 0,0,0, then big.bin starts (1,0,1), f1 waits (1,1,2), f2 waits
        // (1,2,3), f2 is removed (1,1,2), big.bin ends and f1 starts (1,0,1), and f1 ends (0,0,0).
        assertEquals(Arrays.asList("0,0,0", "1,0,1", "1,1,2", "1,2,3", "1,1,2", "1,0,1", "0,0,0"), CountingService.counts);
    }

    @Test
    public void stopResumesWithRangeCancelDropsAndDestroyStopsAll() throws Exception {
        server.pauseMs = 5;
        service.setNotifyIcon(android.R.drawable.stat_sys_download);
        service.download(url("big.bin"), folder, null);
        // Waits until at least 10% has arrived, polling for up to about 10 s.
        for (int i = 0; i < 1000 && service.getProgress(url("big.bin")) < 10; i++) {
            Thread.sleep(10);
        }
        DownloadFile file = service.getDownloadFile(url("big.bin"));
        service.stopDownload(file.getId());
        long kept = await("big.bin", DownloadFile.STATE_STOPPED).getDownloadLength();
        assertFalse(service.isDownloading(url("big.bin")));
        // Once stopped, the file is no longer returned as a running download, though the cache
        // still has its record.
        assertNull(service.getDownloadFile(url("big.bin")));
        // The partial bytes stay on disk and match the recorded length.
        assertEquals(kept, file.getFile().length());
        server.pauseMs = 0;
        service.download(url("big.bin"), folder, null);
        await("big.bin", DownloadFile.STATE_FINISHED);
        // Only the resumed request carries a Range header, and it starts at the kept length.
        assertEquals(Arrays.asList("bytes=" + kept + "-"), server.ranges);
        // The file rebuilt from both parts must equal the whole source.
        assertArrayEquals(BIG, Files.readAllBytes(file.getFile().toPath()));
        assertEquals(100, service.getProgress(url("big.bin")));
        NotificationManager notifications = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // With a notify icon set, the service posts exactly one notification.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // Cancelling with true deletes the file; cancelling f1 with false below keeps it.
        service.cancelDownload(file, true);
        assertFalse(file.getFile().exists());
        service.download(url("f1"), folder, null);
        DownloadFile f1 = await("f1", DownloadFile.STATE_FINISHED);
        service.cancelDownload(f1, false);
        assertTrue(f1.getFile().exists());
        service.download(url("f2"), folder, null);
        service.removeDownloadFileFromCache(await("f2", DownloadFile.STATE_FINISHED).getId());
        // The cancelled records have already left the cache, so removing f2 empties it.
        assertTrue(service.getDownloadFilesFromCache().isEmpty());

        server.pauseMs = 5;
        service.download(url("big.bin"), folder, 0, null);
        final boolean[] destroyed = new boolean[1];
        service.setOnDownloadServiceDestoryListener(() -> destroyed[0] = true);
        // Destroying the service calls the destroy listener before returning and stops the
        // download still running.
        controller.destroy();
        assertTrue(destroyed[0]);
        await("big.bin", DownloadFile.STATE_STOPPED);
        // The service writes download.log under its files directory, and the first line names the
        // stopped URL.
        List<String> log = Files.readAllLines(new File(controller.get().getFilesDir(), "download.log").toPath());
        assertTrue(log.get(0).startsWith("DownloadManager: " + url("big.bin")));
    }

    @Test
    public void recordsSurviveANewServiceInstance() throws Exception {
        service.download(url("f1"), folder, null);
        await("f1", DownloadFile.STATE_FINISHED);
        controller.destroy();
        // A new service instance still reports f1 as finished, so records are kept beyond the
        // instance's life.
        service = (IDownloadService) Robolectric.buildService(CountingService.class).create().get().onBind(new Intent());
        assertEquals(DownloadFile.STATE_FINISHED, service.getDownloadFileFromCache(url("f1")).getState());
    }
}
