package com.cyledex.screenstream;

import unnamed.AppModule;

public final class ScreenStreamGlideModule extends AppModule {
}
