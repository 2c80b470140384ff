/*
 * Registers with React Native one native module, the imported session replay module built from the
 * given context, and no view managers.
 */
package rn.sessionreplay

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.posthogreactnativesessionreplay.PosthogReactNativeSessionReplayModule

class SessionReplayPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext) = listOf(
    PosthogReactNativeSessionReplayModule(reactContext)
  )

  /**
   * The explicit type gives the empty list its ViewManager element type.
   */
  override fun createViewManagers(reactContext: ReactApplicationContext) = listOf<ViewManager<*, *>>()
}
