/*
 * Sets up BaseDownloadService through its factory methods. Records are kept by DownloadOperator,
 * at most two downloads run at once, connect and read time out after 10 seconds, and log lines are
 * saved to a file in the app's files directory.
 */
package com.brivivia.example;

import com.brivivia.framework.download.BaseDownloadService;
import com.brivivia.framework.download.core.DownloadOperator;
import com.brivivia.framework.download.core.IConfig;
import com.brivivia.framework.download.core.IOperator;

import java.io.File;

/**
 * An app's download service: records through DownloadOperator, two downloads at once, the log
 * saved to files/download.log.
 */
public class ExampleDownloadService extends BaseDownloadService {

    @Override
    protected IOperator createOperator() {
        return new DownloadOperator(this);
    }

    @Override
    protected IConfig createConfig() {
        return new IConfig() {
            @Override
            public int getMaxDownloadingNum() {
                // With two running, a third queued download waits until one of them ends.
                return 2;
            }

            @Override
            public int getTimeout() {
                // Milliseconds, used for both the connect and the read timeout.
                return 10000;
            }
        };
    }

    @Override
    protected boolean needSaveLog() {
        return true;
    }

    @Override
    protected String getLogFilePath() {
        return new File(getFilesDir(), "download.log").getPath();
    }
}
