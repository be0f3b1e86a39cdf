/*
 * Dialog button handler that finishes the activity it was built with. Kinds 0 and 1 cast the
 * stored object to AssistActivity. The MainActivity constructor sets kind 2, which sends onClick
 * to the default branch and its MainActivity cast.
 */
package app.assist;

import android.content.DialogInterface;

import nfo.oneassist.AssistActivity;
import nfo.oneassist.MainActivity;

public final class FinishActivityListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object activity;

    /**
     * kind must be 0 or 1 here, since any other value makes onClick cast this AssistActivity to
     * MainActivity.
     */
    public FinishActivityListener(final AssistActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    public FinishActivityListener(final MainActivity activity) {
        this.kind = 2;
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        switch (kind) {
            case 0:
            case 1:
                ((AssistActivity) activity).finish();
                break;
            default:
                ((MainActivity) activity).finish();
                break;
        }
    }
}
