/*
 * Stand-in for CameraX's camera preview view, whose served versions do not link with Debian's aapt.
 * The camera is a device that is not rebuilt here: a plain, empty frame.
 */
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PreviewView extends FrameLayout {

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
