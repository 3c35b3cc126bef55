/*
 * Wraps a FileList for an Android list view. The base ArrayAdapter supplies and recycles the row
 * views and sets the name text. This class limits the row count to the filled rows and puts a
 * kind-specific icon beside each name.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * The file browser's rows: each name with an icon on its left, chosen by the row's kind: folder,
 * or file plain, loaded, packed or packed and loaded.
 */
public class FileListAdapter extends ArrayAdapter<String> {
    public final FileList files;
    public final int textViewId;
    public final Drawable fileIcon;
    public final Drawable fileLoadedIcon;
    public final Drawable filePackedIcon;
    public final Drawable filePackedLoadedIcon;
    public final Drawable folderIcon;

    public FileListAdapter(Context context, int layoutId, int textViewId, FileList files, Drawable fileIcon,
            Drawable fileLoadedIcon, Drawable filePackedIcon, Drawable filePackedLoadedIcon, Drawable folderIcon) {
        // The whole names array is handed to the base adapter, including the unfilled slots at its
        // end; getCount below keeps those slots from being shown.
        super(context, layoutId, textViewId, files.names);
        this.files = files;
        this.textViewId = textViewId;
        this.fileIcon = fileIcon;
        this.fileLoadedIcon = fileLoadedIcon;
        this.filePackedIcon = filePackedIcon;
        this.filePackedLoadedIcon = filePackedLoadedIcon;
        this.folderIcon = folderIcon;
    }

    @Override
    public int getCount() {
        // Rows past count are never asked for, so nulls in the unused array slots are never
        // displayed.
        return files.count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        TextView text = (TextView) row.findViewById(textViewId);
        // A layout without the given text view id still yields its row, just without an icon.
        if (text != null) {
            text.setCompoundDrawablesWithIntrinsicBounds(iconFor(position), null, null, null);
        }
        return row;
    }

    /**
     * Folder wins over every other flag. Packed then decides between the two icon pairs, and
     * loaded picks within the pair, so a packed, loaded file gets filePackedLoadedIcon.
     */
    public Drawable iconFor(int position) {
        if (files.folders[position]) {
            return folderIcon;
        }
        if (files.packed[position]) {
            return files.loaded[position] ? filePackedLoadedIcon : filePackedIcon;
        }
        return files.loaded[position] ? fileLoadedIcon : fileIcon;
    }
}
