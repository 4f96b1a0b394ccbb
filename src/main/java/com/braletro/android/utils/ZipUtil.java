/*
 * Streams an archive entry by entry through one 5 KB buffer and writes each file under the target
 * folder, keeping the folder structure of the entry names.
 */
package com.braletro.android.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
	/**
	 * Extracts every entry of zipFile, folders included, into folder.
	 */
	public static void UnZip(String zipFile, String folder) throws Exception {
		ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
		byte[] buffer = new byte[1024 * 5];
		ZipEntry entry;
		while ((entry = zin.getNextEntry()) != null) {
			File out = new File(folder, entry.getName());
			if (entry.isDirectory()) {
				out.mkdirs();
				continue;
			}
			// Parent folders are created here as well, because an archive may list a file without
			// a separate entry for its folder, or list the folder entry later.
			out.getParentFile().mkdirs();
			OutputStream os = new FileOutputStream(out);
			int len;
			// At the end of the current entry, read returns -1, even though later entries remain,
			// so this loop copies exactly one file.
			while ((len = zin.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.close();
		}
		zin.close();
	}
}
