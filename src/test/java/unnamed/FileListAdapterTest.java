/*
 * Fills a FileList with a parent entry and three files, builds a FileListAdapter with five
 * distinct colour drawables, and checks each row's text and left compound drawable against the
 * kind of its entry. The list's capacity is larger than its content, so the count must follow the
 * entries added, not the size.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The file browser's rows show each entry's kind by its icon: folder, file, loaded, packed. */
@RunWith(RobolectricTestRunner.class)
public class FileListAdapterTest {

	@Test
	public void eachRowGetsTheIconOfItsKind() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Drawable file = new ColorDrawable(1), loaded = new ColorDrawable(2), packed = new ColorDrawable(3),
				packedLoaded = new ColorDrawable(4), folder = new ColorDrawable(5);
		// sized for five rows, as a listing is before a hidden entry is skipped
		FileList list = new FileList(5);
		// add stores the parent as a folder; for addEntry, three false flags give a plain file,
		// only the last flag true gives loaded, and the last two true give packed and loaded.
		list.add("..", "/a", true);
		list.addEntry("kick.wav", "/a/kick.wav", false, false, false);
		list.addEntry("snare.wav", "/a/snare.wav", false, false, true);
		list.addEntry("set", "/a/set", false, true, true);

		FileListAdapter adapter = new FileListAdapter(activity, ResourceIds13.fileItem, ResourceIds11.itemText, list,
				file, loaded, packed, packedLoaded, folder);
		FrameLayout parent = new FrameLayout(activity);

		// Four entries were added, so the count is 4 even though the list was sized for 5.
		assertEquals(4, adapter.getCount());
		Drawable[] expected = {folder, file, loaded, packedLoaded};
		for (int i = 0; i < expected.length; i++) {
			TextView text = adapter.getView(i, null, parent).findViewById(ResourceIds11.itemText);
			assertEquals(list.names[i], text.getText().toString());
			// Index 0 of getCompoundDrawables is the left drawable, and assertSame checks that it
			// is the very instance passed to the adapter.
			assertSame(expected[i], text.getCompoundDrawables()[0]);
		}
	}
}
