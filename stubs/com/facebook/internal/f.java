// Stand-in for the Facebook SDK's DialogPresenter.ParameterProvider (com.facebook.internal, obfuscated f as the
// app uses it): a() gives a dialog's parameters in the legacy format, getParameters() in the current one.
package com.facebook.internal;

import android.os.Bundle;

public interface f {
    Bundle a();

    Bundle getParameters();
}
