/*
 * Verifies that initialising the crash handler deletes old crash logs but keeps a recent one, and
 * that handling an exception writes one timestamped crash file. That file holds the package info,
 * the build fields even when one is null, and the whole cause chain. handleException is reached
 * through reflection, and the default uncaught-exception handler is put back right after init so
 * it cannot affect other tests.
 */
package com.syvetix.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void writesTheCrashFileAndPrunesOldOnes() throws Exception {
        // Storage is marked mounted before the crash directory is read and files are created in
        // it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(CrashHandler.getCrashDir());
        dir.mkdirs();
        File old = new File(dir, "crash-2001-01-01-10-00-00.log");
        // A file dated one day back must survive pruning, while the old-dated one must not.
        File recent = new File(dir, "crash-" + DateUtil.getDateAfterDays(-1) + "-10-00-00.log");
        assertTrue(old.createNewFile() && recent.createNewFile());

        // init is expected to replace the JVM-wide default handler, so the previous one is saved
        // to restore afterwards.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        CrashHandler handler = CrashHandler.getInstance();
        handler.init(RuntimeEnvironment.getApplication(), dir.getAbsolutePath());
        Thread.setDefaultUncaughtExceptionHandler(previous);
        assertFalse(old.exists());
        assertTrue(recent.exists());

        // a device that leaves a build property unset
        ShadowBuild.setBrand(null);
        // uncaughtException would end the process after this step, so the test takes the step itself
        Method handle = CrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
        handle.setAccessible(true);
        handle.invoke(handler, new IllegalStateException("boom", new RuntimeException("root cause")));

        // The recent file is left out, so only the file written by handleException is counted.
        File[] crashes = dir.listFiles((d, name) -> name.startsWith("crash-") && !name.equals(recent.getName()));
        assertEquals(1, crashes.length);
        assertTrue(crashes[0].getName().matches("crash-\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.log"));
        String text = new String(Files.readAllBytes(crashes[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("versionPack=com.velsanor"));
        // The null BRAND must appear as the text null rather than stop the report.
        assertTrue(text.contains("BRAND=null"));
        assertTrue(text.contains("java.lang.IllegalStateException: boom"));
        assertTrue(text.contains("java.lang.RuntimeException: root cause"));
    }
}
