// Stand-in for React Native's bridge and JavaScript side (React Native needs native libraries that
// cannot load here): creates the modules and view managers from the app's packages, calls them the
// way JavaScript does (module, method, JSON arguments; a view and its props) and prints what each
// promise, callback and event carries.
package rnhost;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsBridge {
    private final ReactApplicationContext context;
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();
    private final Map<String, ViewManager> viewManagers = new LinkedHashMap<>();
    private final Map<Integer, View> views = new LinkedHashMap<>();
    private final AtomicInteger unsettled = new AtomicInteger();
    /** Every line printed, in order. */
    public final List<String> printed = Collections.synchronizedList(new ArrayList<>());

    public JsBridge(ReactApplicationContext context, List<ReactPackage> packages) {
        this.context = context;
        context.setJSModuleHandler((InvocationHandler) (proxy, method, args) -> {
            print("event " + method.getDeclaringClass().getSimpleName() + "." + method.getName() + " " + json(args));
            return null;
        });
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.put(module.getName(), module);
            }
            for (ViewManager manager : reactPackage.createViewManagers(context)) {
                viewManagers.put(manager.getName(), manager);
            }
        }
        print("modules " + json(modules.keySet()) + " views " + json(viewManagers.keySet()));
    }

    /** Promises handed out that are not settled yet. */
    public int unsettled() {
        return unsettled.get();
    }

    public View view(int tag) {
        return views.get(tag);
    }

    /** One entry of a calls file: {"module", "method", "args"} or {"view", "tag", "props"}. */
    public void run(JSONObject entry) throws Exception {
        if (entry.has("view")) {
            setProps(entry.getString("view"), entry.optInt("tag", 1), entry.optJSONObject("props"));
        } else {
            call(entry.getString("module"), entry.getString("method"), entry.optJSONArray("args"));
        }
    }

    /** Calls a module's method; a Promise or Callback parameter gets one that prints what it carries. */
    public void call(String moduleName, String methodName, JSONArray args) throws Exception {
        NativeModule module = modules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("no module " + moduleName);
        }
        String label = moduleName + "." + methodName;
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(methodName) || !method.isAnnotationPresent(ReactMethod.class)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            // Missing arguments become null, zero or false and extra arguments are ignored here,
            // whereas React Native rejects a call whose argument count differs from what the
            // method takes.
            for (int i = 0, next = 0; i < types.length; i++) {
                if (types[i] == Promise.class) {
                    values[i] = new PrintedPromise(label);
                } else if (types[i] == Callback.class) {
                    // This callback prints each time it is invoked, whereas React Native throws
                    // when a native module invokes the same callback a second time.
                    values[i] = (Callback) result -> print(label + " callback " + json(result));
                } else {
                    values[i] = fromJson(args == null ? null : args.opt(next++), types[i]);
                }
            }
            print("call " + label + " " + (args == null ? "[]" : args));
            try {
                method.invoke(module, values);
            } catch (InvocationTargetException e) {
                print(label + " throws " + e.getCause());
            }
            return;
        }
        throw new IllegalArgumentException("no method " + label);
    }

    /** Creates the view under tag when it is new, then sets each prop through its @ReactProp setter. */
    @SuppressWarnings("unchecked")
    public View setProps(String viewName, int tag, JSONObject props) throws Exception {
        ViewManager manager = viewManagers.get(viewName);
        View view = views.get(tag);
        if (view == null) {
            view = manager.createView(tag, new ThemedReactContext(context, context.getCurrentActivity()));
            views.put(tag, view);
            ViewGroup root = context.getCurrentActivity().findViewById(android.R.id.content);
            root.addView(view);
            print("view " + viewName + " " + tag + " created");
        }
        Iterator<String> keys = props == null ? Collections.emptyIterator() : props.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            for (Method method : manager.getClass().getMethods()) {
                ReactProp prop = method.getAnnotation(ReactProp.class);
                if (prop != null && prop.name().equals(key)) {
                    method.invoke(manager, view, fromJson(props.opt(key), method.getParameterTypes()[1]));
                }
            }
        }
        return view;
    }

    public void print(String line) {
        System.out.println(line);
        printed.add(line);
    }

    static Object fromJson(Object value, Class<?> type) {
        if (value == null || value == JSONObject.NULL) {
            return type == boolean.class ? Boolean.FALSE : type.isPrimitive() ? fromJson(0, type) : null;
        }
        if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof JSONObject) {
            WritableNativeMap map = new WritableNativeMap();
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object item = fromJson(object.opt(key), Object.class);
                if (item == null) map.putNull(key);
                else if (item instanceof ReadableMap) map.putMap(key, (ReadableMap) item);
                else if (item instanceof ReadableArray) map.putArray(key, (ReadableArray) item);
                else if (item instanceof Boolean) map.putBoolean(key, (Boolean) item);
                else if (item instanceof Number) map.putDouble(key, ((Number) item).doubleValue());
                else map.putString(key, item.toString());
            }
            return map;
        }
        if (value instanceof JSONArray) {
            WritableNativeArray array = new WritableNativeArray();
            JSONArray items = (JSONArray) value;
            for (int i = 0; i < items.length(); i++) {
                Object item = fromJson(items.opt(i), Object.class);
                if (item == null) array.pushNull();
                else if (item instanceof ReadableMap) array.pushMap((ReadableMap) item);
                else if (item instanceof ReadableArray) array.pushArray((ReadableArray) item);
                else if (item instanceof Boolean) array.pushBoolean((Boolean) item);
                else if (item instanceof Number) array.pushDouble(((Number) item).doubleValue());
                else array.pushString(item.toString());
            }
            return array;
        }
        return value;
    }

    /** What JavaScript would see: maps and arrays as JSON, an error as its text. */
    static String json(Object value) {
        if (value instanceof String) {
            return JSONObject.quote((String) value);
        }
        if (value instanceof ReadableMap || value instanceof ReadableArray || value instanceof Throwable) {
            return value.toString();
        }
        if (value instanceof Object[]) {
            List<String> parts = new ArrayList<>();
            for (Object item : (Object[]) value) {
                parts.add(json(item));
            }
            return "[" + String.join(",", parts) + "]";
        }
        return value instanceof Iterable ? new JSONArray((java.util.Collection<?>) value).toString() : String.valueOf(JSONObject.wrap(value));
    }

    private class PrintedPromise implements Promise {
        private final String label;
        private boolean settled;

        PrintedPromise(String label) {
            this.label = label;
            unsettled.incrementAndGet();
        }

        /**
         * Every settle is printed here, though only the first one lowers the unsettled count,
         * whereas React Native's promise ignores any resolve or reject after the first.
         */
        private synchronized void settle(String outcome) {
            print(label + " " + outcome);
            if (!settled) {
                settled = true;
                unsettled.decrementAndGet();
            }
        }

        @Override
        public void resolve(Object value) {
            settle("resolve " + json(value));
        }

        @Override
        public void reject(String code, String message) {
            settle("reject " + code + " " + message);
        }

        @Override
        public void reject(String code, Throwable throwable) {
            settle("reject " + code + " " + throwable);
        }

        @Override
        public void reject(String code, String message, Throwable throwable) {
            settle("reject " + code + " " + message + " " + throwable);
        }

        @Override
        public void reject(Throwable throwable) {
            settle("reject " + throwable);
        }
    }
}
