// Stand-in for React Native (its bridge needs native libraries that cannot load here): only the members the app calls.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/** The context modules and views live in; JavaScript modules are answered by the host's handler. */
public class ReactContext extends ContextWrapper {
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private InvocationHandler jsModuleHandler;

    public ReactContext(Context base) {
        super(base);
    }

    /** The host hands in what stands for JavaScript: it receives every call made on a JavaScript module. */
    public void setJSModuleHandler(InvocationHandler handler) {
        jsModuleHandler = handler;
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface}, jsModuleHandler));
    }

    public void onHostResume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }
}
