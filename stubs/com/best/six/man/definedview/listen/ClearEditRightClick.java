// Stand-in for the outside library com.best.six.man.definedview: the listener ClearEditView calls
// when its right icon is touched.
package com.best.six.man.definedview.listen;

import android.view.View;

public interface ClearEditRightClick {
    void rightClick(View view);
}
