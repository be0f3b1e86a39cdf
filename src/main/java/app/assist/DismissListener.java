/*
 * Dialog button handler that only cancels the dialog. Every kind, including all three shared
 * instances, behaves the same, so any of them can be reused for any dialog.
 */
package app.assist;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {
    public static final DismissListener DISMISS_PRIMARY = new DismissListener(0), DISMISS_SECONDARY = new DismissListener(1), DISMISS_TERTIARY = new DismissListener(2);

    public final int kind;

    public DismissListener(final int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        switch(kind) {
            case 0:
            case 1:
            default:
                dialog.cancel();
                break;
        }
    }
}
