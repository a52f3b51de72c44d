/*
 * Registers the app's Glide module for the annotation processor; all configuration comes from the
 * inherited AppModule.
 */
package com.cyledex.screenstream;

import com.bumptech.glide.annotation.GlideModule;

import unnamed.AppModule;

@GlideModule
public final class ScreenStreamGlideModule extends AppModule {
}
