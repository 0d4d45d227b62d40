/*
 * Click handler for a DownloadsAdapter row that passes one part of its DownloadItem to one of the
 * adapter's callbacks, chosen by kind. Kinds 0 to 2 send item.fileCode to onCodeClick, 3 sends
 * item.file to onFileClick, and 4 or any other value sends the whole item to onItemClick. The
 * callbacks are read from the adapter at click time, not at construction.
 */
package app.ui;

import android.view.View;

import app.drararen.model.DownloadItem;

public final class ItemClickListener implements View.OnClickListener {
    public final DownloadsAdapter owner;
    public final DownloadItem item;
	public final int kind;

    public ItemClickListener(DownloadsAdapter adapter, DownloadItem downloadItem, int i) {
		this.kind = i;
        owner = adapter;
        item = downloadItem;
    }

    @Override
    public final void onClick(View view) {
 		switch(this.kind) {
			case 0:
        owner.onCodeClick.invoke(
            item.fileCode);
		break;
		case 1:
        owner.onCodeClick.invoke(
            item.fileCode);
		break;
		case 2:
        owner.onCodeClick.invoke(
            item.fileCode);
		break;
		case 3:
        owner.onFileClick.invoke(
            item.file);
		break;
		case 4:
        owner.onItemClick.invoke(
            item);
		break;
		default:
        owner.onItemClick.invoke(
            item);
		}
    }
}
