/*
 * Dialog button listener that opens a fixed payment page through AppUtils.openUrl, which starts a
 * viewer in a new task.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;

public final class PaymentClickListener implements DialogInterface.OnClickListener {
    public final Context context;
    
    public PaymentClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppUtils.openUrl(context,
                "https://payments.example/pagos.html");
    }
}
