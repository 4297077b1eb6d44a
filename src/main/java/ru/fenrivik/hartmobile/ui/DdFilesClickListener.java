/*
 * One listener class serves two buttons of a file row. The index fixed at construction picks the
 * action: 0 passes the row's file path to the adapter's open handler, and any other value passes
 * it to the delete handler.
 */
package ru.fenrivik.hartmobile.ui;

import android.view.View;

public final class DdFilesClickListener implements View.OnClickListener {
    public final int index;
    public final DdFilesAdapter adapter;
    public final String filePath;

    public DdFilesClickListener(DdFilesAdapter ddFilesAdapter, String filePath, int index) {
        this.index = index;
        this.adapter = ddFilesAdapter;
        this.filePath = filePath;
    }

    @Override
    public final void onClick(View view) {
        int index = this.index;
        String filePath = this.filePath;
        DdFilesAdapter adapter = this.adapter;
        // Only 0 is tested, so 1 and every other index mean delete.
        switch (index) {
            case 0:
                DdFilesAdapter.VH.onOpenClick(adapter, filePath, view);
                break;
            default:
                DdFilesAdapter.VH.onDeleteClick(adapter, filePath, view);
                break;
        }
    }
}
