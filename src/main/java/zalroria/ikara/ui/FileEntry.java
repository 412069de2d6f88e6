package zalroria.ikara.ui;

import android.content.Context;

/**
 * One row of the lyrics file dialog: a file or directory name and its icon. The list shows
 * toString, so the row reads as the name.
 */
final class FileEntry {
	public String name;
	public int icon;

	FileEntry(Context context, String name, int icon) {
		this.name = name;
		this.icon = icon;
	}

	@Override
	public String toString() {
		return name;
	}
}
