/*
 * Unpacks a zip stream into a folder, creating parent folders as needed and replacing existing
 * files; entry names are joined to dir as they stand.
 */
package com.bravator.sdk.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Saves an ad's page package, a zip archive, as files under a folder.
 */
public final class StreamSaver {

	public static void save(InputStream in, String dir) throws IOException {
		ZipInputStream zip = new ZipInputStream(in);
		for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
			File file = new File(dir, entry.getName());
			if (entry.isDirectory()) {
				file.mkdirs();
			} else {
				file.getParentFile().mkdirs();
				// Files.copy reads only the current entry, since the zip stream ends at that
				// entry's end.
				Files.copy(zip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// Closing the zip stream also closes the caller's stream.
		zip.close();
	}
}
