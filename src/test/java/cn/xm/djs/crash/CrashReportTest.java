package cn.xm.djs.crash;

import org.junit.Test;

import java.io.File;

import cn.xm.djs.AppTestCase;
import im.fir.sdk.FIR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An uncaught exception leaves a report under files/crashLog; the next start sends it and drops the file. */
public class CrashReportTest extends AppTestCase {

	@Test
	public void crashReportIsSentAtTheNextStart() throws Exception {
		File dir = new File(app().getFilesDir(), "crashLog");
		Thread t = new Thread(() -> {
			throw new IllegalStateException("test crash");
		});
		t.start();
		t.join();
		File[] saved = dir.listFiles();
		assertEquals(1, saved.length);
		String id = saved[0].getName();
		assertTrue(new String(java.nio.file.Files.readAllBytes(saved[0].toPath()), "UTF-8").contains("test crash"));

		FIR.init(app()); // as AppData.onCreate does at the next start
		waitFor(() -> !saved[0].exists());
		assertTrue(server.crashReportIds().contains(id));
	}
}
