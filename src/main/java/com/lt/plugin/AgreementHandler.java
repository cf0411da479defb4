/*
 * Contract for showing an agreement with a Boolean callback, then resolving the answer.
 */
package com.lt.plugin;

import android.content.Context;

public interface AgreementHandler {
    void show(Context context, ResultCallback<Boolean> resultCallback);

    void resolve(boolean agreed);
}
