package info.britenix.hzmtr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import info.britenix.hzmtr.util.CityManager;
import info.britenix.hzmtr.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class ConstantsTest extends AppTestCase {
	@Test
	public void dataIsNewWhenNotOlderThanTheShippedVersion() {
		assertTrue(Constants.isNewVer(app, 11, 6.32f));
		assertTrue(Constants.isNewVer(app, 11, 7f));
		assertFalse(Constants.isNewVer(app, 11, 6.31f));
	}

	@Test
	public void extractionUnzipsTheCityZipIntoTheDataFolder() throws Exception {
		File data = new File(Constants.getDataPath(app));
		data.mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(data, "12.zip")));
		zip.putNextEntry(new ZipEntry("12/12_b/page.htm"));
		zip.write("line1\nline2\n".getBytes("UTF-8"));
		zip.close();
		Constants.extractStationFile(app, 12);
		assertEquals("line1line2", CityManager.readFile(data + "/12/12_b/page.htm"));
	}
}
