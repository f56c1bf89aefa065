/*
 * Receives taps and long presses on a list item with its position.
 */
package com.nordanix.statusdownloader.ui;

import android.view.View;

public interface ItemClickListener {

    public void onItemClick(View v, int position);

    public void onItemLongClick(View v, int position);

}
