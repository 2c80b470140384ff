/*
 * Registers the reCAPTCHA Enterprise React Native module with React Native, building a new module
 * instance for the given context on each call.
 */
package recaptcha

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.google.recaptchaenterprisereactnative.RecaptchaEnterpriseReactNativeModule

class RecaptchaPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(RecaptchaEnterpriseReactNativeModule(reactContext))

  /**
   * The list is empty, so this package adds no native views.
   */
  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
    emptyList()
}
