package com.ralvilia.musiceditor.tools.host;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Base of the app's tests: each starts on the host that Host.start sets up. All share one
 * Robolectric configuration (native graphics, for pictures of the screens), since a second
 * sandbox in the same JVM could not load native-lib again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class HostTest {
    @Before
    public void startHost() {
        Host.start();
    }
}
