/** The app's tests draw with real graphics, so images survive their JPEG and Base64 trips. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.app.snapdrug;

import org.robolectric.annotation.GraphicsMode;
