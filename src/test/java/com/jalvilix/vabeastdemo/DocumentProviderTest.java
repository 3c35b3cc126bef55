/*
 * Queries the app's document provider through a ContentResolver, in the Bundle form the system
 * picker uses. The test writes a three-byte pattern file, then lists the roots and the root's
 * children. It lists the pattern folder, built with the same id helper the provider uses, and
 * finally opens the file and reads its first two bytes. names runs one child-documents query and
 * collects display names in cursor order.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.jalvilix.gstompercommon.AbsDocumentProvider;

import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;
import unnamed.SampleFiles;

/**
 * The app's document provider, as the system file picker asks it: one root, whose folders are the
 * app's pattern, preset, sample and audio folders; a pattern folder lists its file, which opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class})
public class DocumentProviderTest {
	// Queries go to the provider registered under this authority, so it must match the provider's
	// declared authority.
	static final String AUTHORITY = "com.jalvilix.vabeastdemo.docs";

	@Test
	public void pickerSeesTheFoldersAndOpensAPattern() throws IOException {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			File pattern = new File(SampleFiles.getFolderPath(6), "Picked.vap");
			try (FileOutputStream out = new FileOutputStream(pattern)) {
				out.write(new byte[] {7, 8, 9});
			}
			ContentResolver resolver = main.getContentResolver();
			// the picker's form of query (a Bundle of arguments), which a DocumentsProvider answers
			Cursor roots = resolver.query(DocumentsContract.buildRootsUri(AUTHORITY), null, (Bundle) null, null);
			// There must be exactly one root.
			assertEquals(1, roots.getCount());
			roots.moveToFirst();
			String root = roots.getString(roots.getColumnIndex(DocumentsContract.Root.COLUMN_DOCUMENT_ID));

			List<String> folders = names(resolver, root);
			assertTrue(folders.toString(), folders.contains("synthpatterns") && folders.contains("synthpresets")
					&& folders.contains("usersamples") && folders.contains("export"));
			// The id is built by AbsDocumentProvider's own helper, so it matches the ids the
			// provider hands out.
			String patterns = AbsDocumentProvider.toDocumentId(pattern.getParent());
			// The list's string form shows the folder holds exactly this one file.
			assertEquals("[Picked.vap]", names(resolver, patterns).toString());

			// Read, not closed: closing a descriptor under Robolectric needs java.io opened to it
			InputStream in = resolver.openInputStream(DocumentsContract.buildDocumentUri(AUTHORITY, AbsDocumentProvider.toDocumentId(pattern.getPath())));
			// The first two bytes read back as 7 and 8, as they were written.
			assertEquals(7, in.read());
			assertEquals(8, in.read());
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	static List<String> names(ContentResolver resolver, String parent) {
		Cursor c = resolver.query(DocumentsContract.buildChildDocumentsUri(AUTHORITY, parent), null, (Bundle) null, null);
		List<String> names = new ArrayList<>();
		// A cursor starts before its first row, so moveToNext visits every row, including the
		// first.
		while (c.moveToNext()) {
			names.add(c.getString(c.getColumnIndex(Document.COLUMN_DISPLAY_NAME)));
		}
		return names;
	}
}
