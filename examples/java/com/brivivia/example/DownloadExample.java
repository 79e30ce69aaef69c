/*
 * Runs the download service end to end under Robolectric against a local FileServer. A 300 KiB
 * file and a short text file are queued on the binder the service returns. A latch waits for both
 * to reach a final state, then the cached records and the saved log file are printed. The listener
 * is called from download threads, so the test thread only waits on the latch and reads results
 * afterwards.
 */
package com.brivivia.example;

import android.content.Intent;

import com.brivivia.framework.debug.LogUtil;
import com.brivivia.framework.download.IDownloadService;
import com.brivivia.framework.download.core.DownloadFile;
import com.brivivia.framework.download.core.IProgressListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Binds ExampleDownloadService, downloads two files from a local server and prints progress,
 * the final records and the log file.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadExample {

    @Test
    public void run() throws Exception {
        // The switch is static, so it stays on for the rest of the test run.
        LogUtil.setDebug(true);
        FileServer server = new FileServer();
        server.files.put("game.apk", new byte[300 * 1024]);
        server.files.put("notes.txt", "Patch notes: nothing new.".getBytes());
        ServiceController<ExampleDownloadService> controller = Robolectric.buildService(ExampleDownloadService.class).create();
        // create() has already run the service's onCreate, so the binder is taken from a created
        // service.
        IDownloadService service = (IDownloadService) controller.get().onBind(new Intent());
        String folder = new File(controller.get().getFilesDir(), "downloads").getPath();
        // Counts down once per file, when its state reaches STATE_FINISHED or above. That includes
        // STATE_FAILED, so a failed download also releases the wait.
        CountDownLatch done = new CountDownLatch(2);
        IProgressListener listener = new IProgressListener() {
            @Override
            public void onProgress(DownloadFile file) {
                // onProgress fires at each whole-percent change; only multiples of 25 are printed.
                if (file.getProgress() % 25 == 0) {
                    System.out.println("progress " + file.getFileName() + " " + file.getProgress() + "%");
                }
            }

            @Override
            public void onStateChange(DownloadFile file) {
                System.out.println("state " + file);
                if (file.getState() >= DownloadFile.STATE_FINISHED) {
                    done.countDown();
                }
            }
        };
        service.download(server.url("game.apk"), folder, listener);
        // Names the file and passes 0 for isBreakpointBack, so notes.txt is fetched whole even if
        // a copy is on disk. The three-argument form above resumes by default.
        service.download(server.url("notes.txt"), folder, "notes.txt", 0, listener);
        // Waits at most 30 seconds, and printing goes on either way.
        done.await(30, TimeUnit.SECONDS);
        for (DownloadFile file : service.getDownloadFilesFromCache()) {
            System.out.println("record " + file + " at " + file.getFile());
        }
        // Each line was written as tag, colon, message.
        for (String line : Files.readAllLines(new File(controller.get().getFilesDir(), "download.log").toPath())) {
            System.out.println("log: " + line);
        }
        controller.destroy();
        server.stop();
    }
}
