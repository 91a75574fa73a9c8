package eltos.simpledialogfragment;

import android.os.Bundle;

/**
 * Stand-in for the SimpleDialogFragment library, which no registry here serves: only the result
 * interface that the app implements.
 */
public class SimpleDialog {

    public interface OnDialogResultListener {
        boolean onResult(String dialogTag, int which, Bundle extras);
    }
}
