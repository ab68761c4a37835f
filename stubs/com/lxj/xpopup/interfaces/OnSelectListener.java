// Stand-in for the XPopup library (not served here): callback for a row picked in a bottom list.
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
