/*
 * Callback that receives the position of a tapped sheet item.
 */
package com.ralrarix.android.carmanage.views.Dialogs.IOSDialog;

public interface OnSheetMyItemClickListner {
    void onClickItem(int position);
}
